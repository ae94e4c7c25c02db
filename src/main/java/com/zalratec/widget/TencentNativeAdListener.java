/*
 * Places the first NativeExpressADView of a loaded batch in the container, replacing whatever
 * AdManager holds for the position, and empties the container when the ad is closed. Render and
 * other events are ignored. A no-ad result leaves the previous ad and the container as they were.
 */
package com.zalratec.widget;

import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

class TencentNativeAdListener implements NativeExpressAD.NativeExpressADListener {
    final AdManager owner;
    private final ViewGroup container;
    private final AdManager.AdCallback callback;
    private final int position;

    TencentNativeAdListener(AdManager owner, ViewGroup container, AdManager.AdCallback callback, int position) {
        this.owner = owner;
        this.container = container;
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onNoAD(AdError adError) {
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        if (list != null && list.size() != 0) {
            // adViews is keyed by position alone, so the destroyed entry may be a BaiduNative or
            // UnifiedBannerView left by another provider at the same position. A null or empty
            // list skips all of this.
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
            NativeExpressADView nativeExpressADView = list.get(0);
            // Only list.get(0) is kept; any further views in the list are neither added nor
            // stored.
            this.owner.adViews.put(this.position, nativeExpressADView);
            this.container.setClickable(true);
            this.container.setFocusable(true);
            this.container.addView(nativeExpressADView);
            nativeExpressADView.render();
            if (this.callback != null) {
                this.callback.onAdLoaded();
            }
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView view) {
    }

    @Override
    public void onRenderSuccess(NativeExpressADView view) {
    }

    @Override
    public void onADExposure(NativeExpressADView view) {
    }

    @Override
    public void onADClicked(NativeExpressADView view) {
    }

    /**
     * The callback fires even when the container was already empty. The closed view stays in
     * adViews until the next load at this position destroys it.
     */
    @Override
    public void onADClosed(NativeExpressADView view) {
        if (this.container.getChildCount() > 0) {
            this.container.removeAllViews();
            // The container is hidden only if it had children.
            this.container.setVisibility(View.GONE);
        }
        if (this.callback != null) {
            this.callback.onAdClosed();
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView view) {
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView view) {
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView view) {
    }
}
