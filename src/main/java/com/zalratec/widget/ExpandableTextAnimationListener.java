/*
 * Follows an ExpandableTextView animation. When it starts, the expandable text is set to minAlpha.
 * When it ends, the view's animation is cleared and interceptTouch is set back to false.
 */
package com.zalratec.widget;

import android.view.animation.Animation;

class ExpandableTextAnimationListener implements Animation.AnimationListener {
    final ExpandableTextView view;

    ExpandableTextAnimationListener(ExpandableTextView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.view.expandableText.setAlpha(this.view.minAlpha);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.view.clearAnimation();
        this.view.interceptTouch = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
