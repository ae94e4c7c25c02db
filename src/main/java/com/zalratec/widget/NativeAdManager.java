/*
 * Loads Tencent native express ads and places them into a host list at spaced positions. loadAds
 * and loadAdsWithInterval go through requestAds, which picks a config entry and starts a
 * NativeExpressAD load. Its NativeExpressListener places the returned views through NativeAdHost
 * and clears loading when results or a no-ad report arrive. views and viewPositions record what
 * was loaded and placed, and nextPosition tells the listener where the next batch begins. clearAds
 * and destroyViews release the views.
 */
package com.zalratec.widget;

import android.app.Activity;
import android.view.View;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.norveza.cont2.R;
import com.utils.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import proto.ReaderConfig;

public class NativeAdManager {
    /**
     * Null until the first loadAdsWithInterval call; after that, it holds the millisecond time of
     * the last interval request.
     */
    Long lastLoadTime;
    List<NativeExpressADView> views;
    HashMap<NativeExpressADView, Integer> viewPositions;
    /**
     * Set by loadAds; cleared by requestAds when no request is sent, or by the listener when a
     * result arrives. While it is set, further loadAds calls are ignored.
     */
    boolean loading;
    /**
     * The host's data count after the last placed batch; the next batch starts here plus the
     * config's start offset.
     */
    int nextPosition;
    private boolean autoLoad;

    public NativeAdManager() {
        this.autoLoad = false;
        this.loading = false;
        this.viewPositions = new HashMap<>();
        this.views = new ArrayList<>();
        this.nextPosition = 0;
    }

    public NativeAdManager(boolean autoLoad) {
        this.autoLoad = false;
        this.loading = false;
        this.viewPositions = new HashMap<>();
        this.views = new ArrayList<>();
        this.nextPosition = 0;
        this.autoLoad = autoLoad;
    }

    /**
     * Hands the current list to a background destroyer and then replaces the list instead of
     * clearing it, so the destroyer keeps its own list while new ads go into the fresh one.
     */
    public void clearAds() {
        new AdViewDestroyer(this, views).start();
        this.views = new ArrayList<>();
        this.viewPositions.clear();
        this.nextPosition = 0;
    }

    public void addViewPosition(NativeExpressADView nativeExpressADView, int position) {
        this.viewPositions.put(nativeExpressADView, position);
    }

    /**
     * Maps types 1 to 5 onto config keys 12 to 16; any other type clears loading at once.
     */
    public void loadAds(Activity activity, int type, NativeAdHost host) {
        if (!this.loading) {
            this.loading = true;
            switch (type) {
                case 1:
                    requestAds(activity, 12, host, false);
                    return;
                case 2:
                    requestAds(activity, 13, host, false);
                    return;
                case 3:
                    requestAds(activity, 14, host, false);
                    return;
                case 4:
                    requestAds(activity, 15, host, false);
                    return;
                case 5:
                    requestAds(activity, 16, host, false);
                    return;
                default:
                    this.loading = false;
                    return;
            }
        }
    }

    /**
     * Unlike loadAds, this neither checks nor sets loading. The first call only records the time,
     * and requests ads if autoLoad is on. Later calls request again once 120000 ms (two minutes)
     * have passed, with reload true so the listener replaces ads already placed. For example,
     * calls at 0, 90 s and 130 s send a request at 130 s, plus one at 0 if autoLoad is on.
     */
    public void loadAdsWithInterval(Activity activity, int configKey, NativeAdHost host) {
        if (lastLoadTime == null) {
            lastLoadTime = System.currentTimeMillis();
            if (autoLoad) {
                requestAds(activity, configKey, host, false);
            }
        } else if (System.currentTimeMillis() - lastLoadTime >= 120000) {
            lastLoadTime = System.currentTimeMillis();
            requestAds(activity, configKey, host, true);
        }
    }

    /**
     * Walks the config entries in order and rolls a fresh 0 to 99 for each; the first entry whose
     * provider id is 2 and whose roll is below its pri is chosen. For example, pri 30 passes about
     * 30% of the time, and pri 100 or more always passes.
     */
    private void requestAds(Activity activity, int configKey, NativeAdHost host, boolean reload) {
        boolean loaded = false;
        ReaderConfig.AdDetail selected = null;
        ReaderConfig.AdDetail[] details = ConfigManager.getInstance().getAdConfig().get(configKey);
        if (details != null) {
            Random random = new Random();
            for (ReaderConfig.AdDetail detail : details) {
                if (random.nextInt(100) < detail.getPri() && detail.getProviderid() == 2) {
                    selected = detail;
                    break;
                }
            }
        }
        if (selected != null) {
            // A request is sent only when per and info are both positive; info is the ad count
            // passed to loadAD.
            if (selected.getPer() > 0 && selected.getInfo() > 0) {
                new NativeExpressAD(activity, new ADSize(-1, -2), activity.getString(R.string.tencent_appkey), selected.getAppplaceid(), new NativeExpressListener(this, host, reload, selected)).loadAD(selected.getInfo()); //load Ads
                loaded = true;
            }
        }
        // No listener callback will arrive when nothing was requested, so loading must be cleared
        // here.
        if (!loaded) {
            this.loading = false;
        }
    }

    /**
     * Destroys the views but keeps the list and the recorded positions, unlike clearAds.
     */
    public void destroyViews() {
        for (NativeExpressADView view : this.views) {
            view.destroy();
        }
    }

    /**
     * Positions given to the host are indices into its data, which are kept below getDataCount.
     */
    public interface NativeAdHost {
        void addADViewToPosition(int position, View view);

        void clearADView();

        int getDataCount();

        void notifyUpdate();

        void removeADView(int position, View view);
    }
}
