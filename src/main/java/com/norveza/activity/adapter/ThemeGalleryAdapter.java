/*
 * Offers the reader menu's four theme icons. setNightMode picks between the day and night icon
 * sets. The ReaderEngine decides which cell gets the selection frame. The frame is shown only on
 * the engine's current theme, and only while the engine itself is not in night mode.
 */
package com.norveza.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norveza.common.utils.CommonUtils;
import com.norveza.cont2.R;
import com.norveza.reader.ReaderEngine;

/**
 * 阅读菜单中的主题列表，当前主题带选中框
 */
public class ThemeGalleryAdapter extends BaseAdapter {

	/**
	 * Index i is theme i; the cell count comes from ICONS, so NIGHT_ICONS needs at least as many
	 * entries.
	 */
	private static final int[] ICONS = { R.drawable.icon_them0, R.drawable.icon_them1, R.drawable.icon_them2,
			R.drawable.icon_them3 };
	private static final int[] NIGHT_ICONS = { R.drawable.icon_them_night0, R.drawable.icon_them_night1,
			R.drawable.icon_them_night2, R.drawable.icon_them_night3 };

	private final Activity activity;
	private final ReaderEngine engine;
	/**
	 * Chooses the icon set and frame style only; which theme is selected is read from the engine.
	 */
	private boolean nightMode;

	public ThemeGalleryAdapter(Activity activity, ReaderEngine engine) {
		this.activity = activity;
		this.engine = engine;
	}

	public final void setNightMode(boolean nightMode) {
		this.nightMode = nightMode;
	}

	@Override
	public int getCount() {
		return ICONS.length;
	}

	@Override
	public Integer getItem(int position) {
		// Each item is simply its position, which is the theme index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = (ImageView) convertView;
		if (view == null) {
			view = new ImageView(activity);
			int padding = CommonUtils.dip2px(activity, 6);
			view.setPadding(padding, padding, padding, padding);
		}
		view.setImageResource(nightMode ? NIGHT_ICONS[position] : ICONS[position]);
		// For example, with engine theme index 2 and engine night mode off, only cell 2 is
		// selected; with engine night mode on, no cell is.
		boolean selected = !engine.isNightMode() && engine.getThemeIndex() == position;
		// A background resource of 0 removes any frame, so recycled cells do not keep a frame they
		// no longer need.
		view.setBackgroundResource(!selected ? 0
				: nightMode ? R.drawable.p_bg_menu_theme_box_night : R.drawable.p_bg_menu_theme_box);
		return view;
	}
}
