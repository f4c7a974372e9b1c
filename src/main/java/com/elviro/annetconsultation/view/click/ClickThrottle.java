package com.elviro.annetconsultation.view.click;

/**
 * {@link DoubleEvenCheck} under the name the list screens use: true when a click comes within the
 * interval of the one before.
 */
public class ClickThrottle extends DoubleEvenCheck {

    public ClickThrottle(int intervalMillis) {
        super(intervalMillis);
    }

    public boolean isFastClick() {
        return triggerEvent();
    }

    public boolean isThrottled() {
        return triggerEvent();
    }
}
