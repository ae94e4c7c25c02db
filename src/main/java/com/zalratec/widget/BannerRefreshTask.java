package com.zalratec.widget;

class BannerRefreshTask implements Runnable {
    final BannerFrameLayout layout;

    BannerRefreshTask(BannerFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        // Reschedules itself every 600000 ms (ten minutes) only while the listener lets ads load.
        // Otherwise the chain stops.
        if (layout.listener != null && layout.listener.canLoadAd()) {
            layout.checkNetAndLoad();
            layout.handler.postDelayed(layout.refreshRunnable, 600000);
        }
    }
}
