/*
 * Runs on the main looper and turns message codes from the cover page's background work into view
 * changes. Every favourite case (4, 5, 6) ends the pending request through onFavoriteRequestDone
 * before it shows a notice.
 */
package com.norveza.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.norveza.cont2.R;

/**
 * 书籍封面页的消息：0初始化，1填入书籍信息，2加载失败，3按钮状态，4错误提示，5服务器提示（收藏成功），
 * 6收藏失败。
 */
class BookCoverHandler extends Handler {
	final BookCoverActivity activity;

	BookCoverHandler(BookCoverActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	private void showErrorView() {
		// Hides the content and loading views, so only the error view of the three stays visible.
		activity.scrollView.setVisibility(View.GONE);
		activity.findViewById(R.id.include_loading).setVisibility(View.GONE);
		activity.errorView.setVisibility(View.VISIBLE);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.initViews();
			break;
		case 1:
			activity.fillBookInfo();
			break;
		case 2:
			showErrorView();
			break;
		case 3:
			// arg1 carries the state and obj its payload, as filled by senders such as
			// BuyBookRunnable.
			BookCoverActivity.handleState(activity, msg.arg1, msg.obj);
			break;
		case 4:
			// Code "202" means the favourites are full; a cover that never loaded shows the error view.
			BookCoverActivity.onFavoriteRequestDone(activity);
			if (activity.error != null && "202".equals(activity.error.getCode())) {
				BookCoverActivity.showFavoriteFullDialog(activity);
			} else {
				// The text is read from the message Bundle under "message".
				activity.showToast(msg.getData().getString("message"));
			}
			if (activity.bookCover == null) {
				showErrorView();
			}
			break;
		case 5:
			// Only a successful add or remove answers with a notice, so the two buttons swap.
			boolean added = activity.addFavoriteButton.getVisibility() == View.VISIBLE;
			// E.g. if the add button was visible before a success, the book was just added, so the
			// remove button now shows instead.
			activity.addFavoriteButton.setVisibility(added ? View.GONE : View.VISIBLE);
			activity.removeFavoriteButton.setVisibility(added ? View.VISIBLE : View.GONE);
			BookCoverActivity.onFavoriteRequestDone(activity);
			activity.showToast(msg.getData().getString("message"));
			break;
		case 6:
			BookCoverActivity.onFavoriteRequestDone(activity);
			// A failed favourite request shows the generic network error text instead of a server
			// message.
			activity.showToast(activity.getString(R.string.net_error_text));
			break;
		default:
			break;
		}
	}
}
