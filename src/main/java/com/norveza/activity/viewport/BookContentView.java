/*
 * Shows two cached page bitmaps and slides them horizontally to turn pages, driven by taps, drags
 * or the public flip methods. onTouchEvent turns each gesture into shared fields: state (next,
 * previous or no turn), startX/lastX, dragDirection and reversed. onDraw reads those fields to
 * offset each bitmap and to draw a gradient shadow at the moving page's edge. A PageAnimator is
 * started with a signed pixel distance to finish the motion. The PageTurnListener can veto a turn
 * in onTurnStart, picks the resulting state for taps in onRegionClick and hears about committed
 * turns in onTurn; until setPages and setPageListener are called, nothing is drawn and touches are
 * ignored.
 */
package com.norveza.activity.viewport;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import com.norveza.common.ThemeColors;
import com.norveza.common.ThemeUtils;
import com.norveza.common.utils.CommonUtils;
import com.norveza.cont2.R;

import java.lang.reflect.Method;

/**
 * 书籍内容 View 提供滚动和点击翻页能力
 */
public class BookContentView extends View
{
  /** 当前触摸点 */
  private PointF touchPoint = new PointF();

  /**
   * Twice the platform's scaled slop (set in the constructor); once a drag passes it on either
   * axis, moved becomes true and move events start triggering redraws.
   */
  int touchSlop;
  /**
   * Cleared on every ACTION_UP or ACTION_CANCEL.
   */
  boolean moved;

  /**
   * True only for a gesture that began with flipping enabled and no animation running; a vetoed
   * drag start and every ACTION_UP clear it.
   */
  private boolean touchActive;
  private float startX, startY;
  private float lastY;
  float touchDownX, touchDownY;

  /** 没有触摸 */
  private static final int FLIP_STATE_TOUCH_NONE = 0;
  /**
   * Lower clamp for touchPoint.x when a touch lands at or left of x = 0, so it stays above zero.
   */
  private static final float MIN_TOUCH_X = 0.01f;
  /** 下一页任务 */
  private static final int FLIP_STATE_NEXT = 3;
  /** 上一页任务 */
  private static final int FLIP_STATE_PREV = 4;

  /** 空闲 */
  private static final int FLIP_STATE_IDLE = 5;

  /** 缓存的当前页 位图 */
  private Bitmap currentPage = null;
  /** 缓存的下一页页 位图 */
  private Bitmap nextPage = null;

  /** 页面变换状态标记 */
  private int state = FLIP_STATE_TOUCH_NONE;
  /** 拖拽方向 */
  private volatile int dragDirection;

  /** 变换进度控制 */
  private PageAnimator animator;

  /** 拖拽时的阴影 */
  private GradientDrawable shadowDrawable;
  /** 翻页时的对齐偏移量 */
  private float offset = 0.0f;
  /** 当前 View 的宽高 */
  int viewWidth, viewHeight;
  /**
   * Used as the initial view size before layout; updateViewSize later replaces viewWidth and
   * viewHeight with the measured size.
   */
  public int screenWidth, screenHeight;
  /** 变换任务是否被倒置 */
  private volatile boolean reversed;

  /** 状态回调 */
  PageTurnListener pageListener;

  /** 屏幕顶部顶格 */
  private int decorTop;
  /** 左边留白 */
  private int leftMargin = 10;
  /** 遮罩宽度、渐变色 */
  private int shadowWidth;
  private int[] shadowColors;
  /** 背景色 */
  private int backgroundColor;
  /** 翻页是否开启 */
  private boolean flipEnabled;
  /** 绘制标记，为了强制绘制两个界面*/
  private boolean forceDraw = false;

  /** 上下文 */
  private Activity activity;

  /** 区分点击与拖拽的距离阈值 */
  private static final int menuTapSlop = 25;

  /**
   * Same as the three-argument constructor with no attributes and a default style of 0.
   */
  public BookContentView(Context context)
  {
    this(context, null, 0);
  }

  public BookContentView(Context context, AttributeSet attrs)
  {
    // Uses the platform textViewStyle as the default style attribute.
    this(context, attrs, android.R.attr.textViewStyle);
  }

  public BookContentView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);

    animator = new PageAnimator(this);

    // The context must be an Activity or this cast throws; the Activity is also used later for the
    // window's visible frame.
    activity = ((Activity) context);
    ViewTreeObserver obs = getViewTreeObserver();
    obs.addOnPreDrawListener(new ContentPreDrawListener(this));

    /** 滑动距离扩大两倍 */
    touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop() * 2;
    /** 白边 */
    leftMargin = 0;
    /** 获取屏幕宽高 */
    screenWidth = CommonUtils.getScreenWidth();
    // Screen size lets drawing and flip distances work before onSizeChanged supplies the real
    // size.
    screenHeight = CommonUtils.getScreenHeight();
    /** 扣除白边 */
    viewWidth = screenWidth - leftMargin;
    viewHeight = screenHeight;

    /** 设置遮罩颜色 */
    int style = ThemeUtils.getThemeIndex(activity);
    // The theme index selects one colour set and must be within the bounds of shadowColorSets.
    applyShadowColors(ThemeColors.shadowColorSets[style]);
    shadowWidth = getResources().getDimensionPixelSize(R.dimen.page_animation_slide_shandow_width);

    // 使用软件层绘制
    try {
      // setLayerType is reached by reflection, and any exception is swallowed so the view keeps
      // its default layer.
      Method method = View.class.getDeclaredMethod("setLayerType", int.class, Paint.class);
      if (null != method) {
        method.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
      }
    } catch (Exception e) {
    }
  }

  /** 获取区域 */
  private TouchRegion getTouchRegion(int x, int y)
  {
    TouchRegion region = TouchRegion.MENU;
    int wSlotWidth = viewWidth / 3;
    int wSlotHeight = viewHeight / 3;
    // Splits the view into a 3x3 grid; the cell index is column + 3 * row, and min(..., 2) keeps
    // the last few pixels in the grid when the size isn't a multiple of 3. Example: viewWidth
    // 1080, viewHeight 1920, touch (900, 100) gives column 2, row 0, index 2, so NEXT_PAGE.
    int wSlotX = Math.min(x / wSlotWidth, 2);
    int wSlotY = Math.min(y / wSlotHeight, 2);
    int wTapRegion = wSlotX + wSlotY * 3;
    // The right column and the whole bottom row turn forward; the top-left, top-middle and
    // middle-left cells turn back; only the centre cell (index 4) is MENU.
    switch (wTapRegion)
    {
      case 2:
      case 5:
      case 6:
      case 7:
      case 8:
        region = TouchRegion.NEXT_PAGE;
        break;
      case 0:
      case 1:
      case 3:
        region = TouchRegion.PREV_PAGE;
        break;
      default:
        region = TouchRegion.MENU;
    }
    return region;
  }

  /**
   * 绘制当前页
   * 
   * @param canvas
   */
  private void drawCurrentPage(Canvas canvas)
  {
    if (currentPage == null)
    {
      return;
    }
    // With no turn in progress, the current page is drawn only after forceRedraw; ACTION_DOWN
    // clears that flag again.
    if (this.state == FLIP_STATE_TOUCH_NONE && !forceDraw)
    {
      return;
    }
    float viewOffsetX = this.offset;

    float bitmapOffsetX = 0f;

    switch (this.state)
    {
      // Only a forward turn moves the current page. A normal drag 300 px left gives min(-300, 0) =
      // -300, and a rightward drag keeps it at 0. A reversed turn starts one page width to the
      // left: width 1080, drag +200 gives -880.
      case FLIP_STATE_NEXT:
        if (reversed)
        {
          bitmapOffsetX = -viewWidth + lastX - startX;
        }
        else
        {
          bitmapOffsetX = Math.min(lastX - startX, 0f);
        }
        break;
    }
    // 当前页
    canvas.drawBitmap(currentPage, bitmapOffsetX, 0f, null);
    // 阴影
    drawShadow(canvas, bitmapOffsetX);

    // Records the offset the current page was last drawn at.
    this.offset = bitmapOffsetX;
  }

  /**
   * 绘制阴影
   * 
   * @param canvas
   * @param bitmapOffsetX
   */
  private void drawShadow(Canvas canvas, float bitmapOffsetX)
  {
    // 绘制阴影
    if (Math.round(bitmapOffsetX) < 0)
    {
      // The shadow is drawn only while the page is shifted left by at least half a pixel and not
      // yet fully off screen.
      if (Math.floor(bitmapOffsetX) > -viewWidth)
      {
        // The shadow starts at the page's right edge and extends shadowWidth to the right; offset
        // -300 with width 1080 puts its left side at 779.
        int shadowLeft = (int) bitmapOffsetX + viewWidth - 1;
        shadowDrawable.setBounds(shadowLeft, 0, shadowWidth + shadowLeft, viewHeight);
        shadowDrawable.draw(canvas);
      }
    }
  }

  private void animateScroll(int dis)
  {
    // The distance is signed pixels: negative for a forward turn, positive for a backward one.
    animator.startScroll(dis);
  }

  private void drawNextPage(Canvas canvas)
  {
    if (nextPage == null)
    {
      return;
    }
    float viewOffsetX = this.offset;
    float bitmapOffsetX = 0;

    switch (this.state)
    {
      // In a backward turn the incoming page slides in from the left. A normal drag 400 px right
      // on a 1080 px view places it at -680; a reversed one uses min(delta, 0).
      case FLIP_STATE_PREV:
        if (reversed)
        {
          bitmapOffsetX = Math.min(lastX - startX, 0f);
        }
        else
        {
          bitmapOffsetX = -viewWidth + lastX - startX;
        }
        drawShadow(canvas, bitmapOffsetX);
        break;
    }
    // In any other state the next page is drawn unshifted at x = 0.
    canvas.drawBitmap(nextPage, bitmapOffsetX, 0f, null);
  }

  /**
   * 使用指定颜色数组创建阴影
   * 
   * @param colorList 颜色数组
   */
  private void applyShadowColors(int[] colorList)
  {
    shadowColors = colorList;
    // The gradient runs left to right through the colours; drawShadow sets its bounds on each
    // draw.
    shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, this.shadowColors);
    shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    shadowDrawable.setDither(true);
  }

  final void updateViewSize()
  {
    /** 获取屏幕顶格 */
    if (decorTop == 0)
    {
      // The top of the visible frame is fetched only while decorTop is still 0, so a real top of 0
      // is fetched again on every call.
      Rect r = new Rect();
      activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
      decorTop = r.top;
    }
    /** 变换尺寸 */
    viewWidth = getWidth() - leftMargin;
    viewHeight = getHeight();
  }

  public final void forceRedraw()
  {
    // forceDraw lets drawCurrentPage draw even with no turn in progress; postInvalidate also works
    // off the UI thread.
    forceDraw = true;
    postInvalidate();
  }

  public final void setPageBackground(int pageBackground)
  {
    backgroundColor = pageBackground;
  }

  public final void setPages(Bitmap current, Bitmap next)
  {
    // Only the references are stored; a null bitmap makes the matching draw step skip that page.
    this.currentPage = current;
    this.nextPage = next;
  }

  public final void setPageListener(PageTurnListener listener)
  {
    this.pageListener = listener;
  }

  private boolean tapNavigatesNext;

  /**
   * In portrait, when set, every tap outside the centre cell turns forward instead of using the
   * region's direction.
   */
  public final void setTapNavigatesNext(boolean next)
  {
    tapNavigatesNext = next;
  }

  public final void setShadowColors(int[] shadowColors)
  {
    applyShadowColors(shadowColors);
  }

  public final void flipPrevPage()
  {
    // Ignored while an animation runs, and a true from onTurnStart cancels the turn. With startX
    // and lastX at 0, the incoming page is drawn at -viewWidth, and the animation covers a full
    // +viewWidth.
    if (animator.isFinished())
    {
      if (null != pageListener && pageListener.onTurnStart(FLIP_STATE_PREV))
      {
        return;
      }
      state = FLIP_STATE_PREV;
      startX = 0;
      lastX = 0;
      reversed = false;
      animateScroll(viewWidth);
    }
  }

  public final void setFlipEnabled(boolean flipEnabled)
  {
    this.flipEnabled = flipEnabled;
  }

  public final void flipNextPage()
  {
    // Mirror of flipPrevPage: same veto check, then a scroll of -viewWidth that moves the current
    // page off to the left.
    if (animator.isFinished())
    {
      if (null != pageListener && pageListener.onTurnStart(FLIP_STATE_NEXT))
      {
        return;
      }

      state = FLIP_STATE_NEXT;
      startX = 0;
      lastX = 0;
      reversed = false;
      animateScroll(-viewWidth);
    }
  }

  public final boolean isFlipEnabled()
  {
    return flipEnabled;
  }

  /** 当前页序号 */
  public final int getPageIndex()
  {
    // Returns 0 when no listener is set.
    return pageListener == null ? 0 : pageListener.getPageIndex();
  }

  /** 没有翻页动画在进行 */
  public final boolean isIdle()
  {
    return animator.isFinished();
  }

  public final int getDecorTop()
  {
    return decorTop;
  }

  /** 按翻页方向决定两页的绘制顺序 */
  @Override
  public void onDraw(Canvas canvas)
  {
    canvas.drawColor(backgroundColor);
    // The page drawn last ends up on top. In a forward turn the sliding current page covers the
    // next page; in a backward turn the incoming page covers the current one.
    switch (state)
    {
      case FLIP_STATE_NEXT:
        drawNextPage(canvas);
        drawCurrentPage(canvas);
        break;
      case FLIP_STATE_PREV:
        drawCurrentPage(canvas);
        drawNextPage(canvas);
        break;
      default:
        drawCurrentPage(canvas);
        drawNextPage(canvas);
        break;
    }
  }

  @Override
  protected void onSizeChanged(int width, int height, int oldW, int oldH)
  {
    // Recomputes viewWidth and viewHeight from the laid-out size before the superclass is told
    // about the change.
    updateViewSize();

    if (this.pageListener != null)
    {
    }
    super.onSizeChanged(width, height, oldW, oldH);
  }

  /**
   * Latest x of the drag; the flip methods reset it to 0. Together with startX it sets every
   * drawing offset and animation distance.
   */
  float lastX;

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {

    // Without a listener every event is consumed and nothing happens.
    if (this.pageListener == null)
    {
      return true;
    }

    switch (event.getAction())
    {
      case MotionEvent.ACTION_DOWN:

        // With flipping disabled, only the down point is kept so that ACTION_UP can detect a tap
        // on the menu cell.
        if (!flipEnabled)
        {
          startX = event.getX();
          startY = event.getY();
          break;
        }

        // A down during a running animation starts no gesture, so later moves and the up see
        // touchActive as it was left.
        if (animator.isFinished())
        {
          touchActive = true;

          state = FLIP_STATE_TOUCH_NONE;
          dragDirection = FLIP_STATE_TOUCH_NONE;
          reversed = false;
          forceDraw = false;

          startX = event.getX();
          startY = event.getY();

          lastX = event.getX();
          lastY = event.getY();

          touchDownX = event.getX();
          touchDownY = event.getY();
        }
        break;
      case MotionEvent.ACTION_MOVE:

        if (!flipEnabled)
        {
          break;
        }

        if (!touchActive)
        {
          break;
        }

        if (!moved)
        {
          if (Math.abs(event.getX() - touchDownX) > touchSlop
              || Math.abs(event.getY() - touchDownY) > touchSlop)
          {
            moved = true;
          }
        }

        if (lastX == 0 || lastY == 0)
        {
        }
        else if (lastX != event.getX() || lastY != event.getY())
        {
          // The turn direction is fixed once, after the finger moves menuTapSlop (25 px) from the
          // start on either axis: rightward means backward, leftward means forward. For example,
          // down at x 500 and a move to 530 gives 30 ≥ 25 and a backward turn. The start point is
          // reset here, so offsets are measured from the moment the drag is recognised.
          if (state == FLIP_STATE_TOUCH_NONE)
          {
            if ((Math.abs(event.getX() - startX) >= menuTapSlop)
                || (Math.abs(event.getY() - startY) >= menuTapSlop))
            {
              state = (lastX < event.getX()) ? FLIP_STATE_PREV : FLIP_STATE_NEXT;
              dragDirection = state;
              startX = event.getX();
              startY = event.getY();
              lastX = event.getX();
              lastY = event.getY();

              // A true from the listener cancels the drag; touchActive = false makes the rest of
              // the gesture be ignored.
              if (pageListener != null && this.pageListener.onTurnStart(state))
              {
                touchActive = false;
                break;
              }
            }
          }

          int d = FLIP_STATE_NEXT;
          touchPoint.x = event.getX();
          touchPoint.y = event.getY();
          // Keeps touchPoint.x within (0, viewWidth).
          if (touchPoint.x >= viewWidth)
          {
            touchPoint.x = viewWidth - 1;
          }
          else if (touchPoint.x <= 0)
          {
            touchPoint.x = MIN_TOUCH_X;
          }

          // Redraws begin only once the drag has passed touchSlop.
          if (moved)
          {
            postInvalidate();
          }
          // Tracks the latest horizontal direction: moving right means backward, otherwise
          // forward. It is stored only once a drag has been recognised, and ACTION_UP compares it
          // with state to detect a reversal.
          float xpos = event.getX();
          if (xpos != lastX)
          {
            if (xpos > lastX)
            {
              d = FLIP_STATE_PREV;
            }
            if (dragDirection != FLIP_STATE_TOUCH_NONE)
            {
              if (dragDirection != d)
              {
                dragDirection = d;
              }
            }
          }
        }
        lastX = event.getX();
        lastY = event.getY();

        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:

        moved = false;

        if (!flipEnabled)
        {
          // In disabled mode, a tap that stays within 25 px and lands on the centre cell asks the
          // listener, whose result becomes the state.
          if (Math.abs(event.getX() - startX) <= menuTapSlop && Math.abs(event.getY() - startY) <= menuTapSlop)
          {
            if (this.pageListener != null
                && getTouchRegion((int) startX, (int) startY) == TouchRegion.MENU)
              state = this.pageListener.onRegionClick(TouchRegion.MENU);
          }
          break;
        }
        if (!touchActive)
        {
          break;
        }
        touchPoint.x = event.getX();
        touchPoint.y = event.getY();

        // If no drag was recognised before the finger lifted, the gesture counts as a tap.
        boolean isTouch = (state == FLIP_STATE_TOUCH_NONE);
        Log.d("BookContentView", "isTouch : " + isTouch);
        if (isTouch)
        { // 单击
          // Portrait is detected as a view narrower than it is tall.
          if (viewWidth < viewHeight)
          { // 竖屏
            if (tapNavigatesNext)
            { // 菜单区域弹菜单，其余区域翻到下一页
              if (getTouchRegion((int) startX, (int) startY) == TouchRegion.MENU)
              {
                state = this.pageListener.onRegionClick(TouchRegion.MENU);
              }
              else
              {
                state = this.pageListener.onRegionClick(TouchRegion.NEXT_PAGE);
              }
            }
            else
            {
              TouchRegion region = getTouchRegion((int) startX, (int) startY);
              state = this.pageListener.onRegionClick(region);
            }
          }
          else
          {
            state = this.pageListener.onRegionClick(getTouchRegion((int) startX, (int) startY));
          }
          // A returned no-turn or idle state ends the gesture without animation. A forward or
          // backward state is also copied into dragDirection, so the tap is treated as a turn in
          // the normal direction.
          if (state == FLIP_STATE_TOUCH_NONE || state == FLIP_STATE_IDLE)
          {
            touchActive = false;
            break;
          }
          dragDirection = state;
        }

        switch (state)
        {
          case FLIP_STATE_NEXT:
          case FLIP_STATE_PREV:
            if (this.pageListener != null)
            {
              // The second argument is true when the drag ended moving against its starting
              // direction.
              this.pageListener.onTurn(state, dragDirection != state);
            }
            int d;
            // On a reversal the motion is rolled back by the drag distance. A backward drag that
            // ends moving left with lastX - startX = 300 gives d = -300, and state becomes
            // forward.
            if (dragDirection != state)
            { // 拖拽方向与起始方向相反
              reversed = true;
              if (dragDirection == FLIP_STATE_NEXT)
              {
                d = (int) -(lastX - startX);
                state = FLIP_STATE_NEXT;
              }
              else
              {
                d = (int) (startX - lastX);
                state = FLIP_STATE_PREV;
              }
            }
            else
            { // 正向拖拽
              if (state == FLIP_STATE_NEXT)
              {
                // A normal forward turn covers the remaining distance. For example, startX 800,
                // lastX 500 and width 1080 give 300 - 1080 = -780, pushing the page the rest of
                // the way off to the left.
                d = (int) (startX - lastX) - viewWidth;
              }
              else
              {
                // A normal backward turn: startX 200, lastX 500 and width 1080 give 1080 - 300 =
                // 780 to bring the incoming page fully in.
                d = (int) (viewWidth - lastX + startX);
              }

            }
            // Taps and drags start different animator modes with the same signed distance.
            if (isTouch)
            {
              animator.startClickScroll(d);
            }
            else
            {
              animator.startScroll(d);
            }
            break;
        }
        postInvalidate();

        touchActive = false;
        break;

    }
    return true;
  }

}
