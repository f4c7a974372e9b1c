package com.elviro.annetconsultation.activity.refundapplicationdetail;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.shadows.ShadowDialog;

/** For the tests: taps a button of the dialog shown last, found by its text. */
public final class Dialogs {

    public static void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = find(dialog.getWindow().getDecorView(), text);
        if (button == null) throw new AssertionError("no button " + text);
        button.performClick();
    }

    private static Button find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = find(((ViewGroup) view).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }
}
