/*
 * Each show call builds a new PopupWindow: a horizontal dark bar with one white label per item,
 * plus an optional arrow, measured and then placed at the pressed screen point. The listener first
 * decides through canShow whether to show it at all and later receives the chosen item through
 * onItemClick; a tap on an item dismisses the popup before that call.
 */
package com.elviro.annetconsultation.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A dark bubble with a row of menu words, shown over the point of a long press on a list item.
 * Near the top of the screen (closer than the "size" in dp) it opens below the point instead. With
 * the flag set a small mark points at the touched point.
 */
public class ActionPopup {

    /**
     * What the list does with the menu. Screens name the two calls differently; each pair is the
     * same call, so a listener overrides the one of each pair it knows.
     */
    public interface ActionPopupListener {
        /**
         * Both defaults end at shouldShowItem, which allows every item, so a listener that
         * overrides neither shows the menu.
         */
        default boolean canShow(View rootView, View anchorView, int position) {
            return shouldShowItem(rootView, anchorView, position);
        }

        default boolean shouldShowItem(View rootView, View anchorView, int position) {
            return true;
        }

        /**
         * Forwards to onItemSelected, which does nothing, so overriding either name receives the
         * click.
         */
        default void onItemClick(View anchorView, int position, int menuItemPosition) {
            onItemSelected(anchorView, position, menuItemPosition);
        }

        default void onItemSelected(View anchorView, int position, int menuItemPosition) {
        }
    }

    private final Context context;
    private boolean showMark = true;
    private float sizeDp = 80f;
    private PopupWindow popupWindow;

    public ActionPopup(Context context) {
        this.context = context;
    }

    /** 是否在按下的位置显示指示 */
    public void setFlag(boolean showMark) {
        this.showMark = showMark;
    }

    /**
     * Same as setFlag.
     */
    public void setShowTitle(boolean showMark) {
        setFlag(showMark);
    }

    /** 距屏幕顶部小于该值（dp）时菜单显示在按下位置的下方 */
    public void setSize(float dp) {
        this.sizeDp = dp;
    }

    /**
     * Same as setSize.
     */
    public void setItemWidth(float dp) {
        setSize(dp);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void show(final View anchorView, final int position, float rawX, float rawY, final List<String> items,
                     final ActionPopupListener listener) {
        // Null or empty items or a null listener show nothing.
        if (items == null || items.isEmpty() || listener == null) {
            return;
        }
        // The anchor's parent is passed as rootView; an anchor without a View parent is passed as
        // its own root.
        View rootView = anchorView.getParent() instanceof View ? (View) anchorView.getParent() : anchorView;
        if (!listener.canShow(rootView, anchorView, position)) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6333333);
        background.setCornerRadius(6 * density);
        bar.setBackground(background);
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView item = new TextView(context);
            item.setText(items.get(i));
            item.setTextColor(Color.WHITE);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setPadding((int) (14 * density), (int) (9 * density), (int) (14 * density), (int) (9 * density));
            item.setOnClickListener(v -> {
                dismiss();
                // Reports the list position and the index of the tapped item in items.
                listener.onItemClick(anchorView, position, index);
            });
            bar.addView(item);
        }
        // The top zone is sizeDp plus 48 dp: with the default 80 and density 2, a press above 256
        // px opens the menu below it.
        boolean below = rawY < sizeDp * density + 48 * density;
        TextView mark = null;
        if (showMark) {
            mark = new TextView(context);
            mark.setText(below ? "▲" : "▼");
            mark.setTextColor(0xE6333333);
            mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }
        // The arrow sits on the side facing the point: above the bar when the menu opens below,
        // under it otherwise.
        if (mark != null && below) {
            column.addView(mark);
        }
        column.addView(bar);
        if (mark != null && !below) {
            column.addView(mark);
        }
        // Measured without limits so its size is known for placing it before the window exists.
        column.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = column.getMeasuredWidth();
        int height = column.getMeasuredHeight();
        // The true argument makes the window focusable, and with the transparent background a tap
        // outside dismisses it.
        popupWindow = new PopupWindow(column, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Centres the popup on the press and keeps it on screen: screen 1080, width 400 and rawX
        // 1000 give 800, clamped to 680; a popup wider than the screen starts at 0.
        int x = Math.max(0, Math.min(screenWidth - width, (int) rawX - width / 2));
        // Above the point, the popup's bottom edge meets it; below, its top edge does.
        int y = below ? (int) rawY : (int) rawY - height;
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, x, y);
    }
}
