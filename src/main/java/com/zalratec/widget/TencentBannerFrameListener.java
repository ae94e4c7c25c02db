/*
 * Reacts to Tencent unified banner events for a BannerFrameLayout, which keeps a pending
 * tencentBanner and a shown unifiedBanner. When an ad is received, the pending banner is shown and
 * promoted. When no ad arrives, the pending banner is destroyed. Exposure and dropping a pending
 * banner both set pendingShow, and a close hides a visible layout.
 */
package com.zalratec.widget;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.comm.util.AdError;

class TencentBannerFrameListener implements UnifiedBannerADListener {
    final BannerFrameLayout layout;

    TencentBannerFrameListener(BannerFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADCloseOverlay() {
    }

    @Override
    public void onADClosed() {
        // Only a visible layout is hidden, so repeated close callbacks have no further effect.
        if (this.layout.getVisibility() == View.VISIBLE) {
            this.layout.setAdVisibility(false);
        }
    }

    @Override
    public void onADExposure() {
        // pendingShow is set on exposure, not when the ad is received.
        this.layout.pendingShow = true;
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onADOpenOverlay() {
    }

    @Override
    public void onADReceive() {
        // The pending banner replaces all children at screen width and bannerHeight,
        // bottom-centred. destroyAds runs before unifiedBanner is reassigned.
        // tencentBanner is then cleared, so a repeated callback does nothing.
        if (this.layout.tencentBanner != null) {
            if (this.layout.getVisibility() == View.GONE) {
                this.layout.setAdVisibility(true);
            }
            if (this.layout.getChildCount() > 0) {
                this.layout.removeAllViews();
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.layout.screenWidth, this.layout.bannerHeight);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            this.layout.addView(this.layout.tencentBanner, params);
            this.layout.destroyAds();
            this.layout.unifiedBanner = this.layout.tencentBanner;
            this.layout.tencentBanner = null;
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        // The null check makes a second failure callback do nothing, and pendingShow is set only
        // when a pending banner was actually dropped.
        if (this.layout.tencentBanner != null) {
            this.layout.tencentBanner.destroy();
            this.layout.tencentBanner = null;
            this.layout.pendingShow = true;
        }
    }
}
