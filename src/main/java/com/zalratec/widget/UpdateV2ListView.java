/*
 * A ListView whose footer loads more items when the user scrolls to the end, or on a tap in manual
 * mode. The list is its own scroll listener: onScroll records whether the last row is visible, and
 * onScrollStateChanged calls triggerLoad when scrolling stops there in auto mode. triggerLoad
 * shows the spinning footer and calls OnRefreshListener.onRefresh. The caller hides the footer
 * with resetFooter or hideFooter when loading ends. An outside scroll listener is kept separately
 * and still receives events.
 */
package com.zalratec.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.cont2.R;
import com.utils.DensityUtils;

public class UpdateV2ListView extends ListView implements AbsListView.OnScrollListener {
   /**
    * True while the last adapter row, footer included, is on screen; onScroll sets it.
    */
   private boolean atBottom;
   /**
    * Allows loading on scroll-to-end. setAutoAndRefresh(true) and startLoading set it, and nothing
    * here clears it.
    */
   private boolean autoRefresh;
   FrameLayout footerView;
   Context context;
   private int iconSize = DensityUtils.dpToPx(15.0F);
   ImageView loadingIcon;
   TextView loadingText;
   int padding = DensityUtils.dpToPx(10.0F);
   private OnRefreshListener refreshListener;
   private OnScrollListener scrollListener;
   private Animation rotateAnimation;

   public UpdateV2ListView(final Context context) {
      super(context);
      this.setupViews(context);
   }

   public UpdateV2ListView(final Context context, final AttributeSet attrs) {
      super(context, attrs);
      this.setupViews(context);
   }

   private void setupViews(final Context context) {
      // super is called because this class overrides setOnScrollListener to store the caller's
      // listener; calling it keeps the list itself as the real listener.
      super.setOnScrollListener(this);
      this.context = context;
      this.rotateAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.rotate);
      this.rotateAnimation.setInterpolator(new LinearInterpolator());
      this.loadingIcon = new ImageView(context);
      this.loadingIcon.setBackgroundResource(R.drawable.ic_pull_refresh_gray);
      this.loadingText = new TextView(context);
      this.loadingText.setText(context.getString(R.string.label_source_loading));
      this.loadingText.setTextColor(ContextCompat.getColor(context, R.color.text_dark));
      // The pixel value from getDimension is used without further scaling.
      this.loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.micro_text_size));
      this.loadingText.setPadding(this.padding, this.padding, this.padding, this.padding);
      final LinearLayout loadingLayout = new LinearLayout(context);
      loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
      loadingLayout.setGravity(Gravity.CENTER);
      loadingLayout.addView(this.loadingIcon, new ViewGroup.LayoutParams(this.iconSize, this.iconSize));

      loadingLayout.addView(this.loadingText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

      this.footerView = new FrameLayout(context);
      // The footer starts hidden but is added now, so that setAdapter wraps the adapter in a
      // HeaderViewListAdapter, which getWrappedAdapter relies on.
      this.footerView.setVisibility(View.GONE);
      this.footerView.addView(loadingLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams
            .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      this.addFooterView(this.footerView);
   }

   /**
    * true turns on auto mode and loads at once. false leaves autoRefresh as it was and turns the
    * footer into a visible load-more label with a LoadingClickListener.
    */
   public void setAutoAndRefresh(final boolean auto) {
      if (auto) {
         this.autoRefresh = true;
         this.triggerLoad();
      } else {
         this.footerView.setVisibility(View.VISIBLE);
         this.loadingIcon.setVisibility(View.GONE);
         this.loadingText.setText(this.context.getString(R.string.label_source_load_more));
         this.loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.small_text_size));
         // Uses iconSize (15 dp) in place of padding (10 dp) around the load-more label.
         this.loadingText.setPadding(this.iconSize, this.iconSize, this.iconSize, this.iconSize);
         this.footerView.setOnClickListener(new LoadingClickListener(this));
      }
   }

   /**
    * Shows the spinner and turns on auto loading without calling onRefresh.
    */
   public void startLoading() {
      this.autoRefresh = true;
      this.footerView.setVisibility(View.VISIBLE);
      this.loadingIcon.startAnimation(this.rotateAnimation);
   }

   public FrameLayout getMoreView() {
      return this.footerView;
   }

   public ListAdapter getWrappedAdapter() {
      // Call only after setAdapter; the footer added in setupViews makes the stored adapter a
      // HeaderViewListAdapter.
      return ((HeaderViewListAdapter) super.getAdapter()).getWrappedAdapter();
   }

   @Override
   public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final
   int totalItemCount) {
      // Example: first visible 10, 5 visible and 15 total means the last row is showing.
      if (firstVisibleItem + visibleItemCount == totalItemCount) {
         this.atBottom = true;
      } else {
         this.atBottom = false;
      }

      if (this.scrollListener != null) {
         this.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
      }
   }

   @Override
   public void onScrollStateChanged(final AbsListView view, final int scrollState) {
      // Only an idle state at the bottom in auto mode loads, and that event is not passed on; the
      // outside listener gets every other state change.
      if (this.atBottom && scrollState == OnScrollListener.SCROLL_STATE_IDLE && this.autoRefresh) {
         this.triggerLoad();
      } else if (this.scrollListener != null) {
         this.scrollListener.onScrollStateChanged(view, scrollState);
      }
   }

   private void triggerLoad() {
      // With no refresh listener, the footer is left as it is.
      if (this.refreshListener != null) {
         this.footerView.setVisibility(View.VISIBLE);
         this.loadingIcon.startAnimation(this.rotateAnimation);
         this.refreshListener.onRefresh();
      }
   }

   /**
    * Also clears atBottom, so the next idle event does not reload until onScroll sees the end
    * again; hideFooter keeps it.
    */
   public void resetFooter() {
      this.footerView.setVisibility(View.GONE);
      this.loadingIcon.clearAnimation();
      this.atBottom = false;
   }

   public void hideFooter() {
      this.footerView.setVisibility(View.GONE);
      this.loadingIcon.clearAnimation();
   }

   public void setOnRefreshListener(final OnRefreshListener refreshListener) {
      this.refreshListener = refreshListener;
   }

   @Override
   public void setOnScrollListener(final OnScrollListener listener) {
      // Stores the caller's listener instead of replacing the list's own, and that listener
      // receives the forwarded events.
      this.scrollListener = listener;
   }

   public interface OnRefreshListener {
      void onRefresh();
   }
}
