/*
 * Lays out its children either as one full-size view or as a grid. With layout type 0, the first
 * child fills the whole area and the second gets a zero-size rectangle at the bottom-right corner,
 * so it is not visible. Any other type places children row by row into equal cells. The setters
 * change the type and grid size but do not request a new layout themselves.
 */
package com.elviro.annetconsultation.activity.ilvlive;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;

public class TRTCVideoLayoutManager extends ViewGroup {

    /**
     * With these defaults, a 2x2 grid is used.
     */
    private int layoutType = 1;
    private int rowsMaxCount = 2;
    private int columnsMaxCount = 2;
    private final List<VideoViewInfo> videoViewInfos = new ArrayList<>();

    public TRTCVideoLayoutManager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TRTCVideoLayoutManager(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setCustomizeLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public void setRowsMaxCount(int rowsMaxCount) {
        this.rowsMaxCount = rowsMaxCount;
    }

    public void setColumnsMaxCount(int columnsMaxCount) {
        this.columnsMaxCount = columnsMaxCount;
    }


    public TXCloudVideoView getSelfVideoView() {
        // Returns the view stored in the fourth entry of the list.
        return videoViewInfos.get(3).videoView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int width = 0;
        int height = 0;
        if (this.layoutType == 0) {
            if (childCount > 0)
                getChildAt(0).layout(0, 0, getWidth(), getHeight());
            if (childCount > 1) {
                getChildAt(1).layout(getWidth(), getHeight(), getWidth(), getHeight());
            }
        } else {
            // Example: a 1080x1920 area with 2 columns and 2 rows gives 540x960 cells. Child 3
            // goes to column 3%2 = 1 and row 3/2 = 1, spanning (540,960) to (1080,1920). Children
            // beyond rows times columns fall below the visible height.
            int itemWidth = getWidth() / columnsMaxCount;
            int itemHeight = getHeight() / rowsMaxCount;
            for (int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);
                width = itemWidth;
                height = itemHeight;
                childView.layout((i % columnsMaxCount) * itemWidth, (i / columnsMaxCount) * itemHeight, (i % columnsMaxCount) * itemWidth + width, (i / columnsMaxCount) * itemHeight + height);
            }
        }
    }


    static class VideoViewInfo {
        TXCloudVideoView videoView;
    }
}
