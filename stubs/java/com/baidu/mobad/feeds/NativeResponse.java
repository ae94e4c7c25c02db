/*
 * Stand-in for the Baidu Mobads SDK: one loaded feed ad. The stand-in loader never has one.
 */
package com.baidu.mobad.feeds;

import android.content.Context;
import android.view.View;

import java.util.List;

public interface NativeResponse {
	boolean isAdAvailable(Context context);

	String getImageUrl();

	List<String> getMultiPicUrls();

	String getIconUrl();

	String getTitle();

	String getBaiduLogoUrl();

	String getAdLogoUrl();

	void recordImpression(View view);

	void handleClick(View view);
}
