/*
 * Serves one FTP control connection. run reads CRLF-terminated lines, splits each at the first
 * space into an upper-cased command and its argument, and hands them to execute until QUIT or end
 * of stream. Paths pass through resolve, which keeps every file inside root. Data commands pass
 * through transfer, which uses the socket prepared by the last PASV or PORT; replies go through
 * writeString on the writer that run creates first.
 */
package com.norveza.swiftp;

import com.cc.cache.utils.FileUtils;
import com.norveza.common.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 一个FTP客户端的会话：匿名登录，被动(PASV)或主动(PORT)模式传输，支持浏览、下载、上传、删除和建目录
 */
public class SessionThread extends Thread {
	private final Socket socket;
	private final File root;
	private File currentDir;
	private final DirectDataSocketFactory dataSocketFactory;
	private Writer writer;

	/** root 须为规范路径 */
	public SessionThread(Socket socket, File root) {
		this.socket = socket;
		this.root = root;
		this.currentDir = root;
		// The control connection's local address is one the client can already reach, so PASV
		// replies advertise it.
		this.dataSocketFactory = new DirectDataSocketFactory(socket.getLocalAddress());
	}

	/** 服务停止时断开会话 */
	public void closeSocket() {
		try {
			socket.close();
		} catch (IOException e) {
			Logger.e("SessionThread", e.toString());
		}
	}

	public void writeString(String line) {
		try {
			writer.write(line + "\r\n");
			writer.flush();
		} catch (IOException e) {
			Logger.e("SessionThread", e.toString());
		}
	}

	@Override
	public void run() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			writeString("220 FTP ready");
			for (String line; (line = reader.readLine()) != null;) {
				int space = line.indexOf(' ');
				// Text after the first space is kept whole, so "STOR my book.txt" gives the
				// argument "my book.txt"; a line without a space gets an empty argument.
				String arg = space < 0 ? "" : line.substring(space + 1);
				if (!execute((space < 0 ? line : line.substring(0, space)).toUpperCase(Locale.US), arg)) {
					break;
				}
			}
		} catch (IOException e) {
			Logger.e("SessionThread", e.toString());
		} finally {
			closeSocket();
			dataSocketFactory.clear();
		}
	}

	/** 执行一条命令，QUIT 时返回 false */
	private boolean execute(String cmd, String arg) throws IOException {
		// Every command's argument is resolved up front, so an argument that escapes root arrives
		// as null in each branch below.
		File file = resolve(arg);
		if ("USER".equals(cmd)) {
			writeString("331 Send password");
		} else if ("PASS".equals(cmd)) {
			writeString("230 Logged in");
		} else if ("SYST".equals(cmd)) {
			writeString("215 UNIX Type: L8");
		} else if ("PWD".equals(cmd) || "XPWD".equals(cmd)) {
			// The reply is the current directory with root's path cut off, so root itself shows as
			// / and root/books shows as /books.
			String path = currentDir.getPath().substring(root.getPath().length());
			writeString("257 \"" + (path.length() == 0 ? "/" : path) + "\"");
		} else if ("CWD".equals(cmd) || "CDUP".equals(cmd)) {
			// CDUP at root resolves to root's parent, which resolve rejects as null, so the
			// directory stays the same and 550 is sent.
			File dir = "CDUP".equals(cmd) ? resolve("..") : file;
			if (dir != null && dir.isDirectory()) {
				currentDir = dir;
				writeString("250 OK");
			} else {
				writeString("550 No such directory");
			}
		} else if ("TYPE".equals(cmd) || "NOOP".equals(cmd)) {
			writeString("200 OK");
		} else if ("PASV".equals(cmd)) {
			int port = dataSocketFactory.onPasv();
			byte[] ip = dataSocketFactory.getPasvIp().getAddress();
			// The port is sent as two bytes: 50000 becomes 195,80, since 195*256+80 = 50000.
			writeString(port == 0 ? "425 Cannot open data port" : "227 Entering Passive Mode (" + (ip[0] & 0xff) + ","
					+ (ip[1] & 0xff) + "," + (ip[2] & 0xff) + "," + (ip[3] & 0xff) + "," + (port >> 8) + "," + (port & 0xff) + ")");
		} else if ("PORT".equals(cmd)) {
			// h1,h2,h3,h4,p1,p2：客户端数据连接的地址和端口
			String[] parts = arg.split(",");
			boolean ok = arg.matches("\\d{1,3}(,\\d{1,3}){5}");
			if (ok) {
				byte[] ip = new byte[4];
				for (int i = 0; i < 4; i++) {
					ip[i] = (byte) Integer.parseInt(parts[i]);
				}
				ok = dataSocketFactory.onPort(InetAddress.getByAddress(ip), Integer.parseInt(parts[4]) * 256 + Integer.parseInt(parts[5]));
			}
			writeString(ok ? "200 PORT OK" : "501 Bad PORT");
		} else if ("LIST".equals(cmd) || "NLST".equals(cmd)) {
			// An empty argument, or one starting with - (an ls-style option), lists the current
			// directory.
			File dir = arg.length() == 0 || arg.startsWith("-") ? currentDir : file;
			File[] files = dir == null ? null : dir.listFiles();
			StringBuilder listing = new StringBuilder();
			SimpleDateFormat format = new SimpleDateFormat("MMM dd HH:mm", Locale.US);
			for (int i = 0; files != null && i < files.length; i++) {
				listing.append("LIST".equals(cmd) ? (files[i].isDirectory() ? "drwxr-xr-x" : "-rw-r--r--") + " 1 ftp ftp "
						+ files[i].length() + " " + format.format(new Date(files[i].lastModified())) + " " : "")
						.append(files[i].getName()).append("\r\n");
			}
			transfer(null, null, listing.toString());
		} else if ("RETR".equals(cmd)) {
			if (file != null && file.isFile()) {
				transfer(file, null, null);
			} else {
				writeString("550 No such file");
			}
		} else if ("STOR".equals(cmd)) {
			if (file != null) {
				transfer(null, file, null);
			} else {
				writeString("550 Bad path");
			}
		} else if ("DELE".equals(cmd) || "RMD".equals(cmd) || "MKD".equals(cmd)) {
			// MKD creates one level only; DELE and RMD both use File.delete, which removes a
			// directory only when it is empty.
			boolean ok = file != null && ("MKD".equals(cmd) ? file.mkdir() : file.delete());
			writeString(ok ? "250 OK" : "550 Failed");
		} else if ("QUIT".equals(cmd)) {
			writeString("221 Goodbye");
			return false;
		} else {
			writeString("502 Not implemented");
		}
		return true;
	}

	/** 客户端路径转为根目录下的文件，越出根目录时为 null */
	private File resolve(String path) throws IOException {
		// Absolute paths start from root rather than the device root, and canonicalising resolves
		// .. and symbolic links before the prefix check.
		File file = (path.startsWith("/") ? new File(root, path) : new File(currentDir, path)).getCanonicalFile();
		return file.getPath().startsWith(root.getPath()) ? file : null;
	}

	/** 在数据连接上发送文字或文件(RETR)，或把收到的写入文件(STOR) */
	private void transfer(File source, File target, String text) throws IOException {
		Socket data = dataSocketFactory.onTransfer();
		// Without a prior PASV or PORT, or when connecting fails, the client gets 425 and never a
		// 150.
		if (data == null) {
			writeString("425 Use PASV or PORT first");
			return;
		}
		writeString("150 Opening data connection");
		OutputStream out = target != null ? new FileOutputStream(target) : data.getOutputStream();
		if (text != null) {
			out.write(text.getBytes("UTF-8"));
		} else {
			InputStream in = source != null ? new FileInputStream(source) : data.getInputStream();
			FileUtils.copyStream(in, out);
			in.close();
		}
		out.close();
		data.close();
		// The count is the text's UTF-8 byte length, or the length of the source or stored file
		// after the copy.
		dataSocketFactory.reportTraffic(text != null ? text.getBytes("UTF-8").length : (source != null ? source : target).length());
		writeString("226 Transfer complete");
	}
}
