/*
 * Opens a category's details when its grid cell is tapped, using the SortBook the adapter holds at
 * that position.
 */
package com.norveza.activity;

import android.view.View;
import android.widget.AdapterView;

import com.norveza.model.bean.SortBook;

/**
 * 分类格子的点击：打开分类详情
 */
class SecondGridClickListener implements AdapterView.OnItemClickListener {
	private final SortActivity activity;

	SecondGridClickListener(SortActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast needs the adapter to hold SortBook items; any other type would throw here.
		SortActivity.openSortDetails(activity, (SortBook) parent.getItemAtPosition(position));
	}
}
