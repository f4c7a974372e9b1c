/*
 * Adds up vertical scroll in the current direction and calls onHide or onShow once the running
 * total passes a threshold, resetting the total at each switch.
 */
package com.elviro.annetconsultation.fragment.consultingroom;

import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.tools.CommandTools;

public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {

    private static final int HIDE_THRESHOLD = CommandTools.dip2px(150);
    private static final int SHOW_THRESHOLD = CommandTools.dip2px(50);

    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Hiding needs more than 150 dp of downward scroll and showing needs more than 50 dp of
        // upward scroll. The check uses the total from before this event's dy is added.
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -SHOW_THRESHOLD && !controlsVisible) {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }

        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();
    public abstract void onShow();

}
