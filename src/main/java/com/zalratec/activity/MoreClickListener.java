/*
 * Forwards a click to MainActivity.showMoreMenu, whichever view was clicked.
 */
package com.zalratec.activity;

import android.view.View;

class MoreClickListener implements View.OnClickListener {
	final MainActivity activity;

	MoreClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.showMoreMenu();
	}
}
