/*
 * Prepares an ExpandableTextView for its animation. At the start, the expandableText child's alpha
 * is set to the view's minAlpha. At the end, the animation is cleared and interceptTouch is
 * switched off.
 */
package com.zalratec.widget;

import android.view.animation.Animation;

class ExpandAnimationListener implements Animation.AnimationListener {
   final ExpandableTextView view;

   ExpandAnimationListener(final ExpandableTextView view) {
      this.view = view;
   }

   @Override
   public void onAnimationStart(final Animation animation) {
      // The content starts at minAlpha.
      this.view.expandableText.setAlpha(this.view.minAlpha);
   }

   @Override
   public void onAnimationEnd(final Animation animation) {
      this.view.clearAnimation();
      this.view.interceptTouch = false;
   }

   @Override
   public void onAnimationRepeat(final Animation animation) {
   }
}
