/*
 * Opens a new HttpURLConnection per call with the configured timeouts and returns its buffered
 * body. When the length is known, the body is wrapped so that reads can report progress against
 * it.
 */
package com.cc.cache.core.download;

import com.cc.cache.core.FlushedInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;

/**
 * 通过HttpURLConnection下载图片. Progress is reported only when the server sends a content length.
 */
public class URLConnectionImageDownloader extends ImageDownloader {

	/**
	 * Both timeouts are in milliseconds, as HttpURLConnection expects; 0 means wait without limit.
	 */
	private final int connectTimeout;
	private final int readTimeout;

	public URLConnectionImageDownloader(int connectTimeout, int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	@Override
	protected InputStream getStreamFromNetwork(URI imageUri) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) imageUri.toURL().openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		// getInputStream performs the connection, so the connect and read timeouts take effect
		// from here.
		InputStream is = new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);
		// getContentLength returns -1 when the header is missing, and that selects the plain
		// stream.
		int length = conn.getContentLength();
		return length > 0 ? new FlushedInputStream(is, length, asyncTaskListener) : is;
	}
}
