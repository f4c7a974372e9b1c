/*
 * Builds a vertical layout with a title TextView and a horizontal row; setConditions fills the row
 * with one TextView per string, and select restyles every choice so only the picked one is filled
 * blue with white text. selectedIndex is the shared state: a tap or setConditions writes it,
 * getSelectViewIndex reads it.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A title followed by a row of choices of which exactly one is picked (the first at the start);
 * tapping a choice picks it.
 */
public class SelectionConditionView extends LinearLayout {

    private final TextView titleView;
    private final LinearLayout choicesLayout;
    private final List<TextView> choiceViews = new ArrayList<>();
    private int selectedIndex = 0;

    public SelectionConditionView(Context context) {
        this(context, null);
    }

    public SelectionConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = dp(8);
        setPadding(pad * 2, pad, pad * 2, pad);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(titleView);
        choicesLayout = new LinearLayout(context);
        choicesLayout.setOrientation(HORIZONTAL);
        choicesLayout.setPadding(0, pad, 0, 0);
        addView(choicesLayout);
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates: at density 0.75, dp(1) gives 0.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setConditions(List<String> conditions) {
        // Old choices are removed from both the layout and the list so indexes in choiceViews
        // match the new strings.
        choicesLayout.removeAllViews();
        choiceViews.clear();
        for (int i = 0; i < conditions.size(); i++) {
            final int index = i;
            TextView choice = new TextView(getContext());
            choice.setText(conditions.get(i));
            choice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            choice.setGravity(Gravity.CENTER);
            choice.setPadding(dp(10), dp(5), dp(10), dp(5));
            // index is a per-iteration copy, so each listener selects its own position.
            choice.setOnClickListener(v -> select(index));
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.rightMargin = dp(8);
            choicesLayout.addView(choice, params);
            choiceViews.add(choice);
        }
        // The previous pick survives a new list only if its index is still in range: index 3 with
        // two new choices falls back to 0. With an empty list selectedIndex becomes 0 though
        // nothing is shown.
        select(selectedIndex < conditions.size() ? selectedIndex : 0);
    }

    private void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < choiceViews.size(); i++) {
            boolean selected = i == index;
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(dp(4));
            // A fresh drawable per choice, since the selected and unselected looks differ; the
            // stroke falls back to 1 px where dp(1) truncates to 0.
            shape.setStroke(dp(1) > 0 ? dp(1) : 1, selected ? 0xFF2F86F6 : 0xFFCCCCCC);
            shape.setColor(selected ? 0xFF2F86F6 : Color.WHITE);
            choiceViews.get(i).setBackground(shape);
            choiceViews.get(i).setTextColor(selected ? Color.WHITE : 0xFF333333);
        }
    }

    /** 选中项的下标 */
    public int getSelectViewIndex() {
        return selectedIndex;
    }
}
