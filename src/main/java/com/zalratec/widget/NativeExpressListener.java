/*
 * Receives the results of one NativeExpressAD request made by NativeAdManager and places the
 * returned views into the host. The owner's loading flag is cleared on both a load result and a
 * no-ad result. A closed ad is removed from the host at its recorded position.
 */
package com.zalratec.widget;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

import proto.ReaderConfig;

class NativeExpressListener implements NativeExpressAD.NativeExpressADListener {
    private final NativeAdManager.NativeAdHost callback;
    private final boolean reload;
    private final ReaderConfig.AdDetail detail;
    final NativeAdManager owner;

    NativeExpressListener(NativeAdManager owner, NativeAdManager.NativeAdHost callback, boolean reload, ReaderConfig.AdDetail detail) {
        this.owner = owner;
        this.callback = callback;
        this.reload = reload;
        this.detail = detail;
    }

    @Override
    public void onNoAD(AdError adError) {
        this.owner.loading = false;
    }

    @Override
    public void onADClicked(NativeExpressADView view) {
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView view) {
    }

    @Override
    public void onADClosed(NativeExpressADView view) {
        if (this.callback != null) {
            // Positions come from owner.viewPositions, so a view that was never placed, such as
            // one past dataCount, is ignored.
            Integer position = this.owner.viewPositions.get(view);
            if (position != null) {
                this.callback.removeADView(position, view);
            }
        }
    }

    @Override
    public void onADExposure(NativeExpressADView view) {
    }

    @Override
    public void onADLeftApplication(NativeExpressADView view) {
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        if (!(list == null || list.size() == 0)) {
            // On a reload, any ads already placed are cleared from both the host and the owner; if
            // none were placed, only nextPosition is reset to 0.
            if (this.reload) {
                if (this.owner.viewPositions.size() > 0) {
                    this.callback.clearADView();
                    this.owner.clearAds();
                } else {
                    this.owner.nextPosition = 0;
                }
            }

            // Every returned view is kept in owner.views, including views that are not placed, so
            // later destroy calls reach them too.
            this.owner.views.addAll(list);

            // Ads go at nextPosition plus start, then every per items. For example, with
            // nextPosition 0, start 3, per 5 and three ads, the positions are 3, 8 and 13; with
            // dataCount 10, only the first two are placed.
            int position = this.owner.nextPosition + this.detail.getStart();

            int per = this.detail.getPer();

            int dataCount = this.callback.getDataCount();
            for (int i = 0; i < list.size(); i++) {
                int pos = position + per * i;
                if (pos < dataCount) {
                    NativeExpressADView view = list.get(i);
                    this.owner.viewPositions.put(view, pos);
                    this.callback.addADViewToPosition(pos, view);
                }
            }
            // The data count is read again after insertion, and the next batch will start from
            // that value.
            this.owner.nextPosition = this.callback.getDataCount();
            this.callback.notifyUpdate();
        }
        this.owner.loading = false;
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView view) {
    }

    @Override
    public void onRenderFail(NativeExpressADView view) {
    }

    @Override
    public void onRenderSuccess(NativeExpressADView view) {
    }
}
