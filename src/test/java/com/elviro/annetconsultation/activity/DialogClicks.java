/*
 * Taps a button in the dialog Robolectric recorded last, and fails with an AssertionError when no
 * dialog was shown or no button matches. The search is depth-first, each view checked before its
 * children, and the first match wins.
 */
package com.elviro.annetconsultation.activity;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.shadows.ShadowDialog;

/** For the tests: taps a button of the dialog shown last, found by its words. */
public final class DialogClicks {

    public static void tap(String words) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) throw new AssertionError("no dialog shown");
        Button button = find(dialog.getWindow().getDecorView(), words);
        if (button == null) throw new AssertionError("no button " + words);
        button.performClick();
    }

    private static Button find(View view, String words) {
        // contentEquals needs the whole text to be equal, not a substring, and a matching TextView
        // that is not a Button is skipped.
        if (view instanceof Button && words.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = find(((ViewGroup) view).getChildAt(i), words);
                if (b != null) return b;
            }
        }
        return null;
    }
}
