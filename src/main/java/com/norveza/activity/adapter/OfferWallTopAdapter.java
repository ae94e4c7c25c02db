/*
 * Supplies two task pages to a ViewPager, creating each fragment lazily and caching it by position
 * in a SparseArray. instantiateItem keeps that cache pointed at the fragment the FragmentManager
 * actually uses. refreshFragment relies on the cache to call loadData on the selected page.
 */
package com.norveza.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.norveza.activity.Fragments.FragmentBase;
import com.norveza.activity.Fragments.OfferWallGoodGameFragment;
import com.norveza.activity.Fragments.OfferWallHotAppFragment;

/**
 * 任务的Adapter
 * 
 */
public class OfferWallTopAdapter extends FragmentPagerAdapter {
	/**
	 * Position-to-fragment cache, written by getItem and instantiateItem.
	 */
	private SparseArray<Fragment> fragments = null;

	public OfferWallTopAdapter(FragmentManager fm) {
		super(fm);
		fragments = new SparseArray<Fragment>();
	}

	/**
	 * Only positions 0 and 1 map to a fragment. Any other value returns null.
	 */
	private static Fragment createFragment(int position) {
		FragmentBase fragmentBase = null;
		switch (position) {
		case 0:
			fragmentBase = new OfferWallHotAppFragment();
			break;
		case 1:
			fragmentBase = new OfferWallGoodGameFragment();
			break;
		default:
			break;
		}
		return fragmentBase;
	}

	/**
	 * Does nothing if the page at this position is not cached or has an unexpected type.
	 */
	public final void refreshFragment(int currentPosition) {
		Fragment fragment = fragments.get(currentPosition);
		switch (currentPosition) {
		case 0:
			if (fragment != null && fragment instanceof OfferWallHotAppFragment) {
				((OfferWallHotAppFragment) fragment).loadData();
			}
			break;
		case 1:
			if (fragment != null && fragment instanceof OfferWallGoodGameFragment) {
				((OfferWallGoodGameFragment) fragment).loadData();
			}
			break;
		default:
			break;
		}
	}


	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Fragment getItem(int position) {
		// First request for a position builds the fragment. Later requests reuse it.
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
		try {
			// A failure in the superclass is ignored, and a new fragment is created in its place.
			item = (Fragment) super.instantiateItem(container, position);
		} catch (Exception e) {
		}
		if (item == null) {
			item = createFragment(position);
		}
		// Keeps the cache in step with the instance the pager displays, including one the
		// FragmentManager restored.
		fragments.put(position, item);
		return item;
	}
}
