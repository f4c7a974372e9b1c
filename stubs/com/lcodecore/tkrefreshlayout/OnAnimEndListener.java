// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout 1.0.x, jcenter-only, served by no registry).
package com.lcodecore.tkrefreshlayout;

public interface OnAnimEndListener {
    void onAnimEnd();
}
