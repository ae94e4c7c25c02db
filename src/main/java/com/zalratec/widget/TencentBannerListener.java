/*
 * Shows a Tencent unified banner inside a caller's container for one position of
 * AdManager.adViews. The banner itself is read from adViews when events arrive, while previousAd
 * is the entry that held that position before this request. When an ad is received, the new banner
 * replaces the old one and the old one is destroyed. When no ad arrives, the new banner is
 * destroyed and previousAd is put back. On close, the container is emptied and hidden.
 */
package com.zalratec.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.norveza.common.utils.CommonUtils;

class TencentBannerListener implements UnifiedBannerADListener {
    private final ViewGroup container;
    private final AdManager.AdCallback callback;
    private final int position;
    /**
     * May be null; it is compared with the current entry using equals to tell whether a new banner
     * has been stored.
     */
    private final Object previousAd;
    final AdManager owner;

    TencentBannerListener(AdManager owner, ViewGroup container, AdManager.AdCallback callback, int position, Object previousAd) {
        this.owner = owner;
        this.container = container;
        this.callback = callback;
        this.position = position;
        this.previousAd = previousAd;
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADCloseOverlay() {
    }

    @Override
    public void onADClosed() {
        // The container is hidden only if it had children; a close on an empty container only
        // notifies the callback.
        if (this.container.getChildCount() > 0) {
            this.container.removeAllViews();
            this.container.setVisibility(View.GONE);
        }
        if (this.callback != null) {
            this.callback.onAdClosed();
        }
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onADOpenOverlay() {
    }

    @Override
    public void onADReceive() {
        Object banner = this.owner.adViews.get(this.position);
        // Does nothing when the position is empty or still holds previousAd, so no new banner
        // means no change to the container.
        if (banner != null && !banner.equals(this.previousAd)) {
            if (this.previousAd != null) {
                this.owner.destroyAd(this.previousAd);
            }
            if (this.container.getChildCount() > 0) {
                this.container.removeAllViews();
            }
            if (this.container.getVisibility() != View.VISIBLE) {
                this.container.setVisibility(View.VISIBLE);
            }
            this.container.setClickable(true);
            this.container.setFocusable(true);
            // Banner height is width / 6.4, so a 1080 px wide screen gives 169 px.
            int screenWidth = CommonUtils.getScreenWidth();
            // The banner is added only to a RelativeLayout, LinearLayout or FrameLayout; for any
            // other container type no view is added.
            if (this.container instanceof RelativeLayout) {
                // In a RelativeLayout the banner is centred horizontally only, while the other two
                // layouts also pin it to the bottom.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, Math.round(screenWidth / 6.4f));
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                this.container.addView((UnifiedBannerView) banner, params);
            } else if (this.container instanceof LinearLayout) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, Math.round(screenWidth / 6.4f));
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                this.container.addView((UnifiedBannerView) banner, params);
            } else if (this.container instanceof FrameLayout) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, Math.round(screenWidth / 6.4f));
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                this.container.addView((UnifiedBannerView) banner, params);
            }
            if (this.callback != null) {
                this.callback.onAdLoaded();
            }
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        Object banner = this.owner.adViews.get(this.position);
        // The stored banner is destroyed only if it differs from previousAd, so the earlier ad is
        // kept.
        if (banner != null && !banner.equals(this.previousAd)) {
            this.owner.destroyAd(banner);
        }
        // Puts previousAd back into its position after a failed load.
        if (this.previousAd != null) {
            this.owner.adViews.put(this.position, previousAd);
        }
    }
}
