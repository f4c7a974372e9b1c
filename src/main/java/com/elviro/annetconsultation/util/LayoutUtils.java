package com.elviro.annetconsultation.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.util2.ScreenUtils;

/**
 * Sizes are derived from the screen width, not from measuring the views.
 */
public class LayoutUtils {
    /**
     * 设置GridView的高度
     * GridView的高度 = 项数目/列数目 * 单个项目高度
     *
     * @param gridView GridView
     * @param count    项数目
     */
    public static void setGridHeight(GridView gridView, int count) {
        if (gridView.getAdapter() == null) {
            return;
        }
        int FIELD_SIZE = 3;
        int itemWidth = ScreenUtils.getScreenWidth(CCPApplication.getInstance().getApplicationContext()) / FIELD_SIZE;
        // Integer division runs before ceil, so the remainder is added below. 7 items: 7/3 = 2,
        // plus 1 gives 3 rows.
        int line = (int) Math.ceil(count / FIELD_SIZE);
        if ((count > FIELD_SIZE) && ((count % FIELD_SIZE) != 0)) {
            line++;
        }

        // One or two items give 0 rows from the division, so they are raised to one row; 0 items
        // gives height 0.
        if (count != 0 && line == 0)
            line = 1;

        int totalHeight = itemWidth * line;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    /**
     * 通过设置适配器，重新确定ListView的高度
     *
     * @param listView ListView
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // Every item view is built and measured unconstrained, so the cost grows with the
            // adapter size.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider sits between each pair of items, so n items add n - 1 dividers.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        listView.setLayoutParams(params);
    }

    /**
     * 根据屏宽设置View宽高
     *
     * @param context context
     * @param view    view
     * @param cols    列数
     * @return 边长
     */
    public static int setSquareSize(Context context, View view, int cols) {
        // cols must be nonzero. A 1080-pixel screen with 3 columns gives 360. The context argument
        // is not used.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int size = ScreenUtils.getScreenWidth(CCPApplication.getInstance().getApplicationContext()) / cols;
        params.width = size;
        params.height = size;
        view.setLayoutParams(params);
        return size;
    }

    public static void fixListViewHeight(ListView listView) {
        setListViewHeight(listView);
    }
}
