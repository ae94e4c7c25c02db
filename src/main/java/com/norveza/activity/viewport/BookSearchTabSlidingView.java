/*
 * A tab header of four text labels kept in step with a ViewPager. The constructor inflates the
 * labels and takes their titles from one styled string split on "_". Clicking a label moves the
 * pager; the pager's callbacks move the indicator with the swipe, recolour the labels and ask a
 * BookSearchParentAdapter to refresh the selected page. setViewPager must be called before clicks
 * or page callbacks have any effect.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.activity.BookSearchParentActivity;
import com.norveza.activity.adapter.BookSearchParentAdapter;
import com.norveza.common.PageIndicator;
import com.norveza.common.utils.CommonUtils;
import com.norveza.cont2.R;

/**
 * 排行榜顶部View
 *
 */
public class BookSearchTabSlidingView extends RelativeLayout implements View.OnClickListener,
    PageIndicator
{

  private ViewPager viewPager;
  private PagerAdapter adapter;

  private TabSelectionListener tabListener;
  /**
   * Null until assigned; moveIndicator and selectTab check for null, so moving it does nothing
   * before then.
   */
  View indicator;

  /**
   * Set to 32 dp in the constructor; half of it is added to every indicator position.
   */
  int indicatorWidth;
  int currentTab;

  TextView hotListText;
  private TextView manText;
  private TextView womanText;
  private TextView allText;

  View titleView;

  public BookSearchTabSlidingView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    titleView = LayoutInflater.from(context).inflate(R.layout.search_view_slidingview_title, this,
        false);

    hotListText = (TextView) titleView.findViewById(R.id.sliding_tvhotlist);
    manText = (TextView) titleView.findViewById(R.id.sliding_tvman);
    womanText = (TextView) titleView.findViewById(R.id.sliding_tvwoman);
    allText = (TextView) titleView.findViewById(R.id.sliding_tvall);
    hotListText.setOnClickListener(this);
    manText.setOnClickListener(this);
    womanText.setOnClickListener(this);
    allText.setOnClickListener(this);

    // Attribute index 0 must hold at least four names separated by "_", such as "A_B_C_D", or
    // split indexing throws.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.groove);
    String s = a.getString(0);
    a.recycle();
    String[] split = s.split("_");
    hotListText.setText(split[0]);
    manText.setText(split[1]);
    womanText.setText(split[2]);
    allText.setText(split[3]);

    addView(titleView);

    // indicator is always null at this point, so the pre-draw listener is always registered with a
    // 1.5 dp height and 1 dp offset.
    if (indicator == null)
    {
      indicatorWidth = CommonUtils.dip2px(getContext(), 32.0f);
      final int indicatorHeight = CommonUtils.dip2px(getContext(), 1.5f);
      final int offset = CommonUtils.dip2px(getContext(), 1.0f);
      ViewTreeObserver o = getViewTreeObserver();
      o.addOnPreDrawListener(new TabPreDrawListener(this, indicatorHeight, offset));
    }
  }

  final void moveIndicator(int end)
  {
    if (indicator != null)
    {
      final RelativeLayout.LayoutParams p = (LayoutParams) indicator.getLayoutParams();
      // Left margin is half the indicator width plus the offset; with a 96 px indicator and an
      // offset of 270 it is 318.
      p.leftMargin = indicatorWidth / 2 + end;
      indicator.setLayoutParams(p);
    }
  }

  private void updateTabColors(int position)
  {
    // Colours change only when the host is a BookSearchParentActivity. All four labels are reset
    // first and then one is highlighted, so a position outside 0–3 leaves none highlighted.
    if (getContext() instanceof BookSearchParentActivity)
    {
      hotListText.setTextColor(getResources().getColor(
          R.color.booksearch_tabslidingview_top_title_up));
      manText.setTextColor(getResources().getColor(R.color.booksearch_tabslidingview_top_title_up));
      womanText.setTextColor(getResources().getColor(R.color.booksearch_tabslidingview_top_title_up));
      allText.setTextColor(getResources().getColor(R.color.booksearch_tabslidingview_top_title_up));
      switch (position)
      {
        case 0:
          hotListText.setTextColor(getResources().getColor(
              R.color.booksearch_tabslidingview_top_title_press));
          break;
        case 1:
          manText.setTextColor(getResources().getColor(
              R.color.booksearch_tabslidingview_top_title_press));
          break;

        case 2:
          womanText.setTextColor(getResources().getColor(
              R.color.booksearch_tabslidingview_top_title_press));
          break;
        case 3:
          allText.setTextColor(getResources().getColor(
              R.color.booksearch_tabslidingview_top_title_press));
          break;

      }
    }
  }

  public final void selectTab(final int position)
  {
    updateTabColors(position);
    currentTab = position;
    if (indicator != null)
    {
      // Assumes equal-width tabs: the offset is the tab index times the first label's width.
      moveIndicator(currentTab * hotListText.getWidth());
    }
  }

  /**
   * 设置指定tab的点击监听
   * @param pageIndex 哪个tab，0对应热榜，1对应男生，2对应女生，3对应全部
   */
  public final void setTabClickListener(int pageIndex, OnClickListener listener)
  {
    // Replaces this view as the tab's click handler, so that tab no longer switches pager pages;
    // indexes outside 0–3 are ignored.
    switch (pageIndex)
    {
      case 0:
        hotListText.setOnClickListener(listener);
        break;
      case 1:
        manText.setOnClickListener(listener);
        break;
      case 2:
        womanText.setOnClickListener(listener);
        break;
      case 3:
        allText.setOnClickListener(listener);
        break;
    }
  }

  public final void setViewPager(ViewPager view)
  {
    // Passing the same pager does nothing; otherwise the previous pager's listener is removed
    // first.
    if (viewPager == view)
    {
      return;
    }
    if (viewPager != null)
    {
      viewPager.setOnPageChangeListener(null);
    }

    // The new pager must be non-null and have an adapter, or this throws before the pager is
    // stored.
    adapter = view.getAdapter();
    if (adapter == null)
    {
      throw new IllegalStateException("ViewPager does not have adapter instance.");
    }

    viewPager = view;
    viewPager.setOnPageChangeListener(this);
    invalidate();
  }

  @Override
  public void onClick(View v)
  {
    if (viewPager != null)
    {
      switch (v.getId())
      {
        case R.id.sliding_tvhotlist:
          viewPager.setCurrentItem(0, true);
          break;
        case R.id.sliding_tvman:
          viewPager.setCurrentItem(1, true);
          break;
        case R.id.sliding_tvwoman:
          viewPager.setCurrentItem(2, true);
          break;
        case R.id.sliding_tvall:
          viewPager.setCurrentItem(3, true);
          break;
        default:
          break;
      }
    }

  }

  @Override
  public void onPageScrollStateChanged(int state)
  {

  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
    final int section = hotListText.getWidth();
    // The indicator follows the swipe at (position + fraction) × tab width. For example, width
    // 270, position 1 and offset 0.5 give 405 px; the move is posted to run later on the UI
    // thread.
    post(new TabScrollRunnable(this, (int) (section * positionOffset + position * section)));
  }

  @Override
  public void onPageSelected(int position)
  {
    // Recolours the tabs and, when the adapter is a BookSearchParentAdapter, refreshes the
    // fragment at that position.
    updateTabColors(position);
    if (adapter != null && adapter instanceof BookSearchParentAdapter)
    {
      ((BookSearchParentAdapter) adapter).refreshFragment(position);
    }

  }

}
