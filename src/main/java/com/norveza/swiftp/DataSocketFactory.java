package com.norveza.swiftp;

import java.net.InetAddress;
import java.net.Socket;

// Implemented by classes that can provide us with a socket for data connections.

public abstract class DataSocketFactory {
	public abstract int onPasv();

	/**
	 * Active (PORT) mode gives the client address and port. The boolean reports success.
	 */
	public abstract boolean onPort(InetAddress dest, int port);

	public abstract InetAddress getPasvIp();

	public abstract void reportTraffic(long bytes);

	public abstract Socket onTransfer();
}
