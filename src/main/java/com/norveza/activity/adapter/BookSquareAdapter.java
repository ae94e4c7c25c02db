/*
 * Supplies the four book-store pages to a ViewPager, building each fragment lazily and caching it
 * by position. refreshFragment first pauses the gallery on the position-0 page whenever another
 * page is selected. It then calls CommonUtils.prepareRefresh on the owning activity and triggers
 * loadData on the selected page. The pager passed in is shared: the first page's fragment receives
 * it, and getCurrentPosition reads its current item.
 */
package com.norveza.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.norveza.activity.FragmentActivityBase;
import com.norveza.activity.Fragments.FragmentBase;
import com.norveza.activity.Fragments.LimitFreeFragment;
import com.norveza.activity.Fragments.ManFragment;
import com.norveza.activity.Fragments.RecommendFragment;
import com.norveza.activity.Fragments.WomanFragment;
import com.norveza.common.utils.CommonUtils;

/**
 * 书城的Adapter
 * 
 */
public class BookSquareAdapter extends FragmentPagerAdapter {
	/**
	 * Owning activity, passed to CommonUtils.prepareRefresh before each reload.
	 */
	private FragmentActivityBase activity;
	private SparseArray<Fragment> fragments = null;
	/**
	 * May be null. getCurrentPosition then reports page 0.
	 */
	private ViewPager viewPager;

	public BookSquareAdapter(FragmentManager fm, FragmentActivityBase activity,
			ViewPager viewPager) {
		super(fm);
		this.activity = activity;
		fragments = new SparseArray<Fragment>();
		this.viewPager = viewPager;
	}

	/**
	 * Position 0 receives the pager in its constructor. Positions outside 0 to 3 yield null.
	 */
	private Fragment createFragment(int position) {
		FragmentBase fragmentBase = null;
		switch (position) {
		case 0:
			fragmentBase = new RecommendFragment(viewPager);
			break;
		case 1:
			fragmentBase = new ManFragment();
			break;
		case 2:
			fragmentBase = new WomanFragment();
			break;
		case 3:
			fragmentBase = new LimitFreeFragment();
			break;
		default:
			break;
		}
		return fragmentBase;
	}

	/**
	 * Falls back to 0 when no pager was supplied.
	 */
	public final int getCurrentPosition() {
		int position = 0;
		if (viewPager != null) {
			position = viewPager.getCurrentItem();
		}
		return position;
	}

	/**
	 * 如果不是当前推荐页面，暂停掉推荐页面的自动走动效果
	 * 
	 * @param currentPosition
	 *            当前选择的页面坐标
	 */
	public final void refreshRecommendFragment(int currentPosition) {
		// For example, selecting page 2 pauses page 0's gallery, while selecting page 0 leaves it
		// running. The pause is skipped if page 0 has never been instantiated.
		if (currentPosition != 0 && fragments != null) {
			Fragment fragment = fragments.get(0);
			if (fragment != null && fragment instanceof RecommendFragment) {
				((RecommendFragment) fragment).pauseGallery();
			}
		}
	}

	public final void refreshFragment(int currentPosition) {
		Fragment fragment = fragments.get(currentPosition);
		// The pause runs before the type check below, so it happens even when the selected page
		// has no cached fragment.
		refreshRecommendFragment(currentPosition);
		switch (currentPosition) {
		case 0:
			if (fragment != null && fragment instanceof RecommendFragment) {
				// prepareRefresh is called only when a matching fragment exists, so a missing page
				// neither prepares nor loads.
				CommonUtils.prepareRefresh(activity);
				((RecommendFragment) fragment).loadData();
			}
			break;
		case 1:
			if (fragment != null && fragment instanceof ManFragment) {
				CommonUtils.prepareRefresh(activity);
				((ManFragment) fragment).loadData();
			}
			break;
		case 2:
			if (fragment != null && fragment instanceof WomanFragment) {
				CommonUtils.prepareRefresh(activity);
				((WomanFragment) fragment).loadData();
			}
			break;
		case 3:
			if (fragment != null && fragment instanceof LimitFreeFragment) {
				CommonUtils.prepareRefresh(activity);
				((LimitFreeFragment) fragment).loadData();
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
		// Creates a fragment only when the position has no cached entry.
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
			// Any exception from the superclass is swallowed, and a newly created fragment is used
			// instead.
			item = (Fragment) super.instantiateItem(container, position);
		} catch (Exception e) {
		}
		if (item == null) {
			item = createFragment(position);
		}
		// Replaces the cached entry with the instance the pager actually shows, so refreshFragment
		// and refreshRecommendFragment act on it.
		fragments.put(position, item);
		return item;
	}
}
