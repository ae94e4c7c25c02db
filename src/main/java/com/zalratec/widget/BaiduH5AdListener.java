/*
 * Places a Baidu native H5 ad view into a container once its data has loaded. Only onAdDataLoaded
 * acts. It destroys whatever AdManager.adViews held at this listener's position, empties and shows
 * the container, adds the new view, and then reports to the callback.
 */
package com.zalratec.widget;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.BaiduNativeH5AdView;

class BaiduH5AdListener implements BaiduNativeH5AdView.BaiduNativeH5EventListner {
    private final ViewGroup container;
    private final BaiduNativeH5AdView adView;
    private final AdManager.AdCallback callback;
    private final int position;
    final AdManager owner;

    BaiduH5AdListener(AdManager owner, int position, ViewGroup container, BaiduNativeH5AdView adView, AdManager.AdCallback callback) {
        this.owner = owner;
        this.position = position;
        this.container = container;
        this.adView = adView;
        this.callback = callback;
    }

    @Override
    public void onAdClick() {
    }

    @Override
    public void onAdFail(String reason) {
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdDataLoaded() {
        // The entry is looked up when the data loads, not at construction, so it is whatever the
        // owner has stored for this position at that moment.
        Object previousAd = this.owner.adViews.get(this.position);
        if (previousAd != null) {
            this.owner.destroyAd(previousAd);
        }
        if (this.container.getChildCount() > 0) {
            this.container.removeAllViews();
        }
        if (this.container.getVisibility() != View.VISIBLE) {
            this.container.setVisibility(View.VISIBLE);
        }
        this.container.setClickable(true);
        this.container.setFocusable(true);
        this.container.addView(this.adView);
        // The callback may be null; in that case the load is simply not reported.
        if (this.callback != null) {
            this.callback.onAdLoaded();
        }
    }
}
