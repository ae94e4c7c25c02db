/*
 * A tag on the cover page opens the book list for that tag, passing its id and name.
 */
package com.norveza.activity;

import android.content.Intent;
import android.view.View;

/** 封面页标签：打开该标签的书籍列表 */
class TagClickListener implements View.OnClickListener {
	final BookCoverActivity activity;
	private final String tagId;
	private final String tagName;

	TagClickListener(BookCoverActivity activity, String tagId, String tagName) {
		this.activity = activity;
		this.tagId = tagId;
		this.tagName = tagName;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, LabelListActivity.class);
		intent.putExtra("keywordId", tagId);
		intent.putExtra("keywordName", tagName);
		// The list is started from the cover's parent activity, not from the cover itself.
		ActivityNavigator.startActivity(intent, activity.getParent());
	}
}
