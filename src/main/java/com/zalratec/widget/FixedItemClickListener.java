/*
 * Click listener bound to one fixed position. It forwards the clicked view and that position to
 * the FixedListView's itemClickListener, and does nothing while none is set.
 */
package com.zalratec.widget;

import android.view.View;

class FixedItemClickListener implements View.OnClickListener {
   final FixedListView listView;
   private final int position;

   FixedItemClickListener(final FixedListView listView, final int position) {
      this.listView = listView;
      this.position = position;
   }

   @Override
   public void onClick(final View view) {
      if (this.listView.itemClickListener != null) {
         this.listView.itemClickListener.onItemClick(view, this.position);
      }
   }
}
