// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting; JitPack-only, served by no registry).
// The app only finds it in its layout; no chart data is set on it, so it is a plain view here.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LineChart extends View {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
