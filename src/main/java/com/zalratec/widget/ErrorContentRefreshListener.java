/*
 * Starts a refresh on an ErrorContentView when it is tapped. It shows the refresh string with a
 * suffix, starts and shows the spinning icon, and clears firstLoad. It then forwards the click to
 * the view's own refresh listener, if one is set.
 */
package com.zalratec.widget;

import android.view.View;

import com.norveza.cont2.R;

class ErrorContentRefreshListener implements View.OnClickListener {
    final ErrorContentView view;

    ErrorContentRefreshListener(ErrorContentView view) {
        this.view = view;
    }

    /**
     * refreshing is set on tap and cleared by ErrorContentResetTask,
     * so taps in between are ignored.
     */
    @Override
    public void onClick(View view) {
        if (!this.view.refreshing) {
            this.view.refreshing = true;
            this.view.errorTextView.setText(this.view.context.getString(R.string.refresh) + "中...");
            this.view.refreshIcon.startAnimation(this.view.rotateAnimation);
            this.view.refreshIcon.setVisibility(View.VISIBLE);
            this.view.firstLoad = false;
            if (this.view.refreshListener != null) {
                this.view.refreshListener.onClick(view);
            }
        }
    }
}
