/*
 * Opens book details for a clicked row only when the book's hide state is "N" and its cover hide
 * state is 1; otherwise it shows the matching message.
 */
package com.norveza.activity.Fragments;

import android.view.View;
import android.widget.AdapterView;

import com.norveza.activity.BookDetailsActivity;
import com.norveza.cont2.R;
import com.norveza.database.model.BookInfo;

/**
 * 排行列表的点击：按书籍开关打开书籍详情（底部行除外）
 */
class RankItemClickListener implements AdapterView.OnItemClickListener {
	private final BookSearchRankFragment fragment;

	RankItemClickListener(BookSearchRankFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past loadedBooks' size are ignored; with 20 books loaded, position 20
		// returns here.
		if (position >= fragment.loadedBooks.size()) {
			return;
		}
		BookInfo book = fragment.loadedBooks.get(position);
		// The hide state is checked first, so a book that is both hidden and cover-closed shows
		// only the hidden message. A null hide state also counts as hidden.
		if (!"N".equals(book.getBookHideState())) {
			fragment.parentActivity.showMessage(fragment.getString(R.string.error_bookswitch_ishide));
		} else if (book.getCoverHideState() != 1) {
			fragment.parentActivity.showMessage(fragment.getString(R.string.error_bookswitch_coverisclose));
		} else {
			// The launch uses parentActivity's own parent activity, not parentActivity itself.
			BookDetailsActivity.launch(fragment.parentActivity.getParent(), book.getBookId());
		}
	}
}
