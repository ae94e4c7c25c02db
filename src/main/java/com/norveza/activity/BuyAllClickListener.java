/*
 * Opens the buy dialog for the whole book when the cover page's buy-all button is pressed.
 */
package com.norveza.activity;

import android.view.View;

/** 封面页"购买全本"按钮 */
class BuyAllClickListener implements View.OnClickListener {
	final BookCoverActivity activity;

	BuyAllClickListener(BookCoverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		BookCoverActivity.showBuyDialog(activity);
	}
}
