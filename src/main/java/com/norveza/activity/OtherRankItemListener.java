/*
 * Turns a tap on a ranking grid cell into opening that ranking's details, reading the RankInfo the
 * grid holds at the tapped position.
 */
package com.norveza.activity;

import android.view.View;
import android.widget.AdapterView;

import com.norveza.model.bean.RankInfo;

/**
 * 全部排行格子的点击：打开排行详情
 */
class OtherRankItemListener implements AdapterView.OnItemClickListener {
	private final RankActivity activity;

	OtherRankItemListener(RankActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast needs the grid's adapter to hold RankInfo items; any other type fails here with
		// ClassCastException.
		RankActivity.openRankDetails(activity, (RankInfo) parent.getItemAtPosition(position));
	}
}
