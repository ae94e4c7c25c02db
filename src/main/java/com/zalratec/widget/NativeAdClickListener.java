/*
 * Forwards a click on the ad container to the NativeResponse's handleClick, passing the clicked
 * view; BaiduNativeAdListener installs it once the ad view is added.
 */
package com.zalratec.widget;

import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;

class NativeAdClickListener implements View.OnClickListener {
    final BaiduNativeAdListener adListener;
    private final NativeResponse response;

    NativeAdClickListener(BaiduNativeAdListener baiduNativeAdListener, NativeResponse nativeResponse) {
        this.adListener = baiduNativeAdListener;
        this.response = nativeResponse;
    }

    @Override
    public void onClick(View view) {
        this.response.handleClick(view);
    }
}
