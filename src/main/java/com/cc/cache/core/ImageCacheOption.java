/*
 * Extends the generic cache settings with bitmap choices: placeholder images for loading and for
 * empty URIs, scaling, pixel config, the displayer that draws the result, size limits for memory
 * and disc copies, disc compression format and quality, and an option type. Its Builder inherits
 * the caching setters from CacheOption.Builder, typed to return ImageCacheOption.Builder, and
 * build() fills missing caches before copying every field into the option. The package-private
 * getters are read by the loading code; DisplayBitmapTask takes the displayer from them.
 */
package com.cc.cache.core;

import android.graphics.Bitmap;

import com.cc.cache.core.displayer.BitmapDisplayer;
import com.cc.cache.core.displayer.SimpleBitmapDisplayer;

/**
 * Determine all necessary features
 * 
 */
public class ImageCacheOption extends CacheOption<Bitmap> {

	/**
	 * 0 means no stub image, which isShowStubImage() checks; imageForEmptyUri follows the same
	 * rule.
	 */
	final int stubImage;
	final int imageForEmptyUri;
	final boolean resetViewBeforeLoading;

	final ImageScaleType imageScaleType;
	final Bitmap.Config bitmapConfig;
	final int delayBeforeLoading;

	final BitmapDisplayer displayer;

	final int maxImageWidthForMemoryCache;
	final int maxImageHeightForMemoryCache;
	final int maxImageWidthForDiscCache;
	final int maxImageHeightForDiscCache;
	final Bitmap.CompressFormat imageCompressFormatForDiscCache;
	final int imageQualityForDiscCache;

	final OptionType optionType;

	/**
	 * Package-private, so instances come from Builder.build() or createSimpleImageCache, after the
	 * builder has filled its default caches.
	 */
	ImageCacheOption(Builder builder) {
		super(builder);
		stubImage = builder.stubImage;
		imageForEmptyUri = builder.imageForEmptyUri;
		resetViewBeforeLoading = builder.resetViewBeforeLoading;

		imageScaleType = builder.imageScaleType;
		bitmapConfig = builder.bitmapConfig;
		delayBeforeLoading = builder.delayBeforeLoading;

		displayer = builder.displayer;

		maxImageWidthForMemoryCache = builder.maxImageWidthForMemoryCache;
		maxImageHeightForMemoryCache = builder.maxImageHeightForMemoryCache;
		maxImageWidthForDiscCache = builder.maxImageWidthForDiscCache;
		maxImageHeightForDiscCache = builder.maxImageHeightForDiscCache;
		imageCompressFormatForDiscCache = builder.imageCompressFormatForDiscCache;
		imageQualityForDiscCache = builder.imageQualityForDiscCache;

		optionType = builder.optionType;
	}

	/**
	 * The builder gets only a name, so both caching flags stay false and no cache objects are
	 * created; the rest keeps the builder defaults: SimpleBitmapDisplayer, IN_SAMPLE_POWER_OF_2,
	 * ARGB_8888 and PNG.
	 */
	public static ImageCacheOption createSimpleImageCache(String cacheName){
		return new Builder(cacheName).build();
	}

	Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	BitmapDisplayer getDisplayer() {
		return displayer;
	}

	/**
	 * Boxed from the int field, so it is never null; 0 means no image.
	 */
	Integer getImageForEmptyUri() {
		return imageForEmptyUri;
	}

	ImageScaleType getImageScaleType() {
		return imageScaleType;
	}

	Integer getStubImage() {
		return stubImage;
	}

	boolean isResetViewBeforeLoading() {
		return resetViewBeforeLoading;
	}

	boolean isShowImageForEmptyUri() {
		return imageForEmptyUri != 0;
	}

	boolean isShowStubImage() {
		return stubImage != 0;
	}

	public static class Builder extends CacheOption.Builder<ImageCacheOption.Builder, Bitmap> {

		/**
		 * A single instance shared by every builder that is not given its own displayer.
		 */
		private static final BitmapDisplayer DEFAULT_DISPLAYER = new SimpleBitmapDisplayer();

		int stubImage = 0;
		int imageForEmptyUri = 0;
		boolean resetViewBeforeLoading = false;

		ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
		Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

		int delayBeforeLoading = 0;

		BitmapDisplayer displayer = DEFAULT_DISPLAYER;

		/**
		 * Size limits and disc quality stay 0 until their setters are called, and optionType stays
		 * null.
		 */
		int maxImageWidthForMemoryCache;
		int maxImageHeightForMemoryCache;
		int maxImageWidthForDiscCache;
		int maxImageHeightForDiscCache;

		Bitmap.CompressFormat imageCompressFormatForDiscCache = Bitmap.CompressFormat.PNG;
		int imageQualityForDiscCache;

		OptionType optionType;

		public Builder(String cacheName) {
			super(cacheName);
		}

		public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
			this.bitmapConfig = bitmapConfig;
			return this;
		}

		@Override
		public ImageCacheOption build() {
			initEmptyAttributeIfNeeded();
			return new ImageCacheOption(this);
		}

		/**
		 * Overloads the inherited cloneFrom(CacheOption) rather than overriding it; an
		 * ImageCacheOption argument selects this one. It copies display settings and the two
		 * caching flags, while cache objects, size limits, compression settings and option type
		 * keep this builder's values.
		 */
		public Builder cloneFrom(ImageCacheOption options) {
			this.stubImage = options.stubImage;
			this.imageForEmptyUri = options.imageForEmptyUri;
			this.resetViewBeforeLoading = options.resetViewBeforeLoading;
			this.cacheInMemory = options.mCacheInMemory;
			this.cacheOnDisc = options.mCacheOnDisc;
			this.imageScaleType = options.imageScaleType;
			this.bitmapConfig = options.bitmapConfig;
			this.delayBeforeLoading = options.delayBeforeLoading;
			this.displayer = options.displayer;
			return this;
		}

		public Builder displayer(BitmapDisplayer displayer) {
			this.displayer = displayer;
			return this;
		}

		public OptionType getOptionType() {
			return optionType;
		}

		public Builder imageQualityForDiscCache(int imageQuality) {
			this.imageQualityForDiscCache = imageQuality;
			return this;
		}

		public Builder imageScaleType(ImageScaleType imageScaleType) {
			this.imageScaleType = imageScaleType;
			return this;
		}

		public Builder imgCompressFormat(Bitmap.CompressFormat imageCompressFormat) {
			this.imageCompressFormatForDiscCache = imageCompressFormat;
			return this;
		}

		@Override
		void initEmptyAttributeIfNeeded() {
			super.initEmptyAttributeIfNeeded();
		}

		public Builder maxDiscCacheImgSize(int width, int height) {
			this.maxImageWidthForDiscCache = width;
			this.maxImageHeightForDiscCache = height;
			return this;
		}

		public Builder maxMemoryCacheImgSize(int width, int height) {
			this.maxImageWidthForMemoryCache = width;
			this.maxImageHeightForMemoryCache = height;
			return this;
		}

		public Builder resetViewBeforeLoading() {
			resetViewBeforeLoading = true;
			return this;
		}

		public Builder setOptionType(OptionType optionType) {
			this.optionType = optionType;
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes) {
			imageForEmptyUri = imageRes;
			return this;
		}

		public Builder showStubImage(int imageRes) {
			stubImage = imageRes;
			return this;
		}
	}

	public enum OptionType {
		/**
		 * normal
		 */
		OPTION_TYPE_NONE,
		/**
		 * 头像
		 */
		OPTION_TYPE_HEAD
	}
}
