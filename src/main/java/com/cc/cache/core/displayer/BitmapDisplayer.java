/*
 * The strategy that puts a finished bitmap into its ImageView; each implementation decides how it
 * appears.
 */
package com.cc.cache.core.displayer;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 把加载好的图片显示到ImageView上. Called on the UI thread.
 */
public interface BitmapDisplayer {
	void display(Bitmap bitmap, ImageView imageView);
}
