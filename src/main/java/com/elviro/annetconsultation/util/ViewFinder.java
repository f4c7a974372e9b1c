package com.elviro.annetconsultation.util;

import android.view.View;

/**
 * findViewById with the result typed as the caller wants it.
 */
public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}
