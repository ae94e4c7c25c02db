/*
 * Builds an endlessly repeating frame animation from drawables named by the prefix followed by 1
 * up to number, each looked up in the application's package. With name "frame" and number 3, it
 * asks for frame1, frame2 and frame3, each shown for duration ms. A lookup that yields null adds
 * no frame.
 */
package com.zalratec.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.zalratec.ReaderApplication;

public class NumberedAnimationDrawable extends AnimationDrawable {
   public NumberedAnimationDrawable(final Context context, final String name, final int number, final int duration) {
      for (int i = 1; i < number + 1; ++i) {
         final Drawable drawable = ContextCompat.getDrawable(context,
               context
                     .getResources()
                     .getIdentifier(name + i, "drawable", ReaderApplication.getPackageInfo()
                           .packageName));

         if (drawable != null) {
            this.addFrame(drawable, duration);
         }
      }
      this.setOneShot(false);
   }
}
