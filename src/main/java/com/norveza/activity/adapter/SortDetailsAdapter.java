/*
 * Supplies three category-detail pages to a ViewPager. Every fragment it creates carries the
 * category id in its arguments under the key FragMentCid. Fragments are built lazily by position
 * and cached in a SparseArray that instantiateItem keeps aligned with the FragmentManager's
 * instances. refreshFragment calls CommonUtils.prepareRefresh on the activity and then loadData on
 * the selected page.
 */
package com.norveza.activity.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.norveza.activity.FragmentActivityBase;
import com.norveza.activity.Fragments.SortDetailsEndFragment;
import com.norveza.activity.Fragments.SortDetailsHotFrament;
import com.norveza.activity.Fragments.SortDetailsNewFragment;
import com.norveza.common.utils.CommonUtils;

/**
 * 书籍分类的Adapter
 * 
 */
public class SortDetailsAdapter extends FragmentPagerAdapter {
	private FragmentActivityBase activity;
	private SparseArray<Fragment> fragments = null;

	/**
	 * Category id given at construction. It is copied into the arguments of each fragment this
	 * adapter creates.
	 */
	private String cid = "";

	public SortDetailsAdapter(FragmentManager fm,
			FragmentActivityBase activity, String cid) {
		super(fm);
		this.activity = activity;
		fragments = new SparseArray<Fragment>();
		this.cid = cid;
	}

	/**
	 * Positions 0, 1 and 2 map to the three pages. Anything else returns null without arguments.
	 */
	private Fragment createFragment(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new SortDetailsHotFrament();
			break;
		case 1:
			fragment = new SortDetailsEndFragment();
			break;
		case 2:
			fragment = new SortDetailsNewFragment();
			break;
		default:
			break;
		}
		// Guards the null result for out-of-range positions.
		if (fragment != null) {
			Bundle bundle = new Bundle();
			// The arguments are set on a freshly created fragment, before the pager attaches it.
			bundle.putCharSequence("FragMentCid", cid);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	
	/**
	 * Both prepareRefresh and loadData run only when the cached fragment at this position exists
	 * and has the expected type.
	 */
	public final void refreshFragment(int currentPosition) {
		Fragment fragment = fragments.get(currentPosition);
		switch (currentPosition) {
		case 0:
			if (fragment != null && fragment instanceof SortDetailsHotFrament) {
				CommonUtils.prepareRefresh(activity);
				((SortDetailsHotFrament)fragment).loadData();
			}
			break;
		case 1:
			if (fragment != null && fragment instanceof SortDetailsEndFragment) {
				CommonUtils.prepareRefresh(activity);
				((SortDetailsEndFragment)fragment).loadData();
			}
			break;
		case 2:
			if (fragment != null && fragment instanceof SortDetailsNewFragment) {
				CommonUtils.prepareRefresh(activity);
				((SortDetailsNewFragment)fragment).loadData();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Fragment getItem(int position) {
		// Reuses the cached fragment once one exists for the position.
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
			// Exceptions from the superclass are discarded, and a new fragment with the category
			// arguments is built instead.
			item = (Fragment) super.instantiateItem(container, position);
		} catch (Exception e) {
		}
		if (item == null) {
			item = createFragment(position);
		}
		// Makes the cache refer to the instance the pager actually uses.
		fragments.put(position, item);
		return item;
	}
}
