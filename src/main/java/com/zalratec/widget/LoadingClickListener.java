/*
 * Handles a tap on the list footer. It shows the loading icon and text, using the micro text size
 * and the view's padding on every side, then calls setAutoAndRefresh(true) on the
 * UpdateV2ListView.
 */
package com.zalratec.widget;

import android.util.TypedValue;
import android.view.View;

import com.norveza.cont2.R;

class LoadingClickListener implements View.OnClickListener {
    final UpdateV2ListView listView;

    LoadingClickListener(UpdateV2ListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View view) {
        this.listView.loadingIcon.setVisibility(View.VISIBLE);
        this.listView.loadingText.setText(this.listView.context.getString(R.string.label_source_loading));
        this.listView.loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.listView.getResources().getDimension(R.dimen.micro_text_size));
        this.listView.loadingText.setPadding(this.listView.padding, this.listView.padding, this.listView.padding, this.listView.padding);
        // The footer's click listener is removed first, so further taps do nothing until a new one
        // is set.
        this.listView.footerView.setOnClickListener(null);
        this.listView.setAutoAndRefresh(true);
    }
}
