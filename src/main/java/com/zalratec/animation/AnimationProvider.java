/*
 * Base for page-turn animations that follows a touch point through a mode state machine:
 * startManualScroll enters ManualScrolling, updateManualPosition moves the point, and
 * onManualScroll decides on release whether the page flips and how fast. drawFrame times each
 * subclass onDraw and keeps up to three recent position samples, which onManualScroll turns into a
 * clamped speed. setup must run before scrolling, because direction and extent drive every
 * distance and sign choice. Subclasses supply drawing, hit testing, flip permission, offset
 * handling and advancing.
 */
package com.zalratec.animation;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zalratec.utils.ScreenUtils;
import com.zalratec.view.HorizontalReaderView;

import java.util.LinkedList;
import java.util.List;

public abstract class AnimationProvider {
	/**
	 * One drawn frame: the position at draw start and how many milliseconds onDraw took.
	 */
	public static class ScrollSample {
        final int x;
        final int y;
        final long time;
        final int duration;

        ScrollSample(int x, int y, long startTime, long endTime) {
            this.x = x;
            this.y = y;
            this.time = startTime;
            this.duration = (int)(endTime - startTime);
        }
    }

    public enum Mode {
        NoScrolling(false),
        ManualScrolling(false),
        AnimatedScrollingForward(true),
        AnimatedScrollingBackward(true);

        /**
         * True for the two animated modes; startAutoAnimation uses it to ignore calls while an
         * animation is already running.
         */
        public boolean Auto;

        Mode(boolean auto) {
            Auto = auto;
        }
    }

    private final PageProvider pageProvider;
    protected int x, y;
    protected int startX, startY;
    protected int touchX, touchY;
    private Mode previousMode = Mode.NoScrolling;
    private Mode mode = Mode.NoScrolling;
    protected int viewWidth, viewHeight;
    /**
     * Width plus any subclass extra offset, set in setup.
     */
    protected int extent;
    protected HorizontalReaderView.Direction direction;
    protected float scrollSpeed;

    private final List<ScrollSample> scrollSamples = new LinkedList<ScrollSample>();

	public AnimationProvider(PageProvider pageProvider) {
	    this.pageProvider = pageProvider;
	}

	protected Bitmap getCurrentBitmap() {
	    return pageProvider.getPage(HorizontalReaderView.PageIndex.current);
	}

	protected Bitmap getAdjacentBitmap() {
	    return pageProvider.getPage(getTargetPage());
	}

	public Mode getPreviousMode() {
	    return previousMode;
	}

	public Mode getMode() {
	    return mode;
	}

    protected Mode getForwardMode() {
        return Mode.AnimatedScrollingForward;
    }

	public final void drawFrame(Canvas canvas) {
	    pageProvider.setViewSize(viewWidth, viewHeight);
        final long time = System.currentTimeMillis();
        onDraw(canvas);
        // Only the three newest samples are kept, so the speed estimate reflects the last few
        // frames.
        scrollSamples.add(new ScrollSample(x, y, time, System.currentTimeMillis()));
        if (scrollSamples.size() > 3) {
            scrollSamples.remove(0);
        }
	}

	protected abstract void onDraw(Canvas canvas);

	protected abstract void onAnimationEnd(Integer oldPageIndex, Integer newPageIndex);

	public abstract HorizontalReaderView.PageIndex getPageIndexAt(int x, int y);

	public final HorizontalReaderView.PageIndex getTargetPage() {
	    return getPageIndexAt(x, y);
	}

    protected int getDistance() {
        // Signed drag length along the scroll axis.
        return direction.IsHorizontal ? x - startX : y - startY;
    }

    protected boolean shouldAnimate(Float percents) {
    	return true;
    }

	public boolean isScrolling() {
	    return mode != Mode.NoScrolling;
	}

	public void updateManualPosition(int x, int y) {
	    if (mode == Mode.ManualScrolling) {
	        this.x = x;
	        this.y = y;
	    }
	}

	public void setMode(Mode mode) {
	    this.mode = mode;
	}

	public final void setup(HorizontalReaderView.Direction dir, int viewWidth, int viewHeight) {
	    direction = dir;
	    // getExtraOffset is a hook, so a subclass can widen the flip extent beyond the view width.
	    extent = getExtraOffset() + viewWidth;
	    this.viewWidth = viewWidth;
	    this.viewHeight = viewHeight;
	}

    public abstract void advance();

    protected int getExtraOffset() {
        return 0;
    }

    protected void onScrollStart(Integer oldPageIndex, Integer newPageIndex) {
    }

    protected void onReset() {
    }

    protected abstract boolean canFlip();

	protected abstract void applyOffset(int offset);

	@SuppressLint("FloatMath")
	public void onManualScroll(int x, int y, int offset, float percents) {
	    touchX = x;
	    touchY = y;
	    if (mode == Mode.ManualScrolling) {
	        final int distance = direction.IsHorizontal ? x - startX : y - startY;

	        final int maximumCornerDistance = ScreenUtils.getScreenWidth();
	        // Threshold drag length for a flip. For example, with horizontal scrolling, a
	        // 1080-wide view, no extra offset and height 1920, extent is not larger than height,
	        // so the value is 1080/3 = 360, and min(360, 1080/2) keeps it at 360.
	        final int cornerDistance = direction.IsHorizontal
	                ? extent > viewHeight
	                        ? extent / 4
	                        : extent / 3
	                : viewHeight > extent
	                        ? viewHeight / 4
	                        : viewHeight / 3;
	        // The non-short-circuit operators always call both canFlip and shouldAnimate; with the
	        // default shouldAnimate returning true, forward equals canFlip().
	        boolean forward =
	            canFlip() &
	            (Math.abs(distance) > Math.min(cornerDistance, maximumCornerDistance / 2) | shouldAnimate(percents));
	        mode = forward ? Mode.AnimatedScrollingForward : Mode.AnimatedScrollingBackward;

			final int MinimumSpeed = 15;
			final int MaximumSpeed = 100;
			float speed = MinimumSpeed;
			// With fewer than two samples the speed stays at the minimum of 15.
			if (scrollSamples.size() > 1) {
				int totalDuration = 0;
				for (ScrollSample sample : scrollSamples) {
					totalDuration += sample.duration;
				}
				final int averageDuration = totalDuration / scrollSamples.size();
				final long time = System.currentTimeMillis();
				// A synthetic sample at the release point, stamped now, adds the final segment to
				// the velocity sum.
				scrollSamples.add(new ScrollSample(x, y, time, time + averageDuration));

				float sum = 0;
				for (int i = 1; i < scrollSamples.size(); ++i) {
					final ScrollSample s0 = scrollSamples.get(i - 1);
					final ScrollSample s1 = scrollSamples.get(i);
					final float dx = s0.x - s1.x;
					final float dy = s0.y - s1.y;
					// Each term is pixels per millisecond between consecutive samples, with the
					// gap floored at 1 ms to avoid dividing by zero.
					sum += Math.sqrt(dx * dx + dy * dy) / Math.max(1, s1.time - s0.time);
				}
				// Average velocity times average frame time gives pixels per frame; for example, 2
				// px/ms and 16 ms give 32, which lies inside the 15 to 100 clamp.
				speed = Math.min(
					MaximumSpeed,
					Math.max(MinimumSpeed, sum / (scrollSamples.size() - 1) * averageDuration)
				);
			}
			scrollSamples.clear();
			// When the touch targets the previous page, the sign choice below is inverted.
			if (getTargetPage() == HorizontalReaderView.PageIndex.previous) {
				if (forward) {
					forward = false;
				} else {
					forward = true;
				}
			}
			switch (direction) {
    			case rightToLeft:
    			case up:
    			    scrollSpeed = forward ? -speed : speed;
    			    break;
    			case leftToRight:
    			case down:
    			    scrollSpeed = forward ? speed : -speed;
    			    break;
			}
	    	applyOffset(offset);
        }
	}

	/**
	 * Skipped when an animated mode is already active; otherwise the state is reset, a forward
	 * mode is entered with speed ±15, and the onReset, onAnimationEnd and applyOffset hooks are
	 * called in that order.
	 */
	public void startAutoAnimation(HorizontalReaderView.PageIndex index, Integer oldPageIndex,
	        Integer newPageIndex, int offset) {
	    if (!mode.Auto) {
	        saveStateAndReset();
	        mode = getForwardMode();
	        switch (direction) {
    			case rightToLeft:
    			case up:
    			    scrollSpeed = index == HorizontalReaderView.PageIndex.next ? -15 : 15;
    			    break;
    			case leftToRight:
    			case down:
    			    scrollSpeed = index == HorizontalReaderView.PageIndex.next ? 15 : -15;
    			    break;
	        }
	        onReset();
	        onAnimationEnd(oldPageIndex, newPageIndex);
	        applyOffset(offset);
	    }
	}

	public void startManualScroll(int x, int y) {
	    mode = Mode.ManualScrolling;
	    startX = this.x = x;
	    startY = this.y = y;
	}

	public final void saveStateAndReset() {
        // previousMode records the mode being left, which getPreviousMode later reports.
        previousMode = mode;
        mode = Mode.NoScrolling;
        scrollSpeed = 0;
        scrollSamples.clear();
	}
}
