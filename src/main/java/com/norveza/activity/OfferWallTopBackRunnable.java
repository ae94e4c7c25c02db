/*
 * Finishes OfferWallTopActivity through ActivityNavigator when run, so the close can be posted
 * with a delay.
 */
package com.norveza.activity;

/**
 * 应用推荐页延时返回
 */
class OfferWallTopBackRunnable implements Runnable {
	private final OfferWallTopActivity activity;

	OfferWallTopBackRunnable(OfferWallTopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ActivityNavigator.finishActivity(activity);
	}
}
