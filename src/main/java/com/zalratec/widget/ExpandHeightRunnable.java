/*
 * When run, sets bottomMargin on an ExpandableTextView to the view's height minus its
 * expandableText height.
 */
package com.zalratec.widget;

class ExpandHeightRunnable implements Runnable {
   final ExpandableTextView textView;

   ExpandHeightRunnable(final ExpandableTextView textView) {
      this.textView = textView;
   }

   @Override
   public void run() {
      this.textView.bottomMargin = this.textView.getHeight() - this.textView.expandableText.getHeight();
   }
}
