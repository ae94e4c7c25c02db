/*
 * FragmentPagerAdapter calls getItem only when a page is first needed. Each call maps the tab's
 * string resource id to a new fragment, so the tab order comes entirely from
 * MainActivity.tabTitles.
 */
package com.zalratec.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.activity.Fragments.RecommendFragment;
import com.norveza.cont2.R;
import com.zalratec.widget.ErrorView;

/**
 * The home tabs' pages in MainActivity.tabTitles order: the shelf, the store (the book square's
 * featured page); the tags and web tabs have no page in this program and show the empty view.
 */
class PagerAdapterImpl extends FragmentPagerAdapter {
	final MainActivity activity;

	PagerAdapterImpl(MainActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return MainActivity.tabTitles.length;
	}

	@Override
	public Fragment getItem(int position) {
		// Switching on the title id rather than the position lets tabTitles reorder the tabs
		// without changing this code; any other id gets EmptyPage.
		switch (MainActivity.tabTitles[position]) {
		case R.string.main_tab_bookshelf_name:
			return new BookShelfFragment();
		case R.string.main_tab_bookstore:
			// RecommendFragment receives the activity's ViewPager, found by R.id.viewPager, which
			// must already be in the layout.
			return new RecommendFragment((ViewPager) activity.findViewById(R.id.viewPager));
		default:
			return new EmptyPage();
		}
	}

	/** A tab without a page: this version's plain error view, with nothing to go back to. */
	public static class EmptyPage extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ErrorView view = new ErrorView(getActivity());
			view.setBackButtonVisibility(false);
			return view;
		}
	}
}
