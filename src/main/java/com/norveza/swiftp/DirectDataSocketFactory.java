/*
 * Holds at most one pending data-connection setup per FTP session. onPasv opens a listening
 * socket, onPort records a client address, and onTransfer turns whichever was set into a socket.
 * Every setup call clears first and every transfer clears afterwards, so one PASV or PORT serves
 * exactly one transfer.
 */
package com.norveza.swiftp;

import com.norveza.common.utils.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 数据连接：被动模式(PASV)在本机开一个端口等客户端连入，主动模式(PORT)由服务去连客户端给出的地址。
 * 每次传输用掉一次设置。
 */
public class DirectDataSocketFactory extends DataSocketFactory {
	private final InetAddress localIp;
	private ServerSocket pasvSocket;
	private InetAddress portAddress;
	private int portNumber;

	/** localIp 为客户端连到本服务所用的地址，被动模式告诉客户端它 */
	public DirectDataSocketFactory(InetAddress localIp) {
		this.localIp = localIp;
	}

	@Override
	public int onPasv() {
		clear();
		try {
			// Port 0 lets the system pick a free port, backlog 1 admits a single client, and
			// binding to localIp keeps the port on the address the control connection used.
			pasvSocket = new ServerSocket(0, 1, localIp);
			return pasvSocket.getLocalPort();
		} catch (IOException e) {
			Logger.e("DataSocketFactory", e.toString());
			return 0;
		}
	}

	@Override
	public boolean onPort(InetAddress dest, int port) {
		clear();
		portAddress = dest;
		portNumber = port;
		return true;
	}

	@Override
	public InetAddress getPasvIp() {
		return localIp;
	}

	@Override
	public void reportTraffic(long bytes) {
		Logger.debug("DataSocketFactory", "传输 " + bytes + " 字节");
	}

	/** 没有设置过 PASV 或 PORT、或连接失败时为 null */
	@Override
	public Socket onTransfer() {
		try {
			return pasvSocket != null ? pasvSocket.accept() : portAddress != null ? new Socket(portAddress, portNumber) : null;
		} catch (IOException e) {
			Logger.e("DataSocketFactory", e.toString());
			return null;
		} finally {
			clear();
		}
	}

	/** 关掉未用的被动端口，忘掉主动模式的地址 */
	public void clear() {
		try {
			if (pasvSocket != null) {
				pasvSocket.close();
			}
		} catch (IOException e) {
			Logger.e("DataSocketFactory", e.toString());
		}
		pasvSocket = null;
		portAddress = null;
	}
}
