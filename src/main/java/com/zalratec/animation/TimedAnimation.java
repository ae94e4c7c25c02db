/*
 * Drives a frame loop by reposting a runnable through PostHandler until the elapsed time reaches
 * the duration, and passes each interpolated fraction to the subclass onUpdate. start runs the
 * first frame at once on the calling thread, and a listener in this package is told of start and
 * end.
 */
package com.zalratec.animation;

import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.zalratec.widget.PostHandler;

public abstract class TimedAnimation {
	 
	interface AnimationListener {
        void onAnimationStart(TimedAnimation animation);
        void onAnimationEnd(TimedAnimation animation);
    }
 
    private final class FrameRunnable implements Runnable {
        @Override
        public void run() {
            if (running) {
                // For example, with duration 300 and 150 ms elapsed, the fraction is 0.5, which
                // the default linear interpolator passes through unchanged.
                float passedTime = AnimationUtils.currentAnimationTimeMillis() - startTime;
                float fraction = passedTime / duration;
                float interpolatedTime = ensureInterpolator().getInterpolation(fraction);
                onUpdate(interpolatedTime);
                // The last frame still calls onUpdate, with a fraction that may exceed 1, before
                // the end is reported, and then no further frame is posted.
                if (fraction >= 1) {
                    notifyEnd();
                } else {
                	PostHandler.post(this);
                }
            }
        }
    }

    AnimationListener listener = null;
    Interpolator interpolator = null;
    boolean running = false;
    private FrameRunnable animationRunner = null;
    /**
     * Defaults to 1 so the fraction is defined if setDuration is never called.
     */
    long duration = 1;
    long startTime = 0;

   
    public TimedAnimation() {
        this.running = false;
    }
 
    public void start() {
        this.running = true;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        if (listener != null) {
            listener.onAnimationStart(this);
        }
        if (animationRunner == null) {
            this.animationRunner = new FrameRunnable();
        }
        animationRunner.run();
    }

    public void stop() {
        // Clearing running makes any already-posted frame return without drawing; the listener is
        // notified here whether or not the animation ever started.
        this.running = false;
        notifyEnd();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
   
    private Interpolator ensureInterpolator() {
        if (interpolator == null) {
            interpolator = new LinearInterpolator();
        }
        return interpolator;
    }

    protected abstract void onUpdate(float interpolatedTime);
 
    protected void notifyEnd() {
        if (listener != null) {
            listener.onAnimationEnd(this);
        }
    }
}
