/*
 * Chooses and loads one ad per position id from the remote configuration, and keeps the latest ad
 * object for each position so that it can later be replaced or destroyed. loadAdSlot maps a slot
 * to two position ids, loadAdIfDue throttles each id, and loadAdFromConfig walks the configured
 * entries and starts the first provider request whose roll passes. The listener classes receive
 * the results and share adViews with this class: they read the previous ad for a position, dispose
 * of it through destroyAd and put the new one in its place.
 */
package com.zalratec.widget;

import android.app.Activity;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.BaiduNativeAdPlacement;
import com.baidu.mobads.BaiduNativeH5AdView;
import com.baidu.mobads.BaiduNativeH5AdViewManager;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.norveza.common.utils.CommonUtils;
import com.norveza.cont2.R;
import com.utils.DensityUtils;
import com.utils.config.ConfigManager;

import java.util.Random;

import proto.ReaderConfig;

// 普通广告加载器
public class AdManager {
    /**
     * Keyed by position id alone, so the entry for one id may be a BaiduNative, UnifiedBannerView
     * or NativeExpressADView, whichever provider loaded there last.
     */
    SparseArray<Object> adViews = new SparseArray<>();
    /**
     * Last load time in milliseconds per position id, created only by the boolean constructor;
     * loadAdIfDue and loadAdSlot dereference it, so they need an instance built that way.
     */
    private SparseArray<Long> lastLoadTimes = null;
    private boolean autoRefresh = false;

    public AdManager() {
    }

    public AdManager(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
        this.lastLoadTimes = new SparseArray<>();
    }

    public boolean isAutoRefresh() {
        return this.autoRefresh;
    }

    /**
     * Slots 0 to 3 map to the position id pairs 17/18, 19/20, 21/22 and 23/24; the first id fills
     * adContainer and the second fills adContainer2. Any other slot does nothing, and each id is
     * throttled on its own.
     */
    public void loadAdSlot(int slotIndex, Activity activity, ViewGroup adContainer, AdCallback adCallback, ViewGroup adContainer2, AdCallback adCallback2) {
        switch (slotIndex) {
            case 0:
                loadAdIfDue(activity, 17, adContainer, adCallback);
                loadAdIfDue(activity, 18, adContainer2, adCallback2);
                return;
            case 1:
                loadAdIfDue(activity, 19, adContainer, adCallback);
                loadAdIfDue(activity, 20, adContainer2, adCallback2);
                return;
            case 2:
                loadAdIfDue(activity, 21, adContainer, adCallback);
                loadAdIfDue(activity, 22, adContainer2, adCallback2);
                return;
            case 3:
                loadAdIfDue(activity, 23, adContainer, adCallback);
                loadAdIfDue(activity, 24, adContainer2, adCallback2);
                return;
            default:
                return;
        }
    }

    /**
     * The timestamp is written before the load starts, so a failed request still blocks that id
     * for the full window. Example with autoRefresh false: a call at t=0 stores 0 and returns; a
     * call at t=60000 falls inside the window and returns; a call at t=130000 stores 130000 and
     * loads.
     */
    public void loadAdIfDue(Activity activity, int positionId, ViewGroup adContainer, AdCallback adCallback) {
        Long lastLoadTime = lastLoadTimes.get(positionId);
        if (lastLoadTime == null) {
            lastLoadTimes.put(positionId, System.currentTimeMillis());
            if (!this.autoRefresh) {
                return;
            }
        } else if (System.currentTimeMillis() - lastLoadTime < 120000L) {
            // 同一广告位两分钟内不重复加载
            return;
        } else {
            lastLoadTimes.put(positionId, System.currentTimeMillis());
        }
        loadAdFromConfig(activity, positionId, adContainer, adCallback);
    }

    public void loadAdFromConfig(Activity activity, int positionId, ViewGroup adContainer, AdCallback adCallback) {
        ReaderConfig.AdDetail[] adDetails = ConfigManager.getInstance().getAdConfig().get(positionId);
        if (adDetails != null) {
            // A null array means nothing is configured for this id. Otherwise a fresh roll from 0
            // to 99 is drawn for each entry in array order, so getPri acts as a percentage: pri 30
            // passes on rolls 0 to 29, pri 100 or more always passes, and pri 0 or less never
            // does.
            Random random = new Random();
            for (ReaderConfig.AdDetail adDetail : adDetails) {
                if (random.nextInt(100) < adDetail.getPri()) {
                    // Only the first entry whose roll passes and whose provider id is 2, 1, 4 or 5
                    // starts a request. A passing entry with any other provider id falls through
                    // to the next entry.
                    if (adDetail.getProviderid() == 2) {
                        // The previous ad for this id stays in adViews here;
                        // TencentNativeAdListener destroys and replaces it once views arrive.
                        new NativeExpressAD(activity, new ADSize(-1, -2), activity.getString(R.string.tencent_appkey), adDetail.getAppplaceid(), new TencentNativeAdListener(this, adContainer, adCallback, positionId)).loadAD(1);
                        return;
                    } else if (adDetail.getProviderid() == 1) {
                        // The old ad is captured before the new BaiduNative takes its slot, so
                        // BaiduNativeAdListener can destroy it on success or put it back on
                        // failure.
                        Object previousAd = this.adViews.get(positionId);
                        BaiduNative baiduNative = new BaiduNative(activity, adDetail.getAppplaceid(), new BaiduNativeAdListener(this, positionId, previousAd, activity, adContainer, adDetail, adCallback));
                        this.adViews.put(positionId, baiduNative);
                        baiduNative.makeRequest(new RequestParameters.Builder().downloadAppConfirmPolicy(1).build());
                        return;
                    } else if (adDetail.getProviderid() == 4) {
                        BaiduNativeAdPlacement baiduNativeAdPlacement = new BaiduNativeAdPlacement();
                        baiduNativeAdPlacement.setApId(adDetail.getAppplaceid());
                        BaiduNativeH5AdView baiduNativeH5AdView = BaiduNativeH5AdViewManager.getInstance().getBaiduNativeH5AdView(activity, baiduNativeAdPlacement, R.drawable.not);
                        baiduNativeH5AdView.setEventListener(new BaiduH5AdListener(this, positionId, adContainer, baiduNativeH5AdView, adCallback));
                        // Example: on a 1080 px screen, with dpToPx(30) returning 90, adWidth is
                        // 990. Info 0 gives a height of 141 (990 / 7, truncated), and any other
                        // info gives 396.
                        int adWidth = CommonUtils.getScreenWidth() - DensityUtils.dpToPx(30.0f);
                        int adHeight = adDetail.getInfo() == 0 ? (int) (adWidth / 7.0f) : (int) (adWidth * 2 / 5.0f);
                        // Layout params must match the container type. Each centres the ad
                        // horizontally.
                        if (adContainer instanceof RelativeLayout) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            baiduNativeH5AdView.setLayoutParams(layoutParams);
                        } else if (adContainer instanceof LinearLayout) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(adWidth, adHeight);
                            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                            baiduNativeH5AdView.setLayoutParams(layoutParams);
                        } else if (adContainer instanceof FrameLayout) {
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(adWidth, adHeight);
                            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                            baiduNativeH5AdView.setLayoutParams(layoutParams);
                        }
                        // If the container is none of the three layout types, no layout params are
                        // set here. This view is never stored in adViews, so destroyAll and
                        // destroyAd do not reach it.
                        baiduNativeH5AdView.makeRequest(new RequestParameters.Builder().setWidth(adWidth).setHeight(adHeight).build());
                        baiduNativeH5AdView.recordImpression();
                        return;
                    } else if (adDetail.getProviderid() == 5) {
                        Object previousAd = this.adViews.get(positionId);
                        UnifiedBannerView unifiedBannerView = new UnifiedBannerView(activity, activity.getString(R.string.tencent_appkey), adDetail.getAppplaceid(), new TencentBannerListener(this, adContainer, adCallback, positionId, previousAd));
                        this.adViews.put(positionId, unifiedBannerView);
                        unifiedBannerView.loadAD();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Destroys each stored ad but leaves its entry in adViews, so a later destroyAll reaches the
     * same objects again.
     */
    public void destroyAll() {
        for (int i = 0; i < this.adViews.size(); i++) {
            destroyAd(this.adViews.valueAt(i));
        }
    }

    /**
     * Objects of other types, and null, match no branch and are left alone. The method is
     * package-private, which lets the listener classes dispose of ads they replace.
     */
    final void destroyAd(Object ad) {
        if (ad instanceof NativeExpressADView) {
            ((NativeExpressADView) ad).destroy();
        } else if (ad instanceof BaiduNative) {
            ((BaiduNative) ad).destroy();
        } else if (ad instanceof UnifiedBannerView) {
            ((UnifiedBannerView) ad).destroy();
        }
    }

    /**
     * BaiduNativeAdListener and TencentNativeAdListener check for a null callback before calling
     * either method.
     */
    public interface AdCallback {
        void onAdClosed();

        void onAdLoaded();
    }
}
