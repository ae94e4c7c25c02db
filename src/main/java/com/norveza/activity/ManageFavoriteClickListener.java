/*
 * Closes the full-favorites dialog, then opens MyFavoritActivity. It starts the new page through
 * the cover activity's parent instead of the cover activity itself.
 */
package com.norveza.activity;

import android.content.DialogInterface;
import android.content.Intent;

/** 收藏已满对话框的"管理收藏"：打开我的收藏 */
class ManageFavoriteClickListener implements DialogInterface.OnClickListener {
	final BookCoverActivity activity;

	ManageFavoriteClickListener(BookCoverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		ActivityNavigator.startActivity(new Intent(activity, MyFavoritActivity.class),
				activity.getParent());
	}
}
