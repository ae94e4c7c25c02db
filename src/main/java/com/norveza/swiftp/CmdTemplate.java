/*
 * FTP command that ignores its input and writes a fixed placeholder message to the session.
 */
package com.norveza.swiftp;

public class CmdTemplate extends FtpCmd implements Runnable {
	public static final String message = "TEMPLATE!!";

	public CmdTemplate(SessionThread sessionThread, String input) {
		super(sessionThread, CmdTemplate.class.toString());
	}
	
	@Override
	public void run() {
		sessionThread.writeString(message);
	}
}
