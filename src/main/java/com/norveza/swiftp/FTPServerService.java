/*
 * Starts one background thread that opens a ServerSocket on Defaults.portNumber and hands each
 * accepted connection to a new SessionThread rooted at the canonical external storage directory.
 * onDestroy closes the listening socket, which makes accept throw and ends the loop, then closes
 * every session socket. The copy-on-write list lets onDestroy iterate while the server thread adds
 * sessions.
 */
package com.norveza.swiftp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;

import com.norveza.common.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wi-Fi传书的FTP服务：在 Defaults.portNumber 上监听，每个连接一个会话线程，根目录为SD卡；停止时断开所有会话
 */
public class FTPServerService extends Service implements Runnable {
	private ServerSocket listenSocket;
	private Thread serverThread;
	private final List<SessionThread> sessions = new CopyOnWriteArrayList<SessionThread>();

	/** 本机的Wi-Fi地址，取不到时为 127.0.0.1 */
	public static InetAddress getWifiIp() {
		try {
			WifiManager wifi = (WifiManager) Globals.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			int ip = wifi == null || wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
			return InetAddress.getByAddress(ip == 0 ? new byte[] { 127, 0, 0, 1 }
					: new byte[] { (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) });
		} catch (UnknownHostException e) {
			return null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated start commands reuse the running thread; the field is never reset, so this
		// instance never starts a second thread.
		if (serverThread == null) {
			serverThread = new Thread(this);
			serverThread.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void run() {
		try {
			File root = Environment.getExternalStorageDirectory().getCanonicalFile();
			listenSocket = new ServerSocket(Defaults.portNumber);
			while (true) {
				SessionThread session = new SessionThread(listenSocket.accept(), root);
				sessions.add(session);
				session.start();
			}
		} catch (IOException e) {
			Logger.info("FTPServerService", "FTP服务停止: " + e);
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (listenSocket != null) {
				listenSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (SessionThread session : sessions) {
			session.closeSocket();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
