/*
 * Base class for image stream sources. getStream reads local files itself and hands every other
 * scheme to the subclass, which may report progress to the listener field.
 */
package com.cc.cache.core.download;

import android.graphics.Bitmap;

import com.cc.asyncTask.AsyncTaskListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * 获取图片输入流. "file" URIs are read from disc here; every other scheme goes to
 * getStreamFromNetwork.
 */
public abstract class ImageDownloader {

	/**
	 * Buffer size, 8 KB, used both for local file reads here and by network subclasses.
	 */
	protected static final int BUFFER_SIZE = 8 * 1024;

	/**
	 * Receives download progress on the loading thread; may be null.
	 */
	protected AsyncTaskListener<Bitmap> asyncTaskListener;

	public void setAsyncTaskListener(AsyncTaskListener<Bitmap> asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	public InputStream getStream(URI imageUri) throws IOException {
		// The comparison is case-sensitive, and a URI without a scheme has a null scheme, so both
		// cases take the network path.
		if ("file".equals(imageUri.getScheme())) {
			return new BufferedInputStream(new FileInputStream(new File(imageUri)), BUFFER_SIZE);
		}
		return getStreamFromNetwork(imageUri);
	}

	protected abstract InputStream getStreamFromNetwork(URI imageUri) throws IOException;
}
