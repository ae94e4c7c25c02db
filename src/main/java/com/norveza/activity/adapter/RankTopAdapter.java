/*
 * Shows every ranking as a text cell using the labels list of the current RankListData.
 * setRankData replaces the whole data object. The count, the items and the cells all read that
 * object's labels list directly, so they stay in step with each other.
 */
package com.norveza.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.cont2.R;
import com.norveza.model.bean.RankInfo;
import com.norveza.model.bean.RankListData;

/**
 * 全部排行榜格子（排行名称）
 */
public class RankTopAdapter extends BaseAdapter {
	private final Activity activity;
	private RankListData rankData;

	public RankTopAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setRankData(RankListData rankData) {
		this.rankData = rankData;
	}

	@Override
	public int getCount() {
		// Zero cells if no data has been set or the data carries no labels.
		return rankData == null || rankData.getLabels() == null ? 0 : rankData.getLabels().size();
	}

	@Override
	public Object getItem(int position) {
		return rankData.getLabels().get(position);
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
		((TextView) convertView).setText(((RankInfo) getItem(position)).getName());
		return convertView;
	}
}
