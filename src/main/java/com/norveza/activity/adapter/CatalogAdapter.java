/*
 * Lists a book's chapters as single text rows from item_bookcatalog and colours the row whose
 * chapter id matches currentChapterId with the focused tab colour. setData and setCurrentChapter
 * only store values, so the caller redraws with notifyDataSetChanged.
 */
package com.norveza.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.cont2.R;
import com.norveza.database.model.BookCataLog;

import java.util.List;

/**
 * 书籍目录列表的Adapter，当前阅读的章节高亮显示
 */
public class CatalogAdapter extends BaseAdapter {
	private Context context;
	private List<BookCataLog> catalogs;
	/**
	 * Null until setCurrentChapter is called; until then, only a chapter with a null id would
	 * count as current.
	 */
	private String currentChapterId;

	public CatalogAdapter(Context context, List<BookCataLog> catalogs) {
		this.context = context;
		this.catalogs = catalogs;
	}

	public final void setData(List<BookCataLog> catalogs) {
		this.catalogs = catalogs;
	}

	public final void setCurrentChapter(String chapterId) {
		currentChapterId = chapterId;
	}

	public final BookCataLog getCatalog(int position) {
		return catalogs.get(position);
	}

	/**
	 * Position of the chapter with this id, or 0 when it is not in the list.
	 */
	public final int findPosition(String chapterId) {
		for (int i = 0; i < getCount(); i++) {
			// TextUtils.equals treats two nulls as equal, so a null id finds the first chapter
			// that has no id.
			if (TextUtils.equals(catalogs.get(i).getChapterId(), chapterId)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public int getCount() {
		return catalogs == null ? 0 : catalogs.size();
	}

	@Override
	public Object getItem(int position) {
		return getCatalog(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row is cast straight to TextView, so item_bookcatalog must have a TextView as its
		// root.
		TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(
				R.layout.item_bookcatalog, parent, false));
		BookCataLog catalog = catalogs.get(position);
		view.setText(catalog.getChapterName());
		view.setTextColor(context.getResources().getColor(
				TextUtils.equals(catalog.getChapterId(), currentChapterId) ? R.color.bookditails_tab_text_f
						: R.color.bookditails_tab_text_n));
		return view;
	}
}
