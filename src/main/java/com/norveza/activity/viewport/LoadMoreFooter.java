/*
 * Builds a footer row with a small spinner and a hint text. A tap while idle switches to the
 * loading state and calls the listener. The owner must then call stopLoading or showLoadFailed,
 * because only those clear the loading flag that blocks further taps.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表底部的"加载更多": a tap asks the listener for the next page and shows the spinner until
 * the page has arrived (stopLoading) or failed (showLoadFailed).
 */
public class LoadMoreFooter extends LinearLayout implements View.OnClickListener {

	/** 请求下一页 */
	public interface onLoadMoreListener {
		void onLoadMore();
	}

	private final onLoadMoreListener listener;
	private final ProgressBar progressBar;
	private final TextView hintText;
	/**
	 * Set only by showLoading and cleared by stopLoading and showLoadFailed; while true, taps are
	 * ignored.
	 */
	private boolean loading;

	public LoadMoreFooter(Context context, onLoadMoreListener listener) {
		super(context);
		this.listener = listener;
		setGravity(Gravity.CENTER);
		// 12dp converted to pixels, e.g. 36 at density 3.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		hintText = new TextView(context);
		hintText.setPadding(padding, 0, 0, 0);
		addView(progressBar);
		addView(hintText);
		setOnClickListener(this);
		// Starts idle, with the spinner hidden and the tap hint shown.
		stopLoading();
	}

	@Override
	public void onClick(View v) {
		if (!loading) {
			// Switched to loading before the listener runs, so a second tap during the request is
			// ignored.
			showLoading();
			listener.onLoadMore();
		}
	}

	public void showLoading() {
		loading = true;
		progressBar.setVisibility(View.VISIBLE);
		hintText.setText("正在加载...");
	}

	public void stopLoading() {
		loading = false;
		progressBar.setVisibility(View.GONE);
		hintText.setText("点击加载更多");
	}

	public void showLoadFailed() {
		loading = false;
		progressBar.setVisibility(View.GONE);
		hintText.setText("加载失败，点击重试");
	}
}
