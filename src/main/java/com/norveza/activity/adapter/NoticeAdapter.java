/*
 * Mixes two kinds of rows in the recommendation list. Book rows are drawn by BookRowAdapter. Rows
 * whose book id is empty are drawn as coloured title text from item_notice_title, with the colour
 * string held in bookStatus. getItemViewType chooses the kind for each position, and getView uses
 * the same test to pick the drawing path.
 */
package com.norveza.activity.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.cont2.R;
import com.norveza.database.model.BookInfo;

import java.util.List;

/**
 * 推荐栏目列表：书籍ID为空的行是栏目标题行或"查看更多书籍"行，其余为书籍行；栏目颜色存于bookStatus
 */
public class NoticeAdapter extends BookRowAdapter {

	public NoticeAdapter(Activity activity) {
		super(activity, null);
	}

	public void setBooks(List<BookInfo> books) {
		this.books = books;
	}

	public List<BookInfo> getBooks() {
		return books;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types make the ListView recycle title rows and book rows separately, so the
		// TextView cast below never receives a book row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 means a title or "more books" row, and type 1 a real book; a null or empty id
		// both count as empty.
		return TextUtils.isEmpty(books.get(position).getBookId()) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookInfo book = books.get(position);
		if (getItemViewType(position) == 1) {
			return super.getView(position, convertView, parent);
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_notice_title, parent, false);
		}
		TextView titleText = (TextView) convertView;
		titleText.setText(book.getBookName());
		// Color.parseColor throws on an unknown format, and a null string also ends in a
		// RuntimeException, so both are caught here.
		try {
			titleText.setTextColor(Color.parseColor(book.getBookStatus()));
		} catch (RuntimeException e) {
			// 栏目颜色缺失或格式不对时保留默认颜色
		}
		return convertView;
	}
}
