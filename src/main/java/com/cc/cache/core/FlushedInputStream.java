/*
 * Wraps a stream of known total length, reporting read progress as a whole percentage to an
 * optional listener, and makes skip() keep going until n bytes are skipped or the stream ends.
 * Every read variant passes its count through updateProgress, which keeps the running byte total
 * and the last reported percent.
 */
package com.cc.cache.core;

import com.cc.asyncTask.AsyncTaskListener;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper for {@link InputStream} which reports read progress to a listener
 * and keeps skipping until the requested number of bytes is skipped or the
 * stream ends.
 * 
 */
public class FlushedInputStream extends FilterInputStream {

	private int lastProgress = 0;
	private long totalReadLength = 0;
	private long totalLength = 0;
	
	protected AsyncTaskListener<?> asyncTaskListener;

	public FlushedInputStream(InputStream inputStream, long totalLength, AsyncTaskListener<?> asyncTaskListener) {
		super(inputStream);
		this.totalLength = totalLength;
		this.asyncTaskListener = asyncTaskListener;
	}

	private int updateProgress(int readlen) {
		if (readlen > 0 && asyncTaskListener != null) {
			totalReadLength += readlen;
			// Whole percent, e.g. 500 of 2000 bytes read gives 500 * 100 / 2000 = 25; the listener
			// is called only when this number changes.
			int progress = (int) (totalReadLength * 100 / totalLength);
			if (progress != lastProgress) {
				lastProgress = progress;
				asyncTaskListener.onAsyncTaskProgress(this.lastProgress);
			}
		}
		return readlen;
	}

	@Override
	public int read() throws IOException {
		int result = super.read();
		// The single-byte read returns the byte value, not a count, so it is turned into a count
		// of 1, or -1 at end of stream.
		updateProgress(result < 0 ? -1 : 1);
		return result;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		int result = super.read(buffer);
		return updateProgress(result);
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		int result = super.read(buffer, byteOffset, byteCount);
		return updateProgress(result);
	}

	@Override
	public long skip(long n) throws IOException {
		long totalBytesSkipped = 0L;
		while (totalBytesSkipped < n) {
			long bytesSkipped = in.skip(n - totalBytesSkipped);
			// in.skip may return 0 before the end, so one read() then tells end of stream from a
			// stalled skip. Only that fallback byte counts as progress; bytes skipped through
			// in.skip do not.
			if (bytesSkipped == 0L) {
				int b = read();
				if (b < 0) {
					break; // we reached EOF
				} else {
					bytesSkipped = 1; // we read one byte
				}
			}
			totalBytesSkipped += bytesSkipped;
		}
		return totalBytesSkipped;
	}
}
