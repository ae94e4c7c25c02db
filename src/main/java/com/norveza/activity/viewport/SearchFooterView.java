/*
 * A LinearLayout whose children come from the view_search_footer layout, inflated into it.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.norveza.cont2.R;

/**
 * 搜索页排行列表的底部：加载中（footer_show_dialog）或提示文字（footer_back / footer_content）
 */
public class SearchFooterView extends LinearLayout {

	public SearchFooterView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_search_footer, this);
	}
}
