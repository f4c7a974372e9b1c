package app.pin.ui;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener implements View.OnKeyListener {
    BackKeyListener() {
    }

    @Override
    public final boolean onKey(View paramView, int paramInt, KeyEvent paramKeyEvent) {
        // Key code 4 is KEYCODE_BACK. It is consumed, and keyboardPopup must still be set here.
        if (paramInt == 4) {
            AuthPopups.keyboardPopup.dismiss();
            return true;
        }
        return false;
    }
}
