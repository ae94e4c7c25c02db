/*
 * Slides the web title bar in or out in ten steps of 20 ms on a background thread.
 */
package com.norveza.activity;

import android.widget.RelativeLayout;

/**
 * 网页标题栏的收起/展开动画：逐步改变上边距，结束后切换显示状态
 */
class TitleBarAnimator extends Thread {
	private final WebKitActivity activity;
	private final RelativeLayout.LayoutParams params;
	private final int height;

	TitleBarAnimator(WebKitActivity activity, RelativeLayout.LayoutParams params, int height) {
		this.activity = activity;
		this.params = params;
		this.height = height;
	}

	@Override
	public void run() {
		// The direction is read once at the start: a shown bar hides and a hidden bar shows.
		final boolean hide = activity.titleBarShown;
		for (int i = 1; i <= 10; i++) {
			// For height 100, hiding gives margins -10 through -100 and showing gives -90 through
			// 0; each step's value is fixed before it is posted to the UI thread.
			final int margin = -height * (hide ? i : 10 - i) / 10;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					params.topMargin = margin;
					activity.titleBar.setLayoutParams(params);
				}
			});
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the steps early, but the shown flag still flips and the
				// animating state is still reset.
				break;
			}
		}
		activity.titleBarShown = !hide;
		WebKitActivity.resetAnimating(activity);
	}
}
