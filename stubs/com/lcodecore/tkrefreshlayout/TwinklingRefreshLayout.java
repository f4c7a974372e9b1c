// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout 1.0.x, jcenter-only, served by no
// registry). A layout around one scrolling child: pulling down at the top shows the header and, released far
// enough, refreshes (listener.onRefresh); pulling up at the bottom loads more (listener.onLoadMore).
// finishRefreshing()/finishLoadmore() end them; startRefresh() refreshes from code.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The attributes in attrs are not read, so the header is always 80dp high and a pull stops at
 * 120dp, whereas TwinklingRefreshLayout reads both heights from the layout's XML attributes.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private final float headHeight;
    private final float maxHeadHeight;
    private final int touchSlop;
    private IHeaderView headerView;
    private RefreshListenerAdapter listener;
    private View content;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private boolean dragging;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        headHeight = 80 * density;
        maxHeadHeight = 120 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
    }

    public void setHeaderView(IHeaderView header) {
        if (headerView != null) {
            removeView(headerView.getView());
        }
        headerView = header;
        if (header != null) {
            View v = header.getView();
            addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, (int) headHeight));
            v.setTranslationY(-headHeight);
        }
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    /** Shows the header spinning and calls onRefresh, as a completed pull does. */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        // The content and the header jump straight to the refresh position, whereas the library
        // animates them there.
        moveContent(headHeight);
        if (headerView != null) {
            headerView.startAnim(maxHeadHeight, headHeight);
        }
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    public void finishRefreshing() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        if (headerView != null) {
            headerView.onFinish(() -> {
                moveContent(0);
                headerView.reset();
            });
        } else {
            moveContent(0);
        }
    }

    public void finishLoadmore() {
        loadingMore = false;
    }

    private void startLoadMore() {
        if (loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    private void moveContent(float offset) {
        if (content == null && getChildCount() > 0) {
            content = getChildAt(0);
        }
        if (content != null && (headerView == null || content != headerView.getView())) {
            content.setTranslationY(offset);
        }
        if (headerView != null) {
            headerView.getView().setTranslationY(offset - headHeight);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (refreshing || Math.abs(dy) < touchSlop || content == null) {
                    break;
                }
                if (dy > 0 && !content.canScrollVertically(-1)) {
                    dragging = true;
                    return true;
                }
                // Load more starts as soon as an upward drag passes the touch slop at the bottom,
                // and no footer is shown, unlike the library, which shows a bottom view that is
                // pulled up first.
                if (dy < 0 && !content.canScrollVertically(1)) {
                    startLoadMore();
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        float pulled = Math.min(Math.max(ev.getY() - downY, 0), maxHeadHeight);
        float fraction = pulled / headHeight;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveContent(pulled);
                if (headerView != null) {
                    headerView.onPullingDown(fraction, maxHeadHeight, headHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (headerView != null) {
                    headerView.onPullReleasing(fraction, maxHeadHeight, headHeight);
                }
                if (fraction >= 1 && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh();
                } else {
                    moveContent(0);
                }
                return true;
            default:
                return true;
        }
    }
}
