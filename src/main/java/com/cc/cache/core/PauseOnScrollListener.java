package com.cc.cache.core;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * 当滚动时候可以添加暂停显示的功能
 * 
 */
public class PauseOnScrollListener implements OnScrollListener {

	/**
	 * May be null; then scroll events only drive pause and resume.
	 */
	private final OnScrollListener	externalListener;
	private final boolean			pauseOnScroll;
	private final boolean			pauseOnFling;

	/**
	 * Constructor
	 * 
	 * @param pauseOnScroll
	 *            Whether {@link ImageLoader#pause() pause} ImageLoader during
	 *            touch scrolling
	 * @param pauseOnFling
	 *            Whether {@link ImageLoader#pause() pause} ImageLoader during
	 *            fling
	 */
	public PauseOnScrollListener(final boolean pauseOnScroll,
			final boolean pauseOnFling) {
		this(pauseOnScroll, pauseOnFling, null);
	}

	/**
	 * Constructor
	 * 
	 * @param pauseOnScroll
	 *            Whether {@link ImageLoader#pause() pause} ImageLoader during touch
	 *            scrolling
	 * @param pauseOnFling
	 *            Whether {@link ImageLoader#pause() pause} ImageLoader during fling
	 * @param customListener
	 *            Your custom {@link OnScrollListener} for {@link AbsListView}
	 *            which also will be get scroll events
	 */
	public PauseOnScrollListener(final boolean pauseOnScroll,
			final boolean pauseOnFling, final OnScrollListener customListener) {
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
		this.externalListener = customListener;
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		// Scroll positions do not affect pausing and are only forwarded.
		if (this.externalListener != null) {
			this.externalListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	/**
	 * Idle always resumes, whatever the flags, so a pause from either touch scrolling or fling
	 * ends when scrolling stops. The external listener is notified after the loader's state
	 * changes.
	 */
	@Override
	public void onScrollStateChanged(final AbsListView view,
			final int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			ImageLoader.getInstance().resume();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			if (this.pauseOnScroll) {
				ImageLoader.getInstance().pause();
			}
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			if (this.pauseOnFling) {
				ImageLoader.getInstance().pause();
			}
			break;
		}
		if (this.externalListener != null) {
			this.externalListener.onScrollStateChanged(view, scrollState);
		}
	}
}
