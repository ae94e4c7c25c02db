/*
 * Tracks the manager's unified interstitial ad: receiving an ad sets tencentReady, and closing it
 * passes the stored activity to the manager's reloadAd.
 */
package com.zalratec.widget;

import android.app.Activity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

class TencentInterstitialCallback implements UnifiedInterstitialADListener {
    final InterstitialAdManager manager;
    private final Activity activity;

    TencentInterstitialCallback(InterstitialAdManager interstitialAdManager, Activity activity) {
        this.manager = interstitialAdManager;
        this.activity = activity;
    }

    @Override
    public void onADReceive() {
        this.manager.tencentReady = true;
    }

    /**
     * A no-ad result is ignored, so tencentReady keeps its previous value; opening, exposure,
     * clicks and leaving the app are ignored as well.
     */
    @Override
    public void onNoAD(AdError adError) {
    }

    @Override
    public void onADOpened() {
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onADClosed() {
        this.manager.reloadAd(this.activity);
    }
}
