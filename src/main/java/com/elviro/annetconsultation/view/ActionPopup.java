/*
 * Builds a bottom action sheet in code as one vertical stack: a hidden confirmation strip, two
 * buttons that share the caller's listener, and a cancel button that only dismisses. The class
 * does not show itself: the caller positions the popup and uses the two getters to reveal the
 * strip or change the action button. Focusable and outside-touchable with a background drawable,
 * so a tap outside the sheet closes it.
 */
package com.elviro.annetconsultation.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.hospital.szykyy.R;

/**
 * An action sheet shown at the bottom of a screen: "修改备注", the action button ("删除好友";
 * its id is btn_delete_friend) and "取消". The two first buttons go to the click listener, which
 * tells them apart by id. The action layout above them (a confirmation line) is hidden until a
 * screen shows it.
 */
public class ActionPopup extends PopupWindow {

    /**
     * Starts GONE and stays hidden until a caller changes it through getActionLayout.
     */
    private final LinearLayout actionLayout;
    private final Button actionButton;

    public ActionPopup(Activity activity, View.OnClickListener listener) {
        super(activity);
        // Converts the dp sizes below to pixels by truncating, e.g. 14 dp at density 3 gives 42 px
        // of padding.
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF2F2F2);

        actionLayout = new LinearLayout(activity);
        actionLayout.setGravity(Gravity.CENTER);
        actionLayout.setBackgroundColor(Color.WHITE);
        actionLayout.setVisibility(View.GONE);
        TextView tip = new TextView(activity);
        tip.setText("确定执行此操作？");
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tip.setPadding(0, (int) (14 * density), 0, (int) (14 * density));
        actionLayout.addView(tip);
        root.addView(actionLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Goes to the shared listener, which recognises it by btn_modify_friend_remark.
        Button remark = button(activity, "修改备注", R.id.btn_modify_friend_remark, listener);
        root.addView(remark, row(1, density));
        actionButton = button(activity, "删除好友", R.id.btn_delete_friend, listener);
        actionButton.setTextColor(Color.RED);
        root.addView(actionButton, row(1, density));
        // Cancel gets NO_ID and its own lambda, so the shared listener never receives it.
        Button cancel = button(activity, "取消", View.NO_ID, v -> dismiss());
        // The 8 dp gap (against 1 dp for the other rows) sets cancel apart, and the thin gaps let
        // the grey root show through as dividers.
        root.addView(cancel, row(8, density));

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background keeps only the root's grey visible, while still giving the
        // popup the background that outside-touch dismissal works with.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Every button gets the same white background, so only text colour and id tell them apart.
     */
    private static Button button(Activity activity, String text, int id, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setId(id);
        button.setText(text);
        button.setBackgroundColor(Color.WHITE);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Full-width row with a top margin converted from dp, e.g. 8 dp at density 1.5 gives 12 px.
     */
    private static LinearLayout.LayoutParams row(int topMarginDp, float density) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (topMarginDp * density);
        return params;
    }

    /**
     * Returns the live view, so visibility changes show on the open popup at once.
     */
    public LinearLayout getActionLayout() {
        return actionLayout;
    }

    /**
     * The live button, so callers can relabel or recolour it after construction.
     */
    public Button getActionButton() {
        return actionButton;
    }
}
