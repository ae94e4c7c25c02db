/*
 * Takes the clicked item from the adapter by position and passes it, with the activity, to
 * RankActivity.openBookDetails.
 */
package com.norveza.activity;

import android.view.View;
import android.widget.AdapterView;

import com.norveza.database.model.BookInfo;

/**
 * 排行榜书籍格子的点击：打开书籍详情
 */
class FirstRankItemListener implements AdapterView.OnItemClickListener {
	private final RankActivity activity;

	FirstRankItemListener(RankActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast assumes every grid item is a BookInfo; an item of any other type throws
		// ClassCastException.
		RankActivity.openBookDetails(activity, (BookInfo) parent.getItemAtPosition(position));
	}
}
