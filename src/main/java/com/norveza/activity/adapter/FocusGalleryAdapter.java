/*
 * Feeds a Gallery of focus images that appears endless: the count is Integer.MAX_VALUE, and each
 * position wraps onto the real list by remainder. Every image view is sized to the given width and
 * height and stretched to fill it.
 */
package com.norveza.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cc.cache.ImageManager;
import com.norveza.net.bean.FocusItem;

import java.util.List;

/**
 * 焦点图Adapter，无限循环：位置对焦点图个数取余
 */
public class FocusGalleryAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<FocusItem> items;
	private final int width;
	private final int height;

	public FocusGalleryAdapter(Activity activity, List<FocusItem> items, int width, int height) {
		this.activity = activity;
		this.items = items;
		this.width = width;
		this.height = height;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero items, which also keeps getItem's remainder from
		// dividing by zero.
		return items == null || items.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With 3 images, position 7 maps to 7 % 3 = 1, the second image.
		return items.get(position % items.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(activity);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
		}
		ImageManager.getInstance().displayImage(((FocusItem) getItem(position)).getImageUrl(), imageView, "bigPictrue");
		return imageView;
	}
}
