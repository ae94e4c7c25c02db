package com.zalratec.widget;

class BannerRefreshTask implements Runnable {
    final BannerFrameLayout layout;

    BannerRefreshTask(BannerFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        // Reschedules itself every 600000 ms (ten minutes) only while auto refresh is on.
        // Otherwise the chain stops.
        if (layout.listener != null && layout.listener.isAutoRefresh()) {
            layout.checkNetAndLoad();
            layout.handler.postDelayed(layout.refreshRunnable, 600000);
        }
    }
}
