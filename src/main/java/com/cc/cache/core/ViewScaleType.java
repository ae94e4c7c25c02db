/*
 * Names the two ways an image fits its view and maps an ImageView's scale type onto one of them.
 */
package com.cc.cache.core;

import android.widget.ImageView;

/**
 * 图片容器的缩放类型
 * 
 */
public enum ViewScaleType {
	
	/**
	 * 缩放图片的大小的控件大小不超出图片容器，宽度或高度相等的图片容器的尺寸。
	 */
	FIT_INSIDE,
	
	/**
	 * 图片的宽度和高度等于或大于相应的图片容器的尺寸。
	 */
	CROP;

	/** 从ImageView对象定义ViewScaleType的值 */
	public static ViewScaleType fromImageView(ImageView imageView) {
		// A null view, CENTER_CROP and any unlisted type such as CENTER or MATRIX all give CROP.
		if (imageView == null) {
			return CROP;
		}

		switch (imageView.getScaleType()) {
		case FIT_CENTER:
		case CENTER_INSIDE:
		case FIT_START:
		case FIT_END:
		case FIT_XY:
			return FIT_INSIDE;
			
		case CENTER_CROP:
		default:
			return CROP;
		}
	}
}
