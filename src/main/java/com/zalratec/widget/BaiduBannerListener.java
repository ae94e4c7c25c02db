/*
 * Reacts to Baidu banner events for a BannerFrameLayout, which holds a pending baiduAdView and a
 * shown baiduBanner. When an ad is shown, the pending view becomes the layout's only child and is
 * moved into baiduBanner after destroyAds runs. When an ad fails, the pending view is removed and
 * destroyed. Both paths set pendingShow, but a failure sets it only when a pending view existed.
 */
package com.zalratec.widget;

import android.view.View;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;

import org.json.JSONObject;

class BaiduBannerListener implements AdViewListener {
    final BannerFrameLayout layout;

    BaiduBannerListener(BannerFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAdClick(JSONObject data) {
    }

    @Override
    public void onAdClose(JSONObject data) {
        // Only a visible layout is hidden, so repeated close callbacks have no further effect.
        if (this.layout.getVisibility() == View.VISIBLE) {
            this.layout.setAdVisibility(false);
        }
    }

    @Override
    public void onAdFailed(String reason) {
        if (this.layout.baiduAdView != null) {
            this.layout.removeView(this.layout.baiduAdView);
            this.layout.baiduAdView.destroy();
            this.layout.baiduAdView = null;
            this.layout.pendingShow = true;
        }
    }

    @Override
    public void onAdReady(AdView adView) {
    }

    @Override
    public void onAdShow(JSONObject data) {
        if (this.layout.baiduAdView != null) {
            if (this.layout.getVisibility() == View.GONE) {
                this.layout.setAdVisibility(true);
            }
            // Decrementing i after a removal keeps the index on the child that slid into the freed
            // slot. For example, with children [old, new], old is removed at 0, i returns to 0,
            // and new is kept.
            for (int i = 0; i < this.layout.getChildCount(); i++) {
                if (this.layout.getChildAt(i) != this.layout.baiduAdView) {
                    this.layout.removeViewAt(i);
                    i--;
                }
            }
            // destroyAds is called before baiduBanner is reassigned, so the field still holds the
            // earlier banner while it runs.
            this.layout.destroyAds();
            this.layout.baiduBanner = this.layout.baiduAdView;
            // Clearing the pending view makes a repeated show callback skip this block, though it
            // still sets pendingShow.
            this.layout.baiduAdView = null;
        }
        this.layout.pendingShow = true;
    }

    @Override
    public void onAdSwitch() {
    }
}
