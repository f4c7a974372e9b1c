package com.elviro.annetconsultation.view;

import android.view.View;

import com.elviro.annetconsultation.view.click.DoubleEvenCheck;

/**
 * A click listener that drops a click coming within 300 ms of the one before (like
 * {@link com.elviro.annetconsultation.view.click.DisableDoubleClickListener}), handing the others
 * to onViewClick with their view.
 */
public abstract class ClickListener extends DoubleEvenCheck implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (!triggerEvent()) {
            onViewClick(v);
        }
    }

    public abstract void onViewClick(View view);
}
