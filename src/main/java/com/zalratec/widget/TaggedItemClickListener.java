/*
 * Turns a plain view click into a GridView item click. The position is read from the view's
 * view_key_tag tag and its id from the GridView's adapter, and both go to onItemClickListener. An
 * untagged view or a missing listener is ignored.
 */
package com.zalratec.widget;

import android.view.View;

import com.norveza.cont2.R;

class TaggedItemClickListener implements View.OnClickListener {
   final GridView gridView;

   TaggedItemClickListener(final GridView gridView) {
      this.gridView = gridView;
   }

   @Override
   public void onClick(final View v) {
      final Object position = v.getTag(R.id.view_key_tag);
      if (position != null && position instanceof Integer && this.gridView.onItemClickListener != null) {
         final int p = (Integer) position;
         this.gridView.onItemClickListener.onItemClick(this.gridView, v, p, this.gridView.adapter.getItemId(p));
      }
   }
}
