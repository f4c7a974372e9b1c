package app.pin.ui;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener implements View.OnKeyListener {
    BackKeyListener() {
    }

    @Override
    public final boolean onKey(View paramView, int paramInt, KeyEvent paramKeyEvent) {
        // The back key is consumed, and keyboardPopup must still be set here.
        if (paramInt == KeyEvent.KEYCODE_BACK) {
            AuthPopups.keyboardPopup.dismiss();
            return true;
        }
        return false;
    }
}
