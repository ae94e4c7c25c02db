/*
 * Hands a tap on the home screen's search button to MainActivityGroup.launch, with the home
 * activity as the starting context.
 */
package com.zalratec.activity;

import android.view.View;

import com.norveza.activity.MainActivityGroup;

/** The search button opens the book store, where its search is. */
class SearchClickListener implements View.OnClickListener {
	final MainActivity activity;

	SearchClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		MainActivityGroup.launch(activity);
	}
}
