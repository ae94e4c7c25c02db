/*
 * Static stream helpers; the private constructor blocks instances.
 */
package com.cc.cache.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public final class FileUtils {

	private static final int BUFFER_SIZE = 8 * 1024;

	private FileUtils() {
	}

	/**
	 * Copies until the end of the input; neither stream is closed.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] bytes = new byte[BUFFER_SIZE];
		int count;
		// read may return fewer bytes than the buffer holds, so only count bytes are written each
		// turn.
		while ((count = is.read(bytes, 0, BUFFER_SIZE)) != -1) {
			os.write(bytes, 0, count);
		}
	}
}
