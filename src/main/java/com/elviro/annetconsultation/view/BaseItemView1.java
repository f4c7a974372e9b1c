/*
 * A form row built in code: a title with an icon at its right, then one text view and one edit
 * text, of which only one is visible at a time. Both content views always exist. setModle only
 * swaps their visibility, and setContext writes to both, so changing the mode keeps the same
 * content. The ids let screens reach each part with findViewById.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.hospital.szykyy.R;

/**
 * A form row: a title (tv_view_base_title), then the content either typed (et_view_base_text,
 * mode 0) or shown (tv_view_base_text, mode 1), and an arrow (im_view_base_icon).
 */
public class BaseItemView1 extends LinearLayout {

    private final TextView titleView;
    private final TextView textView;
    private final EditText editText;
    private final ImageView iconView;

    public BaseItemView1(Context context) {
        this(context, null);
    }

    public BaseItemView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 12 dp padding on every side; half of it is reused as the gap above the shown text.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        LinearLayout head = new LinearLayout(context);
        head.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setId(R.id.tv_view_base_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Zero width with weight 1 lets the title take the free width and pushes the icon to the
        // right edge.
        head.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // No image is set here; the icon stays empty until a caller sets one through its id.
        iconView = new ImageView(context);
        iconView.setId(R.id.im_view_base_icon);
        head.addView(iconView);
        addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        textView = new TextView(context);
        textView.setId(R.id.tv_view_base_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setPadding(0, pad / 2, 0, 0);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setId(R.id.et_view_base_text);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Multi-line input that starts at the top-left and is at least three lines tall.
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setMinLines(3);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Display mode is the default.
        setModle(1);
    }

    /** 0：可输入；1：只显示 */
    public void setModle(int mode) {
        // Any value other than 0 counts as display mode, e.g. 2 behaves like 1.
        editText.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        textView.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
    }

    /** 内容文字（输入框与显示框同时设置） */
    public void setContext(String text) {
        textView.setText(text);
        // Text typed into the edit text later is not copied back to the text view, so after input
        // the two can differ.
        editText.setText(text);
    }
}
