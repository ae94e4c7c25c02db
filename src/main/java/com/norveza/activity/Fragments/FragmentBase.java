/*
 * Base for these fragments: an empty loadData hook that subclasses override, and each resume and
 * pause reported to PageTracker.
 */
package com.norveza.activity.Fragments;

import android.support.v4.app.Fragment;

import com.norveza.statistics.PageTracker;

public abstract class FragmentBase extends Fragment {

	public void loadData() {

	}

	@Override
	public void onResume() {
		super.onResume();

		PageTracker.onFragmentResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		PageTracker.onFragmentPause(this);
	}
}
