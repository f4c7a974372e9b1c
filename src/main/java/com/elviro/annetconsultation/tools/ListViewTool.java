package com.elviro.annetconsultation.tools;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.elviro.annetconsultation.util.LayoutUtils;

/**
 * The older name of {@link LayoutUtils}: list heights measured from the adapter's rows, and square
 * cells sized from the screen width.
 */
public class ListViewTool {

    /** 根据子项重新设定 ListView 的高度。 */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        LayoutUtils.setListViewHeight(listView);
    }

    /** 按项数（每行 3 项）设定 GridView 的高度。 */
    public static void setListViewHeightBasedOnChildren(GridView gridView, int count) {
        LayoutUtils.setGridHeight(gridView, count);
    }

    /** 按屏宽和列数把 view 设为正方形，返回边长。 */
    public static int setListwidthByCount(Context context, View view, int cols) {
        return LayoutUtils.setSquareSize(context, view, cols);
    }
}
