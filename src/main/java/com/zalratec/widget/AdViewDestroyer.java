package com.zalratec.widget;

import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

/**
 * Destroys a list of ad views off the caller's thread. The list must not change while this runs.
 */
class AdViewDestroyer extends Thread {
    private final List views;
    final NativeAdManager owner;

    AdViewDestroyer(NativeAdManager owner, List views) {
        this.owner = owner;
        this.views = views;
    }

    @Override
    public void run() {
        for (NativeExpressADView view : (List<NativeExpressADView>) this.views) {
            view.destroy();
        }
    }
}
