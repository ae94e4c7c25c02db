/*
 * Serves four search pages to a ViewPager. Each page's fragment is created lazily by position and
 * cached in a SparseArray, so refreshFragment can reach the live instance and call its loadData.
 * instantiateItem records whichever fragment the FragmentManager hands back, so the cache tracks
 * the instances actually on screen rather than only those built by getItem.
 */
package com.norveza.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.norveza.activity.Fragments.BookSearchAllFragment;
import com.norveza.activity.Fragments.BookSearchManFragment;
import com.norveza.activity.Fragments.BookSearchRankFragment;
import com.norveza.activity.Fragments.BookSearchWomanFragment;
import com.norveza.activity.Fragments.FragmentBase;

public class BookSearchParentAdapter extends FragmentPagerAdapter {
	/**
	 * Cache of page fragments keyed by pager position. Both getItem and instantiateItem write to
	 * it, and refreshFragment reads it.
	 */
	private SparseArray<Fragment> fragments = null;

	public BookSearchParentAdapter(FragmentManager fm) {
		super(fm);
		fragments = new SparseArray<Fragment>();
	}

	/**
	 * Maps positions 0 to 3 onto the four page types. Any other position yields null.
	 */
	private static Fragment createFragment(int position) {
		FragmentBase fragmentBase = null;
		switch (position) {
		case 0:
			fragmentBase = new BookSearchRankFragment();
			break;
		case 1:
			fragmentBase = new BookSearchManFragment();
			break;
		case 2:
			fragmentBase = new BookSearchWomanFragment();
			break;
		case 3:
			fragmentBase = new BookSearchAllFragment();
			break;
		default:
			break;
		}
		return fragmentBase;
	}

	/**
	 * Reloads the page at the given position. Nothing happens if that page has not been
	 * instantiated yet or the cached object is not the expected type.
	 */
	public final void refreshFragment(int currentPosition) {
		Fragment fragment = fragments.get(currentPosition);
		switch (currentPosition) {
		case 0:
			if (fragment != null && fragment instanceof BookSearchRankFragment) {
				((BookSearchRankFragment) fragment).loadData();
			}
			break;
		case 1:
			if (fragment != null && fragment instanceof BookSearchManFragment) {
				((BookSearchManFragment) fragment).loadData();
			}
			break;
		case 2:
			if (fragment != null
					&& fragment instanceof BookSearchWomanFragment) {
				((BookSearchWomanFragment) fragment).loadData();
			}
			break;
		case 3:
			if (fragment != null && fragment instanceof BookSearchAllFragment) {
				((BookSearchAllFragment) fragment).loadData();
			}
			break;
		default:
			break;
		}
	}


	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public Fragment getItem(int position) {
		// Builds a fragment only on the first request for a position. Later calls return the same
		// instance.
		if (fragments.get(position) == null)
			fragments.put(position, createFragment(position));
		return fragments.get(position);
	}
	
    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment item = null;
		// If the superclass call throws, the exception is dropped and a fresh fragment from
		// createFragment is used instead.
		try {
			item = (Fragment) super.instantiateItem(container, position);
		} catch (Exception e) {
		}
		if (item == null) {
			item = createFragment(position);
		}
		// Overwrites any entry left by getItem, so the cache holds the instance the pager really
		// uses, for example one restored by the FragmentManager after a configuration change.
		fragments.put(position, item);
		return item;
	}
}
