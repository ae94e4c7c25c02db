/*
 * Shows a local book's chapters as single-line text rows and highlights the chosen chapter. The
 * reader screen supplies the chapters through the constructor or setChapters and marks the current
 * one with setSelectedPosition. getView reads that position on every bind. The highlight therefore
 * moves only when the list is redrawn.
 */
package com.norveza.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.common.ThemeColors;
import com.norveza.common.ThemeUtils;
import com.norveza.common.utils.CommonUtils;
import com.norveza.reader.bean.BookParams;

import java.util.List;

/**
 * 阅读页目录：本地书的章节列表，当前章节高亮
 */
public class LocalCataLogAdapter extends BaseAdapter {

	private final Context context;
	public List<BookParams> chapters;
	/**
	 * -1 matches no row position, so no row is highlighted after reset or before the first
	 * setSelectedPosition.
	 */
	private int selectedPosition = -1;

	public LocalCataLogAdapter(Context context, List<BookParams> chapters) {
		this.context = context;
		this.chapters = chapters;
	}

	public final void setChapters(List<BookParams> chapters) {
		this.chapters = chapters;
	}

	/** 清除选中的章节 */
	public final void reset() {
		selectedPosition = -1;
	}

	public final void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		// A null list yields an empty list view rather than a crash.
		return chapters == null ? 0 : chapters.size();
	}

	@Override
	public BookParams getItem(int position) {
		return chapters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		// Padding and single-line mode are set once when the row is created, because recycled rows
		// keep them.
		if (view == null) {
			view = new TextView(context);
			int padding = CommonUtils.dip2px(context, 14);
			view.setPadding(padding, padding, padding, padding);
			view.setSingleLine(true);
		}
		view.setText(getItem(position).getChapterName());
		// The colour is set on every bind so a recycled row that was highlighted loses the
		// highlight; other rows take the text colour of the current theme index.
		view.setTextColor(position == selectedPosition ? 0xff14be7d
				: ThemeColors.TEXT_COLORS[ThemeUtils.getThemeIndex(context)]);
		return view;
	}
}
