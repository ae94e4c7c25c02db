/*
 * Reacts to events from the InterstitialAd that BaiduInterstitialLoader builds. Readiness sets the
 * manager's baiduReady flag, and dismissal hands the stored activity to the manager's reloadAd.
 */
package com.zalratec.widget;

import android.app.Activity;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;

class BaiduInterstitialCallback implements InterstitialAdListener {
    final BaiduInterstitialLoader loader;
    private final Activity activity;

    BaiduInterstitialCallback(BaiduInterstitialLoader baiduInterstitialLoader, Activity activity) {
        this.loader = baiduInterstitialLoader;
        this.activity = activity;
    }

    @Override
    public void onAdReady() {
        this.loader.manager.baiduReady = true;
    }

    @Override
    public void onAdPresent() {
    }

    @Override
    public void onAdClick(InterstitialAd interstitialAd) {
    }

    @Override
    public void onAdDismissed() {
        this.loader.manager.reloadAd(this.activity);
    }

    /**
     * Failure, presentation and clicks are ignored, so baiduReady keeps its previous value after a
     * failed load.
     */
    @Override
    public void onAdFailed(String reason) {
    }
}
