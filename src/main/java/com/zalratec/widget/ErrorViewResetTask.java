/*
 * Returns an ErrorView to idle: it restores defaultText, stops and hides the refresh icon, and
 * clears refreshing so a new tap is accepted.
 */
package com.zalratec.widget;

import android.view.View;

class ErrorViewResetTask implements Runnable {
    final ErrorView view;

    ErrorViewResetTask(ErrorView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.errorTextView.setText(this.view.defaultText);
        this.view.refreshIcon.clearAnimation();
        this.view.refreshIcon.setVisibility(View.GONE);
        this.view.refreshing = false;
    }
}
