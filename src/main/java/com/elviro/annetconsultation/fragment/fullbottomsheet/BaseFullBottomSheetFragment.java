/*
 * A bottom-sheet dialog fragment whose onStart sizes the sheet to the screen height minus a top
 * gap given in dp, then opens it fully expanded; subclasses supply the content through
 * onCreateView. setTopOffset has to be called before onStart, because only onStart reads the gap.
 */
package com.elviro.annetconsultation.fragment.fullbottomsheet;

import android.app.Dialog;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * 从底部弹出、几乎占满屏幕的对话框 Fragment：弹出后直接展开，顶部留出 setTopOffset 设定的高度（dp）；
 * 内容由子类的 onCreateView 提供。
 */
public class BaseFullBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Defaults to 0, which makes the sheet as tall as the whole screen.
     */
    private int topOffsetDp;

    /** 顶部留白（dp） */
    public void setTopOffset(int dp) {
        topOffsetDp = dp;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (!(dialog instanceof BottomSheetDialog)) {
            return;
        }
        // The sheet view comes from the support library's dialog layout; when it is absent there
        // is nothing to resize.
        View sheet = dialog.findViewById(android.support.design.R.id.design_bottom_sheet);
        if (sheet == null) {
            return;
        }
        int screen = getResources().getDisplayMetrics().heightPixels;
        int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topOffsetDp,
                getResources().getDisplayMetrics());
        ViewGroup.LayoutParams params = sheet.getLayoutParams();
        // Example: a 1920 px screen with a 48 dp gap at density 3 gives 1920 − 144 = 1776 px. A
        // gap larger than the screen clamps the height to 0.
        params.height = Math.max(screen - offset, 0);
        sheet.setLayoutParams(params);
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
        // With the peek height equal to the full height, the collapsed state shows as much as the
        // expanded one.
        behavior.setPeekHeight(params.height);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
