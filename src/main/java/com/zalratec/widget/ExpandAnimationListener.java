package com.zalratec.widget;

import android.view.animation.Animation;

/**
 * Drives the content alpha and the animating flag around an expand animation.
 */
class ExpandAnimationListener implements Animation.AnimationListener {
   final ExpandableTextViewV2 view;

   ExpandAnimationListener(final ExpandableTextViewV2 view) {
      this.view = view;
   }

   @Override
   public void onAnimationStart(final Animation animation) {
      // The content starts at startAlpha.
      this.view.contentView.setAlpha(this.view.startAlpha);
   }

   @Override
   public void onAnimationEnd(final Animation animation) {
      this.view.clearAnimation();
      // Cleared only after the animation is removed.
      this.view.animating = false;
   }

   @Override
   public void onAnimationRepeat(final Animation animation) {
   }
}
