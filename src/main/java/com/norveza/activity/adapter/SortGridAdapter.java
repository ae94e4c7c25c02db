/*
 * Shows the categories as text cells in item_grid_text. setData replaces the list and triggers a
 * redraw straight away. getView binds each category's name into the recycled or newly inflated
 * cell.
 */
package com.norveza.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.cont2.R;
import com.norveza.model.bean.SortBook;

import java.util.List;

/**
 * 分类格子（分类名称）
 */
public class SortGridAdapter extends BaseAdapter {
	private final Activity activity;
	private List<SortBook> sorts;

	public SortGridAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setData(List<SortBook> sorts) {
		this.sorts = sorts;
		// Notifies here, so callers only need to pass the new list and no further call is needed.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list produces no cells.
		return sorts == null ? 0 : sorts.size();
	}

	@Override
	public Object getItem(int position) {
		return sorts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_grid_text, parent, false);
		}
		((TextView) convertView).setText(sorts.get(position).getName());
		return convertView;
	}
}
