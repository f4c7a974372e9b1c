/*
 * A vertical row with a name label over a list. The row keeps no references and holds no data:
 * callers reach both children by the ids set here, fill the label and give the list its adapter.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.hospital.szykyy.R;

/**
 * A form row with a list: its name (tv_view_base_name) over the chosen members (lv_members).
 */
public class BaseItemView2 extends LinearLayout {

    public BaseItemView2(Context context) {
        this(context, null);
    }

    public BaseItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The same 12 dp padding as the other form rows.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        TextView nameView = new TextView(context);
        nameView.setId(R.id.tv_view_base_name);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Typed as ListView, so code that looks it up by lv_members gets the ListView API.
        ListView members = new NestListView(context);
        members.setId(R.id.lv_members);
        addView(members, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
