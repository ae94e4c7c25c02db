/*
 * Decides when, and from which of two ad networks, an interstitial is loaded, shown and closed.
 * showAd is the entry point: it returns early on several conditions and on a 20-second throttle,
 * shows whichever preloaded ad is marked ready, and otherwise calls loadAd. loadAd picks a
 * provider by a random roll against each configured detail's priority. The shown flags record
 * which ad dismissAd must close. reloadAd restarts loading after a Baidu close, at most once per
 * 12 seconds, and release destroys both ad objects.
 */
package com.zalratec.widget;

import android.app.Activity;

import com.baidu.mobads.InterstitialAd;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.zalratec.activity.readview.BaseReadViewActivity;
import com.zalratec.setting.ReadSetting;
import com.norveza.cont2.R;
import com.utils.config.ConfigManager;

import java.util.Random;

import proto.ReaderConfig;

public class InterstitialAdManager {

    private UnifiedInterstitialAD tencentAd;

    /**
     * The ready flags are package-visible so that other code can mark an ad as loaded; inside this
     * class they are only ever cleared.
     */
    boolean tencentReady = false;
    InterstitialAd baiduAd;
    boolean baiduReady = false;

    private long lastShowTime = 0;
    private long lastCloseTime = 0;
    private boolean tencentShown = false;
    private boolean baiduShown = false;

    /**
     * Read once, when the manager is built, from the ad config entry stored under 5; when it is
     * null, loadAd does nothing.
     */
    ReaderConfig.AdDetail[] adDetails = ConfigManager.getInstance().getAdConfig().get(5);
    Random random = new Random();

    private void loadAd(final Activity activity) {
        if (adDetails != null) {
            for (final ReaderConfig.AdDetail detail : adDetails) {
                // Each detail gets its own roll in 0..99, so a detail with pri 30 passes 30% of
                // the time. The first passing detail with provider id 2 or 1 starts a load and
                // ends the loop. A passing detail with any other id does not stop the loop, and if
                // nothing passes, nothing loads.
                if (random.nextInt(100) < detail.getPri()) {
                    if (detail.getProviderid() == 2) {
                        // The Tencent ad object is built on first use only and reused for every
                        // later load.
                        if (tencentAd == null) {
                            tencentAd = new UnifiedInterstitialAD(activity, activity.getString(R.string.tencent_appkey), detail.getAppplaceid(), new TencentInterstitialCallback(this, activity));
                        }
                        tencentAd.loadAD();
                        break;
                    } else if (detail.getProviderid() == 1) {
                        if (baiduAd == null) {
                            // With no Baidu ad object yet, a BaiduInterstitialLoader is started.
                            // Otherwise the existing ad is reloaded.
                            BaiduInterstitialLoader loader = new BaiduInterstitialLoader(this, activity, detail);
                            loader.start();
                        } else {
                            baiduAd.loadAd();
                        }
                        break;
                    }
                }
            }
        }
    }

    // Shows a preloaded ad if one is ready, otherwise starts loading one
    public void showAd(final BaseReadViewActivity activity, boolean isActivityResume) {
        if (!isActivityResume) {
            return;
        }
        if (activity.isAdSuppressed()) {
            return;
        }
        if (ReadSetting.getInstance().isAdFree()) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // A call within 20 s of the last attempt returns at once: with attempts at t=0 s and t=15
        // s, the second is ignored, while one at t=25 s goes on. The timestamp is updated even
        // when the call only starts a load.
        if (currentTime - lastShowTime < 20 * 1000) return;
        lastShowTime = currentTime;
        // Tencent wins when both are ready. Both ready flags are cleared here, so a ready Baidu ad
        // is skipped and the next showAd falls through to loading.
        if (tencentReady) {
            if (tencentAd != null) {
                tencentAd.showAsPopupWindow();
                tencentShown = true;
            }
            tencentReady = false;
            baiduReady = false;
        } else if (baiduReady) {
            if (baiduAd != null) {
                baiduAd.showAd(activity);
                baiduShown = true;
            }
            baiduReady = false;
        } else {
            // Nothing is ready, so loading starts; the ad can only appear on a later showAd, once
            // a ready flag has been set.
            tencentShown = false;
            baiduShown = false;
            loadAd(activity);
        }
    }

    /**
     * Loads only when neither ad is ready, and at most once per 12 s: a call 5 s after the last
     * reload returns without loading, while one 13 s after it loads.
     */
    final void reloadAd(Activity activity) {
        tencentShown = false;
        baiduShown = false;
        if (!tencentReady && !baiduReady) {
            long now = System.currentTimeMillis();
            if (now - lastCloseTime < 12 * 1000) {
                return;
            } else {
                lastCloseTime =now;
            }
            loadAd(activity);
        }
    }

    /**
     * Tencent is closed but kept for reuse, while Baidu is destroyed and nulled and a new load is
     * requested, so loadAd starts a fresh loader. Returns true only when an ad object was there to
     * act on, and false when nothing was marked shown or the object is null.
     */
    public boolean dismissAd(Activity activity) {
        if (tencentShown) {
            tencentShown = false;
            baiduShown = false;
            if (tencentAd != null) {
                tencentAd.close();
                return true;
            }
        } else if (baiduShown) {
            baiduShown = false;
            if (baiduAd != null) {
                baiduAd.destroy();
                baiduAd = null;
                reloadAd(activity);
                return true;
            }
        }
        return false;
    }

    /**
     * Destroys and drops both ad objects, so a later loadAd builds new ones; the ready flags are
     * not touched here.
     */
    public void release() {
        tencentShown = false;
        baiduShown = false;
        if (tencentAd != null) {
            tencentAd.destroy();
            tencentAd = null;
        }
        if (baiduAd != null) {
            baiduAd.destroy();
            baiduAd = null;
        }
    }



}
