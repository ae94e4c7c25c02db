/*
 * Holds the listening port that FTPServerService reads when its thread starts.
 */
package com.norveza.swiftp;

/**
 * FTP服务的默认设置
 */
public class Defaults {
	public static int portNumber = 2121;
}
