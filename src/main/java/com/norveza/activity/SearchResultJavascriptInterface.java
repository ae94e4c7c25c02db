/*
 * Lets the result page's JavaScript open native screens, either a book's details by id or a URL in
 * the app's web view, and records an analytics event after each.
 */
package com.norveza.activity;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.umeng.analytics.MobclickAgent;

public class SearchResultJavascriptInterface {

	final BookSearchResultActivity resultActivity;
	private Context context;

	public SearchResultJavascriptInterface(BookSearchResultActivity activity,
			Context context) {
		resultActivity = activity;
		this.context = context;

	}

	@JavascriptInterface
	public void openAppBookCover(String bookId) {
		BookDetailsActivity.launch(resultActivity, bookId);
		// The event is logged after the launch, using the context given at construction.
		MobclickAgent.onEvent(context, "28");
	}

	@JavascriptInterface
	public void openUrlByAppWebkit(String url) {
		WebKitActivity.openSourcePage(resultActivity, url);
		MobclickAgent.onEvent(context, "26");
	}
}
