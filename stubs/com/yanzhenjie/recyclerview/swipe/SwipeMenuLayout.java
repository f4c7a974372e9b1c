// Stand-in for SwipeRecyclerView 1.0.x (com.yanzhenjie.recyclerview.swipe): Central serves only 1.1.4, whose
// API differs (no SwipeMenuAdapter, another click listener), so the 1.0.x API the app calls is written here.
// One item: the content over its right-hand menu. Swiping the content left reveals the menu; a menu button
// calls the RecyclerView's OnSwipeMenuItemClickListener with this layout as the Closeable.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeMenuLayout extends FrameLayout implements Closeable {
    private final SwipeMenuRecyclerView recyclerView;
    private final View content;
    private final LinearLayout menuView;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;

    SwipeMenuLayout(SwipeMenuRecyclerView recyclerView, View content, SwipeMenu menu) {
        super(recyclerView.getContext());
        this.recyclerView = recyclerView;
        this.content = content;
        Context context = recyclerView.getContext();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        menuView.setVisibility(INVISIBLE);
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        for (int i = 0; i < menu.items.size(); i++) {
            menuView.addView(createItemView(menu.items.get(i), i));
        }
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
                lp != null ? lp.height : LayoutParams.WRAP_CONTENT));
    }

    private View createItemView(SwipeMenuItem item, int position) {
        LinearLayout itemView = new LinearLayout(item.context);
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setGravity(Gravity.CENTER);
        if (item.background != 0) {
            itemView.setBackgroundResource(item.background);
        }
        if (item.image != 0) {
            ImageView image = new ImageView(item.context);
            image.setImageResource(item.image);
            itemView.addView(image);
        }
        if (item.text != null) {
            TextView text = new TextView(item.context);
            text.setText(item.text);
            text.setTextColor(item.textColor);
            text.setGravity(Gravity.CENTER);
            itemView.addView(text);
        }
        itemView.setLayoutParams(new LinearLayout.LayoutParams(item.width,
                item.height == ViewGroup.LayoutParams.WRAP_CONTENT ? ViewGroup.LayoutParams.MATCH_PARENT : item.height));
        itemView.setOnClickListener(v -> {
            OnSwipeMenuItemClickListener listener = recyclerView.menuItemClickListener;
            int adapterPosition = recyclerView.getChildAdapterPosition(this);
            if (listener != null && adapterPosition != SwipeMenuRecyclerView.NO_POSITION) {
                // This stub builds only the right-hand menu, so every button click reports
                // RIGHT_DIRECTION; in SwipeRecyclerView 1.0.x the left menu from the
                // SwipeMenuCreator is also shown, and its buttons report LEFT_DIRECTION.
                listener.onItemClick(this, adapterPosition, position, SwipeMenuRecyclerView.RIGHT_DIRECTION);
            }
        });
        return itemView;
    }

    private void moveTo(float translation, boolean animate) {
        float x = Math.max(-menuView.getWidth(), Math.min(0, translation));
        menuView.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
        if (animate) {
            content.animate().translationX(x).setDuration(200).withEndAction(() ->
                    menuView.setVisibility(content.getTranslationX() < 0 ? VISIBLE : INVISIBLE)).start();
        } else {
            content.setTranslationX(x);
        }
    }

    @Override
    public void smoothCloseMenu() {
        moveTo(0, true);
    }

    /** Notes the down point, and turns a mostly horizontal move past the touch slop into a swipe. */
    private boolean track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            startTranslation = content.getTranslationX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!track(ev)) {
            // Not a swipe: the wrapper's own click listener (the holder's itemView) still works.
            super.onTouchEvent(ev);
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo(startTranslation + ev.getX() - downX, false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                boolean open = -content.getTranslationX() > menuView.getWidth() / 2f;
                moveTo(open ? -menuView.getWidth() : 0, true);
                return true;
            default:
                return true;
        }
    }
}
