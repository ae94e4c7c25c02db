/*
 * Creates the interstitial ad in run, stores it in the manager's baiduAd field and starts loading
 * it with a BaiduInterstitialCallback attached.
 */
package com.zalratec.widget;

import android.app.Activity;

import com.baidu.mobads.InterstitialAd;

import proto.ReaderConfig;

class BaiduInterstitialLoader extends Thread {
    final InterstitialAdManager manager;
    private final Activity activity;
    private final ReaderConfig.AdDetail detail;

    BaiduInterstitialLoader(InterstitialAdManager interstitialAdManager, Activity activity, ReaderConfig.AdDetail adDetail) {
        this.manager = interstitialAdManager;
        this.activity = activity;
        this.detail = adDetail;
    }

    @Override
    public void run() {
        // baiduAd is assigned before loadAd, so it already refers to this ad when the callback
        // reports it ready.
        this.manager.baiduAd = new InterstitialAd(this.activity, this.detail.getAppplaceid());
        this.manager.baiduAd.setListener(new BaiduInterstitialCallback(this, this.activity));
        this.manager.baiduAd.loadAd();
    }
}
