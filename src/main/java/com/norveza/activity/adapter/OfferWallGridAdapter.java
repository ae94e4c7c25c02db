/*
 * Fills the icon grid at the top of the app-recommendation list, with each cell showing an item's
 * icon and name. setData only replaces the list it reads from. Cells change once the caller calls
 * notifyDataSetChanged, and getView then reads the item at that position. Icons are loaded through
 * the shared ImageManager instance into the recycled cell's ImageView.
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
import com.norveza.model.bean.OfferWallItem;

import java.util.List;

/**
 * 应用推荐列表头部的图标宫格
 */
public class OfferWallGridAdapter extends BaseAdapter {
	private final Context context;
	private List<OfferWallItem> items;

	public OfferWallGridAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<OfferWallItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// Before the first setData the grid is empty instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cell layout is inflated only when there is no recycled cell; a recycled cell is
		// refilled below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_offerwall_grid, parent, false);
		}
		OfferWallItem item = items.get(position);
		ImageManager.getInstance().displayImage(item.getIconUrl(),
				(ImageView) convertView.findViewById(R.id.itemlayout_offerwall_grid_iv), "default");
		((TextView) convertView.findViewById(R.id.itemlayout_offerwall_grid_tv)).setText(item.getName());
		return convertView;
	}
}
