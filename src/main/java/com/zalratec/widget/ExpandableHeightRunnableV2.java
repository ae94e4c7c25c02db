package com.zalratec.widget;

class ExpandableHeightRunnableV2 implements Runnable {
   final ExpandableTextViewV2 view;

   ExpandableHeightRunnableV2(final ExpandableTextViewV2 view) {
      this.view = view;
   }

   @Override
   public void run() {
      // Stores how much taller the view is than its content, e.g. 300 - 240 = 60.
      this.view.bottomMargin = this.view.getHeight() - this.view.contentView.getHeight();
   }
}
