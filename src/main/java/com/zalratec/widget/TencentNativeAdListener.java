package com.zalratec.widget;

import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Shows the first returned express ad in the container and replaces the ad previously stored for
 * this position.
 */
class TencentNativeAdListener implements NativeExpressAD.NativeExpressADListener {
    final AdManager owner;
    private final ViewGroup container;
    private final AdManager.AdCallback callback;
    private final int position;

    TencentNativeAdListener(AdManager adManager, ViewGroup viewGroup, AdManager.AdCallback adCallback, int i) {
        this.owner = adManager;
        this.container = viewGroup;
        this.callback = adCallback;
        this.position = i;
    }

    @Override
    public void onNoAD(AdError AdError) {
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // An empty result changes nothing, so the previous ad stays on screen.
        if (list != null && list.size() != 0) {
            Object obj = this.owner.adViews.get(this.position);
            // The old ad is destroyed before the new one is stored, so each position holds one
            // live express ad.
            if (obj != null) {
                this.owner.destroyAd(obj);
            }
            if (this.container.getChildCount() > 0) {
                this.container.removeAllViews();
            }
            if (this.container.getVisibility() != View.VISIBLE) {
                this.container.setVisibility(View.VISIBLE);
            }
            NativeExpressADView nativeExpressADView = list.get(0);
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
    public void onRenderFail(NativeExpressADView NativeExpressADView) {
    }

    @Override
    public void onRenderSuccess(NativeExpressADView NativeExpressADView) {
    }

    @Override
    public void onADExposure(NativeExpressADView NativeExpressADView) {
    }

    @Override
    public void onADClicked(NativeExpressADView NativeExpressADView) {
    }

    @Override
    public void onADClosed(NativeExpressADView NativeExpressADView) {
        if (this.container.getChildCount() > 0) {
            this.container.removeAllViews();
            // The container is hidden only if it had children.
            this.container.setVisibility(View.GONE);
        }
        // The callback runs even when the container was already empty.
        if (this.callback != null) {
            this.callback.onAdClosed();
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView NativeExpressADView) {
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView NativeExpressADView) {
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView NativeExpressADView) {
    }
}
