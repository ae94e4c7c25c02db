/*
 * Reports a tap on a TagGroup.TagView to its listener as String.valueOf(tag); with no listener
 * set, the tap is ignored.
 */
package com.zalratec.widget;

import android.view.View;

class TagViewClickListener implements View.OnClickListener {
    final TagGroup.TagView tagView;

    TagViewClickListener(TagGroup.TagView tagView) {
        this.tagView = tagView;
    }

    @Override
    public void onClick(View view) {
        if (this.tagView.listener != null) {
            this.tagView.listener.onTagClick(String.valueOf(this.tagView.tag));
        }
    }
}
