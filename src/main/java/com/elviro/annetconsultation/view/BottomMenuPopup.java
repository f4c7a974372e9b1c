/*
 * Base class for bottom menus: a grey stack holding an empty rows container above a fixed cancel
 * row. Subclasses call addRow after super, so each choice appears above cancel in the order it was
 * added. row and dp are shared helpers, and both need the activity field.
 */
package com.elviro.annetconsultation.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A menu shown at the bottom of a screen: one row per choice, then "取消". A choice goes to the
 * screen's click listener, which tells it apart by the row's id.
 */
public class BottomMenuPopup extends PopupWindow {

    /**
     * Kept separate from the root so rows added later land above cancel, not below it.
     */
    protected final LinearLayout rows;
    protected final Activity activity;

    public BottomMenuPopup(Activity activity) {
        super(activity);
        // Must be set before row and dp run below, because both read it.
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF2F2F2);
        rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        root.addView(rows);
        // NO_ID plus its own dismiss lambda keeps cancel away from the screen's listener.
        TextView cancel = row("取消", View.NO_ID, v -> dismiss());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // An 8 dp gap sets cancel apart from the choices.
        params.topMargin = dp(8);
        root.addView(cancel, params);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected int dp(int value) {
        // Truncates to whole pixels, e.g. 14 dp at density 2.75 gives 38 px.
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Builds a centred, padded, white row without adding it anywhere; callers choose the parent
     * and margins.
     */
    protected TextView row(String text, int id, View.OnClickListener listener) {
        TextView row = new TextView(activity);
        row.setId(id);
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(android.view.Gravity.CENTER);
        row.setPadding(0, dp(14), 0, dp(14));
        row.setBackgroundColor(Color.WHITE);
        row.setOnClickListener(listener);
        return row;
    }

    protected void addRow(String text, int id, View.OnClickListener listener) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 1 raw pixel, not dp: the gap lets the grey root show as a divider line between rows.
        params.bottomMargin = 1;
        rows.addView(row(text, id, listener), params);
    }
}
