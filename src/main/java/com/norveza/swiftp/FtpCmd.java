/*
 * Base for a runnable FTP command bound to the session whose control connection receives its
 * replies.
 */
package com.norveza.swiftp;

/**
 * FTP命令：在会话线程上执行，通过 sessionThread 回写应答
 */
public abstract class FtpCmd implements Runnable {
	protected SessionThread sessionThread;

	public FtpCmd(SessionThread sessionThread, String logTag) {
		this.sessionThread = sessionThread;
	}
}
