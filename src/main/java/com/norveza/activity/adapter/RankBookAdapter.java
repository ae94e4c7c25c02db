/*
 * Draws books as grid cells with a cover and a name in item_grid_book, instead of the rows of
 * BookRowAdapter. It reuses the inherited books list and activity. setBooks swaps the list in
 * place.
 */
package com.norveza.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.cache.ImageManager;
import com.norveza.cont2.R;
import com.norveza.database.model.BookInfo;

import java.util.List;

/**
 * 排行榜下的书籍格子（封面、书名）
 */
public class RankBookAdapter extends BookRowAdapter {

	public RankBookAdapter(Activity activity) {
		super(activity, null);
	}

	public void setBooks(List<BookInfo> books) {
		this.books = books;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_grid_book, parent, false);
		}
		BookInfo book = books.get(position);
		((TextView) convertView.findViewById(R.id.item_grid_name)).setText(book.getBookName());
		// The extra drawable is passed to ImageManager together with the "cover" argument for this
		// cell's image view.
		ImageManager.getInstance().displayImage(book.getBookCoverImgUrl(),
				(ImageView) convertView.findViewById(R.id.item_grid_cover), "cover", R.drawable.icon_def_bookimg_list);
		return convertView;
	}
}
