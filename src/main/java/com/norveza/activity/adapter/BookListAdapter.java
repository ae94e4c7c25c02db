/*
 * Adds a rank label to the shared book row for the search-page ranking, taking the label text from
 * each book's sourceId.
 */
package com.norveza.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.cont2.R;
import com.norveza.database.model.BookInfo;

import java.util.List;

/**
 * 搜索页排行列表，前三名的sourceId为名次标记
 */
public class BookListAdapter extends BookRowAdapter {

	public BookListAdapter(Activity activity) {
		// Starts with no list, so zero rows show until setBooks supplies one.
		super(activity, null);
	}

	public void setBooks(List<BookInfo> books) {
		this.books = books;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView rankText = (TextView) view.findViewById(R.id.item_book_rank);
		String rank = books.get(position).getSourceId();
		rankText.setText(rank);
		// Books with an empty sourceId hide the label, so only rows that carry a rank mark show
		// one.
		rankText.setVisibility(TextUtils.isEmpty(rank) ? View.GONE : View.VISIBLE);
		return view;
	}
}
