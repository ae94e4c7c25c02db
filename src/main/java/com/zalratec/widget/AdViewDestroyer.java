/*
 * Destroys each native express ad view in the given list on a separate thread;
 * NativeAdManager.clearAds starts it and then swaps in a fresh list.
 */
package com.zalratec.widget;

import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

class AdViewDestroyer extends Thread {
    private final List<NativeExpressADView> views;
    final NativeAdManager owner;

    AdViewDestroyer(NativeAdManager owner, List<NativeExpressADView> views) {
        this.owner = owner;
        this.views = views;
    }

    @Override
    public void run() {
        for (NativeExpressADView view : this.views) {
            view.destroy();
        }
    }
}
