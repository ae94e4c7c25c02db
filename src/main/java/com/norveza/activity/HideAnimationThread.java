/*
 * Runs off the UI thread and posts ten margin steps, 20 ms apart, to the UI thread. It then flips
 * the activity's enabled flag and resets its animating state.
 */
package com.norveza.activity;

import android.widget.RelativeLayout;

/**
 * 搜索区的收起/展开动画：逐步改变上边距，结束后切换显示状态
 */
class HideAnimationThread extends Thread {
	private final BookSearchParentActivity activity;
	private final RelativeLayout.LayoutParams params;
	private final int height;

	HideAnimationThread(BookSearchParentActivity activity, RelativeLayout.LayoutParams params, int height) {
		this.activity = activity;
		this.params = params;
		this.height = height;
	}

	@Override
	public void run() {
		// Read once, so the direction is fixed for the whole run: true moves toward -height, false
		// moves back to 0.
		final boolean hide = activity.isEnabled();
		for (int i = 1; i <= 10; i++) {
			// Example with height 200: collapsing gives -20, -40 … -200, and expanding gives -180,
			// -160 … 0.
			final int margin = -height * (hide ? i : 10 - i) / 10;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					params.topMargin = margin;
					activity.searchContentView.setLayoutParams(params);
				}
			});
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the steps early, but enabled is still flipped and animating
				// still reset.
				break;
			}
		}
		activity.enabled = !hide;
		BookSearchParentActivity.resetAnimating(activity);
	}
}
