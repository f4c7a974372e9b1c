package com.elviro.annetconsultation.view.click;

/**
 * {@link MultipleClickListener} under the name the EMR sheets use: after the last click of a run
 * the number of clicks arrives in onMultiClick (also named onClick(int)).
 */
public abstract class ClickCallback extends MultipleClickListener {

    @Override
    public void interruptionClick(int count) {
        onMultiClick(count);
    }

    public void onMultiClick(int clickCount) {
        onClick(clickCount);
    }

    public void onClick(int clickCount) {
    }
}
