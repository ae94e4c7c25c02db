/*
 * Hosts one banner ad sized to a fixed ratio of the screen width, and reports its shown height to
 * a BannerListener through the static adHeight. Setting the listener sizes the layout and triggers
 * a one-time load. That load checks the network, then picks a provider from the ad config by a
 * random draw against each entry's priority. setAdVisibility keeps adHeight and visibility in step
 * and notifies the listener. Each window focus gain re-posts a refresh task ten minutes ahead, and
 * release cancels it and destroys banners.
 */
package com.zalratec.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.zalratec.setting.ReadSetting;
import com.zalratec.utils.ScreenUtils;
import com.norveza.cont2.R;
import com.utils.NetworkUtils;
import com.utils.config.ConfigManager;

import java.util.Random;

import proto.ReaderConfig;

public class BannerFrameLayout extends FrameLayout {
    /**
     * Static, so every instance shares it; initView and release reset it to 0, and setAdVisibility
     * sets it to bannerHeight or 0 before notifying the listener.
     */
    public static int adHeight = 0;
    public interface BannerListener{
        void onAdStateChanged();
        boolean canLoadAd();
    }
    UnifiedBannerView unifiedBanner;
    UnifiedBannerView tencentBanner;

    AdView baiduBanner;
    AdView baiduAdView;

    int screenWidth = 0;
    int bannerHeight = 0;

    private boolean adsInitialized = false;
    boolean pendingShow = false;
    private boolean netAvailable = false;
    BannerListener listener = null;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable refreshRunnable = new BannerRefreshTask(this);

    public BannerFrameLayout(Context context) {
        super(context);
        initView();
    }

    public BannerFrameLayout(Context context,  AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 获得焦点时，若pendingShow为true则按网络状态隐藏或重新加载广告，并安排定时刷新
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Cleared first so repeated focus changes leave at most one pending refresh, and losing
        // focus cancels it without re-posting.
        handler.removeCallbacks(refreshRunnable);

        if(hasWindowFocus) {
            // Acts only while pendingShow is true; loadAdFromConfig clears it, so a load already
            // started is not repeated here.
            if (pendingShow) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    netAvailable = false;
                    if (getVisibility() == VISIBLE) {
                        setAdVisibility(false);
                    }
                } else {
                    netAvailable = true;
                    if (getVisibility() == GONE) {
                        loadAdFromConfig();
                    }
                }
            }
            // 600*1000 ms is ten minutes after the latest focus gain.
            handler.postDelayed(refreshRunnable, 600*1000);
        }
    }
    private void initView() {
        adHeight = 0;
        if(ReadSetting.getInstance().isNightMode())
            setAlpha(0.4f);
        screenWidth = ScreenUtils.getScreenWidth();
        // Fixed 6.4:1 ratio, e.g. a 1080 px wide screen gives 1080 / 6.4 = 168.75, rounded to 169
        // px.
        bannerHeight = Math.round(screenWidth / 6.4f );
    }
    public void setBannerListenr(BannerListener l) {
        listener = l;
        // The cast needs the parent to be a RelativeLayout; with no params yet, full-width params
        // are created instead.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        if(lp == null) {
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight);
        }
        else {
            lp.height = bannerHeight;
        }
        setLayoutParams(lp);
        // Runs after listener is set because loadAd asks listener.canLoadAd().
        loadAd();
    }
    final void setAdVisibility(boolean show) {
        // On show adHeight is updated before the listener is told, and on hide the view is gone
        // and adHeight is 0 first, so the callback reads the new state.
        if(show) {
            adHeight = bannerHeight;
            listener.onAdStateChanged();
            setVisibility(VISIBLE);
        }
        else {
            setVisibility(GONE);
            adHeight = 0;
            listener.onAdStateChanged();
        }
    }

    public void release() {
        handler.removeCallbacks(refreshRunnable);
        destroyAds();
        adHeight = 0;
    }
    final void destroyAds() {
        if(unifiedBanner != null) {
            unifiedBanner.destroy();
            unifiedBanner = null;
        }
        if(baiduBanner != null) {
            baiduBanner.destroy();
            baiduBanner = null;
        }
    }
    public boolean getNetAvailable() {
        return netAvailable;
    }
    public void loadAd() {
        // adsInitialized is set only once canLoadAd() agrees, so a refusal or a missing listener
        // leaves a later call free to retry.
        if(!adsInitialized) {
            if(listener != null && listener.canLoadAd())
            {
                adsInitialized = true;
                checkNetAndLoad();
            }
        }
    }

    //加载之前检查网络
    final void checkNetAndLoad() {
        if(!NetworkUtils.isNetworkAvailable()) {
            netAvailable = false;
            if(getVisibility() == VISIBLE)
                setAdVisibility(false);
        } else {
            netAvailable = true;
            loadAdFromConfig();
        }
    }
    private void loadAdFromConfig(){
        pendingShow = false;
        ReaderConfig.AdDetail[] adDetailArray = ConfigManager.getInstance().getAdConfig().get(4);
        if(adDetailArray != null) {
            Random rnd = new Random();
            for (ReaderConfig.AdDetail adDetail : adDetailArray) {
                // Entries are tried in order and the first to win its draw is used: priority 30
                // wins when nextInt gives 0 to 29, about 30% of the time, 100 or more always wins,
                // 0 or less never does; if none wins, nothing loads.
                if(rnd.nextInt(100) < adDetail.getPri()) {
                    if (adDetail.getProviderid() == 2) {
                        // Provider id 2 builds a UnifiedBannerView and loads it at once; the cast
                        // needs the context to be an Activity.
                        tencentBanner = new UnifiedBannerView((Activity)getContext(), getContext().getString(R.string.tencent_appkey), adDetail.getAppplaceid(), new TencentBannerFrameListener(this));
                        tencentBanner.loadAD();
                        break;
                    } else if (adDetail.getProviderid() == 1) {
                        baiduAdView = new AdView(getContext(), adDetail.getAppplaceid());
                        baiduAdView.setListener(new BaiduBannerListener(this));
                        // Sized apart from bannerHeight: 1080 px wide gives 1080 * 3 / 20 = 162
                        // px, bottom-centred in the frame.
                        LayoutParams lp = new LayoutParams(screenWidth, (screenWidth *3 / 20));
                        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        addView(baiduAdView, lp);
                        break;
                    }
                }
            }
        }
    }

}
