/*
 * Shows an author's other books on the cover page as cells with a cover image and a book name. The
 * list is given once in the constructor. getView binds the item at each position, reusing a
 * recycled cell when one is offered, and loads the cover through the shared ImageManager.
 */
package com.norveza.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.cache.ImageManager;
import com.norveza.cont2.R;
import com.norveza.model.bean.OtherBookData;

import java.util.List;

/**
 * 封面页"作者的其他书籍"列表的Adapter：封面和书名
 */
public class OtherBookAdapter extends BaseAdapter {
	private Context context;
	private List<OtherBookData> books;

	public OtherBookAdapter(Context context, List<OtherBookData> books) {
		this.context = context;
		this.books = books;
	}

	@Override
	public int getCount() {
		// The constructor's list must not be null, because its size is read here directly with no
		// null check.
		return books.size();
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
		// Inflates item_otherbook only when no recycled view is passed in.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(
				R.layout.item_otherbook, parent, false);
		OtherBookData book = books.get(position);
		ImageManager.getInstance().displayImage(book.getBookCoverImgUrl(),
				(ImageView) view.findViewById(R.id.otherbook_iv_cover), "cover");
		((TextView) view.findViewById(R.id.otherbook_tv_name)).setText(book.getBookName());
		return view;
	}
}
