/*
 * Shows a drop-down list under a search box that merges stored history with suggested keywords.
 * show rebuilds the shared keywords list, which backs the ArrayAdapter, and then notifies the
 * adapter. Tapping an item dismisses the popup and passes the keyword to whichever of the two
 * search activities built the popup.
 */
package com.norveza.activity.viewport;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norveza.activity.BookSearchParentActivity;
import com.norveza.activity.BookSearchResultActivity;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.SearchHistoryDao;
import com.norveza.logic.bean.SearchKeywordItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索框下的搜索历史和联想词弹窗，点选一项即搜索该词
 */
public class SearchHistoryPopup implements AdapterView.OnItemClickListener {
	private final Activity activity;
	/**
	 * Backing list of the adapter; a row position in the list view is also an index into this
	 * list.
	 */
	private final List<String> keywords = new ArrayList<String>();
	private final ArrayAdapter<String> adapter;
	private final PopupWindow popup;

	public SearchHistoryPopup(Activity activity) {
		this.activity = activity;
		adapter = new ArrayAdapter<String>(activity, R.layout.item_notice_title, keywords);
		ListView listView = (ListView) View.inflate(activity, R.layout.view_search_history, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		popup = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 在anchor下方列出含keyword的搜索历史，再列出联想词；都没有时关闭弹窗
	 */
	public void show(Activity from, String keyword, View anchor, List<SearchKeywordItem> items) {
		keywords.clear();
		// History goes in first, and suggestions already present are skipped; e.g. history [a, ab]
		// with suggestions [ab, abc] gives [a, ab, abc].
		keywords.addAll(SearchHistoryDao.getInstance().findKeywords(keyword));
		if (items != null) {
			for (SearchKeywordItem item : items) {
				if (!keywords.contains(item.getKeyword())) {
					keywords.add(item.getKeyword());
				}
			}
		}
		adapter.notifyDataSetChanged();
		// Dismissed instead of shown when nothing matched or when the calling activity is
		// finishing, so no popup appears over a closing screen.
		if (keywords.isEmpty() || from.isFinishing()) {
			dismiss();
		} else if (!popup.isShowing()) {
			popup.showAsDropDown(anchor);
		}
	}

	public void dismiss() {
		if (popup.isShowing()) {
			popup.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Read before dismiss; the list keeps its contents until the next show.
		String keyword = keywords.get(position);
		dismiss();
		// For any other activity type the tap only closes the popup.
		if (activity instanceof BookSearchParentActivity) {
			((BookSearchParentActivity) activity).search(keyword);
		} else if (activity instanceof BookSearchResultActivity) {
			((BookSearchResultActivity) activity).searchFor(keyword);
		}
	}
}
