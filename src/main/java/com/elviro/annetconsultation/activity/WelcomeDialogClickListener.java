/*
 * Click listener that keeps a message string and hands every dialog click, with its dialog and
 * button code, to WelcomeActivity.onMessageDialogClick.
 */
package com.elviro.annetconsultation.activity;

import android.content.DialogInterface;

public final class WelcomeDialogClickListener implements DialogInterface.OnClickListener {

    public final String message;

    public WelcomeDialogClickListener(String message) {
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        WelcomeActivity.onMessageDialogClick(message, dialog, which);
    }
}
