/*
 * Handles a tap on one BottomSelectDialog item. It colours the tapped text with the highlight
 * colour, passes the index fixed at construction to the item listener if one is set, and then
 * dismisses the dialog.
 */
package com.zalratec.widget;

import android.view.View;
import android.widget.TextView;

class ItemClickListener implements View.OnClickListener {
    private final int position;
    final BottomSelectDialog dialog;

    ItemClickListener(BottomSelectDialog dialog, int position) {
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(this.dialog.highlightColor);
        }
        if (this.dialog.itemListener != null) {
            this.dialog.itemListener.onItemClick(position);
        }
        this.dialog.dismiss();
    }
}
