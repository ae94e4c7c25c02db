/*
 * Binds one book's purchased chapters into the RecordAdapter row: chapter name as the title, price
 * as the info and payment time as the time.
 */
package com.norveza.activity.adapter;

import android.content.Context;
import android.widget.TextView;

import com.norveza.model.bean.ChapterHistoryItem;

import java.util.List;

/**
 * 一本书的已购章节列表
 */
public class ChapterHistoryAdapter extends RecordAdapter<ChapterHistoryItem> {

	public ChapterHistoryAdapter(Context context) {
		super(context);
	}

	public void setData(List<ChapterHistoryItem> items) {
		records = items;
	}

	/**
	 * The button view is left as RecordAdapter made it for these rows.
	 */
	@Override
	void bind(ChapterHistoryItem item, TextView title, TextView info, TextView time, TextView button) {
		title.setText(item.getChapterName());
		info.setText("价格：" + item.getPrice());
		time.setText(item.getPayTime());
	}
}
