/*
 * Passes item clicks from the framework AdapterView on to the GridView's own onItemClickListener,
 * but only while columnCount is at most one. With more columns, or with no listener set, the click
 * is dropped.
 */
package com.zalratec.widget;

import android.view.View;
import android.widget.AdapterView;

class GridItemClickListener implements AdapterView.OnItemClickListener {
    final GridView gridView;

    GridItemClickListener(final GridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (this.gridView.columnCount <= 1 && this.gridView.onItemClickListener != null) {
            this.gridView.onItemClickListener.onItemClick(parent, view, position, id);
        }
    }
}
