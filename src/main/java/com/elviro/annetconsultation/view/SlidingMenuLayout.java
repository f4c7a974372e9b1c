/*
 * Places the content and the menu side by side, the menu starting just past the right edge, and
 * reveals the menu by scrolling the layout's own content horizontally between 0 and the menu
 * width. onInterceptTouchEvent takes the gesture from the children once the finger moves sideways
 * past the touch slop; onTouchEvent then drags, and on release openMenu or closeMenu animate with
 * a Scroller that computeScroll advances frame by frame. Both report to the shared manager, which
 * closes the previously open row when another opens.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row with a hidden menu on its right: the first child is the content (as wide as the
 * row), the second the menu. Dragging the row to the left opens the menu; a tap on the content
 * closes it or, when it is closed, counts as a click on the content. The rows sharing one
 * {@link MenuGroupOpenMenuManage} keep at most one menu open.
 */
public class SlidingMenuLayout extends ViewGroup {

    /** Keeps at most one open menu among the rows that share it. */
    public static class MenuGroupOpenMenuManage {
        private SlidingMenuLayout openMenu;

        void onOpened(SlidingMenuLayout layout) {
            if (openMenu != null && openMenu != layout) {
                // Closing the old row calls back onClosed with it, which clears openMenu before it
                // is set to the new row below.
                openMenu.closeMenu();
            }
            openMenu = layout;
        }

        void onClosed(SlidingMenuLayout layout) {
            if (openMenu == layout) {
                openMenu = null;
            }
        }
    }

    /** The same manager under the name some adapters give it. */
    public static class OpenMenuManager extends MenuGroupOpenMenuManage {
    }

    public interface OnMenuClickListener {
        void onClick();
    }

    public interface OnContentClickListener {
        void onClick();
    }

    private final Scroller scroller;
    private final int touchSlop;
    private MenuGroupOpenMenuManage manage;
    private OnMenuClickListener menuClickListener;
    private OnContentClickListener contentClickListener;
    private float downX;
    private float lastX;
    private boolean dragging;
    private boolean open;

    public SlidingMenuLayout(Context context) {
        this(context, null);
    }

    public SlidingMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuGroupOpenMenuManage(MenuGroupOpenMenuManage manage) {
        this.manage = manage;
    }

    public void setMenuOnItemOnClickListener(OnMenuClickListener listener) {
        this.menuClickListener = listener;
    }

    public void setOnContentClickListener(OnContentClickListener listener) {
        this.contentClickListener = listener;
    }

    public boolean isOpenMenu() {
        return open;
    }

    public boolean isMenuOpen() {
        return open;
    }

    public void closeMenu() {
        smoothTo(0);
        // open changes at once, while the scroll still animates for 200 ms.
        open = false;
        if (manage != null) {
            manage.onClosed(this);
        }
    }

    public void openMenu() {
        smoothTo(menuWidth());
        open = true;
        if (manage != null) {
            manage.onOpened(this);
        }
    }

    private int menuWidth() {
        // Without a second child the menu width is 0, so the row cannot open.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    private void smoothTo(int x) {
        // Animates from wherever the row is now, so a half-dragged row finishes from its current
        // position.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Called by the framework while drawing; each step scrolls and asks for another frame
            // until the Scroller finishes.
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            // Only a menu child present when inflation finishes gets this listener; a tap on it
            // closes the row before the listener runs.
            getChildAt(1).setOnClickListener(v -> {
                closeMenu();
                if (menuClickListener != null) {
                    menuClickListener.onClick();
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The content is forced to the row's width so the menu is fully hidden at scroll 0;
            // the menu follows its own layout params.
            int childWidthSpec = i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            // Re-measuring at the final height stretches the menu to the row: a 72 px content and
            // a 50 px menu leave the menu 72 px tall.
            menu.measure(MeasureSpec.makeMeasureSpec(menu.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed left to right, so the menu's left edge is at the content width
            // and is reached only by scrolling.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recording the down position here also gives onTouchEvent its starting lastX once
                // the gesture is taken over.
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // Stops the parent from taking the gesture for its own scrolling while the row
                    // slides.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                // Returning true on down, reached when no child consumed it, keeps the following
                // moves coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Moving left increases the scroll: scroll 0, lastX 300 and a move to 260 give
                    // 40, clamped to 0..menuWidth.
                    int x = getScrollX() + (int) (lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Past half the menu width it opens, otherwise it closes: with a 150 px menu,
                    // 80 opens and 75 closes.
                    if (getScrollX() > menuWidth() / 2) {
                        openMenu();
                    } else {
                        closeMenu();
                    }
                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                    // A tap without a drag closes an open menu first and counts as a content click
                    // only when the menu was closed; a cancel without a drag does nothing.
                    if (open) {
                        closeMenu();
                    } else if (contentClickListener != null) {
                        contentClickListener.onClick();
                    }
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
