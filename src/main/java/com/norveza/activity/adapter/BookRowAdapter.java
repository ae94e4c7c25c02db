/*
 * Base adapter for the book lists. It inflates item_book_row and fills the cover, name, author and
 * intro from the BookInfo at each position. Subclasses share the package-visible books field and
 * replace it to change the list; BookListAdapter draws a rank label on top of this row.
 */
package com.norveza.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.cache.ImageManager;
import com.norveza.cont2.R;
import com.norveza.database.model.BookInfo;

import java.util.List;

/**
 * 书籍列表行（封面、书名、作者、简介），各书籍列表Adapter共用
 */
abstract class BookRowAdapter extends BaseAdapter {
	final Activity activity;
	/**
	 * Package-visible so subclasses can swap it; it may be null, which shows zero rows.
	 */
	List<BookInfo> books;

	BookRowAdapter(Activity activity, List<BookInfo> books) {
		this.activity = activity;
		this.books = books;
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
		if (convertView == null) {
			// Inflated only when no recycled row is given, with attach false so the list adds the
			// row itself.
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_book_row, parent, false);
		}
		BookInfo book = books.get(position);
		((TextView) convertView.findViewById(R.id.item_book_name)).setText(book.getBookName());
		((TextView) convertView.findViewById(R.id.item_book_author)).setText(book.getBookAuthorName());
		((TextView) convertView.findViewById(R.id.item_book_intro)).setText(book.getBookIntro());
		// The cover loads through ImageManager under the "cover" type, with icon_def_bookimg_list
		// as the fallback drawable.
		ImageManager.getInstance().displayImage(book.getBookCoverImgUrl(),
				(ImageView) convertView.findViewById(R.id.item_book_cover), "cover", R.drawable.icon_def_bookimg_list);
		return convertView;
	}
}
