/*
 * Closes the login history popup when the user touches outside it.
 */
package com.norveza.activity;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * 登录历史下拉框外的点击关闭下拉框；点在下拉图标上时，图标的这次点击不再重新打开它。
 */
class PopupTouchInterceptor implements View.OnTouchListener {
	private final LoginActivity activity;

	PopupTouchInterceptor(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_OUTSIDE is delivered only for touches outside the popup window.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			Rect rect = new Rect();
			activity.pullDownIcon.getGlobalVisibleRect(rect);
			// A touch on the pull-down icon suppresses the icon's next click, which would
			// otherwise reopen the popup just closed.
			if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
				LoginActivity.suppressNextPullDown(activity);
			}
			activity.historyPopup.dismiss();
			// The outside touch is consumed; all other events pass on with false.
			return true;
		}
		return false;
	}
}
