/*
 * A row with a content child and a hidden action child to its right; dragging left scrolls the
 * whole layout so the action slides in. Measuring sizes the content and gives the action its own
 * width at the row's height, and layout places the action just past the right edge. Touch handling
 * takes over horizontal drags and clamps the scroll between 0 and the action width. On release, a
 * Scroller animates the row fully open or shut, stepped by computeScroll.
 */
package com.solbetro.develop.library.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 描述：侧滑布局，第一个子控件是内容，第二个是藏在右侧的操作按钮，向左滑动显示按钮
 */
public class VMSwipeLayout extends ViewGroup {
    private Scroller scroller;
    private int touchSlop;
    // 是否可以滑动
    private boolean isSwipe = true;
    // 是否正在横向拖动
    private boolean isDragging;
    /**
     * Where the current gesture started, together with the scroll offset at that moment, so moves
     * are applied relative to the gesture start.
     */
    private float downX;
    private float downY;
    private int downScrollX;

    public VMSwipeLayout(Context context) {
        this(context, null);
    }

    public VMSwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        // Distance a finger may move before the move counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 设置是否可以滑动，不可滑动时立即关闭
     */
    public void setSwipe(boolean swipe) {
        this.isSwipe = swipe;
        if (!swipe) {
            // Stops any running snap first, otherwise computeScroll would keep scrolling after the
            // reset.
            scroller.abortAnimation();
            scrollTo(0, 0);
        }
    }

    /**
     * 自动滑动
     *
     * @param state 1 关闭，0 打开
     */
    public void scrollAuto(int state) {
        // State 1 targets 0 and any other value the action width. startScroll over 250 ms plus the
        // invalidate make computeScroll step the offset frame by frame.
        int target = state == 1 ? 0 : getMenuWidth();
        if (target != getScrollX()) {
            scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 250);
            postInvalidate();
        }
    }

    private int getMenuWidth() {
        // Uses the measured width, so before the first measure this is 0.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        // The row takes the content's size within the parent's limits.
        int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
        if (getChildCount() > 1) {
            // The menu keeps its own width and takes the row's height.
            View menu = getChildAt(1);
            // Combines an AT_MOST bound of the row width with the child's layout width. A fixed
            // width is kept, MATCH_PARENT becomes the row width, and WRAP_CONTENT wraps up to it.
            int menuWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    0, menu.getLayoutParams().width);
            menu.measure(menuWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, width, height);
        }
        if (getChildCount() > 1) {
            // Placed from the row's right edge outward, so it is visible only while scrollX is
            // above 0.
            getChildAt(1).layout(width, 0, width + getMenuWidth(), height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isSwipe) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                isDragging = false;
                // A new touch stops any running snap where it is.
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // A drag starts only on a move beyond the slop that is more horizontal than
                // vertical, so vertical list scrolling passes through.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    // Only a horizontal drag is taken from the children and from the list.
                    isDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // Returning true from the first drag move takes the rest of the gesture away from the
        // children and sends it to onTouchEvent.
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isSwipe) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Reached directly when no child took the down event; here any horizontal move
                // past the slop starts the drag, with no vertical check.
                if (!isDragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    isDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (isDragging) {
                    // E.g. down at x 300 with scroll 0 and the finger now at 200 gives an offset
                    // of 100, clamped to 0..menu width.
                    int x = downScrollX + (int) (downX - ev.getX());
                    scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps open past half the menu width, else shut.
                scrollAuto(getScrollX() > getMenuWidth() / 2 ? 0 : 1);
                isDragging = false;
                break;
            default:
                break;
        }
        // Always true, so the layout keeps receiving the rest of this gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        // Runs each frame while the Scroller animates; postInvalidate requests the next frame
        // until the animation finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}
