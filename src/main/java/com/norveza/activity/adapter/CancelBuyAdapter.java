/*
 * Lists books for turning off automatic purchase, with a checkbox per row that is ticked when the
 * book's id is in the selection map shared with the activity. Neither setter redraws, so the
 * caller calls notifyDataSetChanged after setBooks or after changing the selection.
 */
package com.norveza.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norveza.cont2.R;
import com.norveza.database.model.BookInfo;

import java.util.List;
import java.util.Map;

/**
 * 关闭自动购买列表的Adapter：书名、作者和选中状态
 */
public class CancelBuyAdapter extends BaseAdapter {
	private Context context;
	private List<BookInfo> books;
	/** The activity's selection map, keyed by book id. */
	private Map<String, BookInfo> selectedBooks;

	public CancelBuyAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the list without redrawing, so the caller must notify the adapter.
	 */
	public final void setBooks(List<BookInfo> books) {
		this.books = books;
	}

	public final void setSelectedBooks(Map<String, BookInfo> selectedBooks) {
		this.selectedBooks = selectedBooks;
	}

	@Override
	public int getCount() {
		return books == null ? 0 : books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(
				R.layout.item_canclebuy, parent, false);
		// The map is only read here, never changed, so the ticks follow whatever the activity puts
		// in it; a null map leaves every box unticked.
		BookInfo book = books.get(position);
		((TextView) view.findViewById(R.id.canclebuy_tv_name)).setText(book.getBookName());
		((TextView) view.findViewById(R.id.canclebuy_tv_author)).setText(book.getBookAuthorName());
		((CheckBox) view.findViewById(R.id.canclebuy_cb_select)).setChecked(
				selectedBooks != null && selectedBooks.containsKey(book.getBookId()));
		return view;
	}
}
