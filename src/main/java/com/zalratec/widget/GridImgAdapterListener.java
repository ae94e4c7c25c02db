/*
 * Handles an ImgAdapter data change by calling notifyDataSetChanged on the GridView's adapter
 * field.
 */
package com.zalratec.widget;

class GridImgAdapterListener implements ImgAdapter.DataChangeListener {
   final GridView gridView;

   GridImgAdapterListener(final GridView gridView) {
      this.gridView = gridView;
   }

   @Override
   public void onDataChanged() {
      this.gridView.adapter.notifyDataSetChanged();
   }
}
