// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), not served by any registry:
// a vertical layout with a header above its one content view, refreshed by startRefresh() or a pull.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Holds one content view (from XML) and a header added by setHeaderView. The header stays hidden
 * until the content, scrolled to its top, is pulled down; a pull past the header height, or
 * startRefresh(), starts a refresh and calls the listener's onRefresh. finishRefreshing() ends it.
 */
public class TwinklingRefreshLayout extends LinearLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final float headHeight;
    private final float maxHeadHeight;
    private final int touchSlop;

    private IHeaderView header;
    private RefreshListenerAdapter listener;
    private boolean refreshing;
    private float downY;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        headHeight = 60 * density;
        maxHeadHeight = 120 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** This stand-in has no load-more footer, so there is nothing to switch. */
    public void setEnableLoadmore(boolean enable) {
    }

    /** Puts the header's view above the content, replacing any earlier header. */
    public void setHeaderView(IHeaderView headerView) {
        if (header != null) removeView(header.getView());
        header = headerView;
        if (header == null) return;
        View view = header.getView();
        view.setVisibility(GONE);
        addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) headHeight));
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        listener = refreshListener;
    }

    /** Starts a refresh on the main looper, unless one is running. */
    public void startRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                beginRefresh();
            }
        });
    }

    /** Ends the running refresh: the header finishes, then hides. Does nothing when idle. */
    public void finishRefreshing() {
        if (!refreshing) return;
        refreshing = false;
        if (header == null) return;
        header.onFinish(new OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                hideHeader();
            }
        });
    }

    private void beginRefresh() {
        if (refreshing) return;
        refreshing = true;
        if (header != null) {
            setHeaderHeight(headHeight);
            header.startAnim(maxHeadHeight, headHeight);
        }
        if (listener != null) listener.onRefresh(this);
    }

    private void hideHeader() {
        if (refreshing || header == null) return;
        header.getView().setVisibility(GONE);
        header.reset();
    }

    private void setHeaderHeight(float height) {
        View view = header.getView();
        view.getLayoutParams().height = (int) height;
        view.setVisibility(VISIBLE);
        view.requestLayout();
    }

    private boolean contentCanScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (header == null || child != header.getView()) return child.canScrollVertically(-1);
        }
        return false;
    }

    /** The pulled height: half the finger's way down, at most maxHeadHeight. */
    private float pulled(MotionEvent event) {
        return Math.min(Math.max(event.getY() - downY, 0) / 2, maxHeadHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && header != null
                && event.getY() - downY > touchSlop && !contentCanScrollUp()) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing || header == null) return super.onTouchEvent(event);
        float pulled = pulled(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight(pulled);
                header.onPullingDown(pulled / headHeight, maxHeadHeight, headHeight);
                return true;
            case MotionEvent.ACTION_UP:
                if (pulled >= headHeight) {
                    beginRefresh();
                    return true;
                }
                // Falls through: a short pull is let go like a cancel.
            case MotionEvent.ACTION_CANCEL:
                header.onPullReleasing(pulled / headHeight, maxHeadHeight, headHeight);
                hideHeader();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
