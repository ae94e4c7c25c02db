/*
 * Closes the dialog, sends the removal request for the book, then drops the item from the
 * adapter's list and redraws.
 */
package com.norveza.activity;

import android.content.DialogInterface;

import com.norveza.controller.FavoriteAction;
import com.norveza.model.bean.FavoritItem;

/**
 * 确认删除一本收藏：发送删除请求，并把它移出列表与收藏数
 */
class DeleteFavoriteListener implements DialogInterface.OnClickListener {
	private final MyFavoritActivity activity;
	private final FavoritItem item;
	private final int position;

	DeleteFavoriteListener(MyFavoritActivity activity, FavoritItem item, int position) {
		this.activity = activity;
		this.item = item;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The request is sent with 0 as its first argument, and the local list is updated without
		// waiting for any response.
		activity.requestController.request(0, item.getBookId(), FavoriteAction.remove);
		// Removal goes by the position captured when the dialog was built, so the list must not
		// have changed since then.
		activity.favoritAdapter.getBooks().remove(position);
		activity.showFavorites();
	}
}
