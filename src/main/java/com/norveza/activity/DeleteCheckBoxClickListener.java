/*
 * Copies the checkbox state into the activity's checkedAll flag on every click; DeleteBooksTask
 * reads that flag to decide whether files go too.
 */
package com.norveza.activity;

import android.view.View;

/** "同时删除本地文件"复选框 */
class DeleteCheckBoxClickListener implements View.OnClickListener {
	final BookShelfActivity activity;

	DeleteCheckBoxClickListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.checkedAll = activity.selectCheckBox.isChecked();
	}
}
