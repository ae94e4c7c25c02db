/*
 * Shows the favourites list with a cover, title and author on each row. In edit mode, tapping a
 * row's delete mark removes the favourite through controller 41, drops it from the local list,
 * redraws, and sends message 3 to the screen's handler so it can update the count. The setters
 * store values without redrawing, so callers notify after setBooks or setEditMode.
 */
package com.norveza.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.cache.ImageManager;
import com.norveza.cont2.R;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.FavoriteAction;
import com.norveza.model.bean.FavoritItem;

import java.util.List;

/**
 * 我的收藏列表；编辑模式下每行显示删除标记，点击即删除该收藏，并让界面刷新收藏数(消息 3)
 */
public class FavoritAdapter extends BaseAdapter {
	private final Context context;
	private final Handler handler;
	private List<FavoritItem> books;
	private boolean editMode;

	public FavoritAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public List<FavoritItem> getBooks() {
		return books;
	}

	public void setBooks(List<FavoritItem> books) {
		this.books = books;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		// Does not redraw; call notifyDataSetChanged so the rows show or hide their delete marks.
		this.editMode = editMode;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_favorit, parent, false);
		}
		final FavoritItem item = books.get(position);
		ImageManager.getInstance().displayImage(item.getCoverUrl(),
				(ImageView) convertView.findViewById(R.id.favorit_cover), "cover");
		((TextView) convertView.findViewById(R.id.favorit_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.favorit_author)).setText(item.getAuthor());
		View deleteView = convertView.findViewById(R.id.favorit_delete);
		deleteView.setVisibility(editMode ? View.VISIBLE : View.GONE);
		// The listener is rebound on every bind, so a recycled row deletes the item it shows now,
		// not the one it held before.
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ControllerFactory.createController(41, context).request(0, item.getBookId(), FavoriteAction.remove);
				// Removes the item from the same list that getBooks returns, so the screen sees
				// the shorter list at once.
				books.remove(item);
				notifyDataSetChanged();
				handler.sendEmptyMessage(3);
			}
		});
		return convertView;
	}
}
