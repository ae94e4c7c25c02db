/*
 * Fills the shared record row with a purchased book's name, price and pay time. Its button shows
 * the number of purchased chapters and passes the book id and that count to a
 * ChapterHistoryListener. The listener is supplied separately through setListener.
 */
package com.norveza.activity.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norveza.data.model.PurchaseHistoryItem;

import java.util.List;

/**
 * 已购书籍列表，每行的"已购章节"按钮打开该书的已购章节
 */
public class PurchaseHistoryAdapter extends RecordAdapter<PurchaseHistoryItem> {
	private ChapterHistoryListener listener;

	public PurchaseHistoryAdapter(Context context) {
		super(context);
	}

	public void setListener(ChapterHistoryListener listener) {
		this.listener = listener;
	}

	public void setData(List<PurchaseHistoryItem> items) {
		records = items;
	}

	@Override
	void bind(final PurchaseHistoryItem item, TextView title, TextView info, TextView time, TextView button) {
		title.setText(item.getBookName());
		info.setText("价格：" + item.getPrice());
		time.setText(item.getPayTime());
		// The button is made visible explicitly, because the shared row layout is also used with
		// the button untouched.
		button.setVisibility(View.VISIBLE);
		// For example, a chapter total of 12 gives the label "已购章节(12)".
		button.setText("已购章节(" + item.getChapterTotal() + ")");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the listener when clicked, so setListener must have run before any button
				// is pressed.
				listener.openChapterHistory(item.getBookId(), item.getChapterTotal());
			}
		});
	}
}
