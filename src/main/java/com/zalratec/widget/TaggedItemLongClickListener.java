/*
 * Long-click counterpart of the tagged click path. It reads an Integer position from the
 * view_key_tag tag, asks the GridView's adapter for that position's id, and returns the
 * onItemLongClickListener's result. It returns false, leaving the event unconsumed, when the tag
 * or listener is missing.
 */
package com.zalratec.widget;

import android.view.View;

import com.norveza.cont2.R;

class TaggedItemLongClickListener implements View.OnLongClickListener {
   final GridView gridView;

   TaggedItemLongClickListener(final GridView gridView) {
      this.gridView = gridView;
   }

   @Override
   public boolean onLongClick(final View v) {
      boolean result = false;
      final Object pos = v.getTag(R.id.view_key_tag);
      if (pos != null && pos instanceof Integer && this.gridView.onItemLongClickListener != null) {
         final int position = (Integer) pos;
         result = this.gridView.onItemLongClickListener.onItemLongClick(this.gridView, v, position, this.gridView.adapter.getItemId(position));
      }
      return result;
   }
}
