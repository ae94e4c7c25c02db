/*
 * Decodes the image behind one URI into a Bitmap sized for an optional target. A bounds-only pass
 * over a stream from the ImageDownloader reads the pixel size. An integer sample factor is derived
 * from that size and the target, and a second, full pass decodes with that factor and the
 * configured bitmap config. For EXACTLY and EXACTLY_STRETCHED, a final createScaledBitmap then
 * brings the sampled result to the target scale.
 */
package com.cc.cache.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cc.cache.core.download.ImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * 按目标尺寸解码图片. The stream is opened twice: once for the bounds and once for the sampled
 * decode.
 */
final class ImageDecoder {

	private final URI imageUri;
	private final ImageDownloader imageDownloader;
	private final ImageCacheOption options;

	ImageDecoder(URI imageUri, ImageDownloader imageDownloader, ImageCacheOption options) {
		this.imageUri = imageUri;
		this.imageDownloader = imageDownloader;
		this.options = options;
	}

	/**
	 * A null or empty target size decodes at full size. CROP samples by the smaller ratio so the
	 * result still covers the target, FIT_INSIDE by the larger one. EXACTLY then shrinks the
	 * result to the target, EXACTLY_STRETCHED also enlarges it.
	 */
	Bitmap decode(ImageSize targetSize, ImageScaleType scaleType, ViewScaleType viewScaleType) throws IOException {
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		// Only outWidth and outHeight are filled in this pass; the bitmap it returns is null and
		// is ignored.
		decodeOptions.inJustDecodeBounds = true;
		decodeStream(decodeOptions);
		// A zero or negative target side, or a header that could not be read, leaves sized false,
		// so scale stays 1 and no later scaling happens.
		boolean sized = targetSize != null && targetSize.getWidth() > 0 && targetSize.getHeight() > 0
				&& decodeOptions.outWidth > 0 && decodeOptions.outHeight > 0;
		int scale = 1;
		if (sized) {
			// Integer division: a 1000x400 image for a 300x200 target gives widthScale 3 and
			// heightScale 2, so CROP picks 2 and FIT_INSIDE picks 3.
			int widthScale = decodeOptions.outWidth / targetSize.getWidth();
			int heightScale = decodeOptions.outHeight / targetSize.getHeight();
			// An image smaller than the target divides to 0, and Math.max raises it to the minimum
			// sample size of 1.
			scale = Math.max(1, viewScaleType == ViewScaleType.CROP ? Math.min(widthScale, heightScale)
					: Math.max(widthScale, heightScale));
			if (scaleType == ImageScaleType.IN_SAMPLE_POWER_OF_2) {
				// Rounds down to a power of two, e.g. 6 becomes 4; it never goes below 1 because
				// scale is at least 1 here.
				scale = Integer.highestOneBit(scale);
			}
		}
		// A fresh Options object, so the inJustDecodeBounds flag of the first pass is not carried
		// into the real decode.
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = scale;
		decodeOptions.inPreferredConfig = options.getBitmapConfig();
		Bitmap bitmap = decodeStream(decodeOptions);
		if (bitmap == null || !sized
				|| (scaleType != ImageScaleType.EXACTLY && scaleType != ImageScaleType.EXACTLY_STRETCHED)) {
			return bitmap;
		}
		// Factors are relative to the sampled bitmap, e.g. 500x300 for a 300x200 target gives 0.6
		// and 0.667; CROP takes 0.667 and yields 333x200, while FIT_INSIDE takes 0.6 and yields
		// 300x180.
		float widthFactor = (float) targetSize.getWidth() / bitmap.getWidth();
		float heightFactor = (float) targetSize.getHeight() / bitmap.getHeight();
		float factor = viewScaleType == ViewScaleType.CROP ? Math.max(widthFactor, heightFactor)
				: Math.min(widthFactor, heightFactor);
		// A factor of exactly 1 is never rescaled, and enlarging happens only for
		// EXACTLY_STRETCHED.
		if (factor < 1 || (factor > 1 && scaleType == ImageScaleType.EXACTLY_STRETCHED)) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
					Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
			// createScaledBitmap can return the same instance when the size is unchanged, and that
			// instance must not be recycled.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	/**
	 * Each call opens a new stream from the downloader and closes it in finally, also when
	 * decoding throws.
	 */
	private Bitmap decodeStream(BitmapFactory.Options decodeOptions) throws IOException {
		InputStream is = imageDownloader.getStream(imageUri);
		try {
			return BitmapFactory.decodeStream(is, null, decodeOptions);
		} finally {
			is.close();
		}
	}
}
