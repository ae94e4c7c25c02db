/*
 * Passes item long clicks to the GridView's onItemLongClickListener only while columnCount is at
 * most one, and returns that listener's answer as whether the event was consumed.
 */
package com.zalratec.widget;

import android.view.View;
import android.widget.AdapterView;

class GridItemLongClickListener implements AdapterView.OnItemLongClickListener {
   final GridView gridView;

   GridItemLongClickListener(final GridView gridView) {
      this.gridView = gridView;
   }

   @Override
   public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {

      // Stays false when the event is not forwarded, so the framework treats the long click as
      // unhandled.
      boolean result = false;
      if (this.gridView.columnCount <= 1 && this.gridView.onItemLongClickListener != null) {
         result = this.gridView.onItemLongClickListener.onItemLongClick(parent, view, position, id);
      }
      return result;

   }
}
