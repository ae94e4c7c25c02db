/*
 * A CacheOption over String values whose Builder adds nothing to the base builder: build only
 * wraps the builder, and the initEmptyAttributeIfNeeded override just calls the base version.
 */
package com.cc.cache.core;

public class VoiceCacheOption extends CacheOption<String> {

	VoiceCacheOption(
			VoiceCacheOption.Builder builder) {
		super(builder);
	}

	public static VoiceCacheOption createSimpleImageCache(String cacheName) {
		return new VoiceCacheOption.Builder(cacheName).build();
	}

	public static class Builder extends CacheOption.Builder<VoiceCacheOption.Builder, String> {

		public Builder(String cacheName) {
			super(cacheName);
		}

		@Override
		public VoiceCacheOption build() {
			return new VoiceCacheOption(this);
		}

		@Override
		void initEmptyAttributeIfNeeded() {

			super.initEmptyAttributeIfNeeded();
		}
	}
}
