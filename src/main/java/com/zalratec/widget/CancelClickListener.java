/*
 * Handles the cancel button of BottomSelectDialog: it passes the button's view id to the dialog's
 * cancel listener, if one is set, and then dismisses the dialog.
 */
package com.zalratec.widget;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final BottomSelectDialog dialog;

    CancelClickListener(BottomSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (this.dialog.cancelListener != null) {
            this.dialog.cancelListener.onItemClick(view.getId());
        }
        this.dialog.dismiss();
    }
}
