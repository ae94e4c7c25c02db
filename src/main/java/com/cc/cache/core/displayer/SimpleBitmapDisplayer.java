/*
 * Sets the bitmap on the view directly, replacing whatever the view showed before.
 */
package com.cc.cache.core.displayer;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 直接显示图片, without any animation or transformation.
 */
public class SimpleBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageView imageView) {
		imageView.setImageBitmap(bitmap);
	}
}
