package app.pin.ui;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener implements View.OnKeyListener {
    BackKeyListener() {
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // The back key is consumed, and keyboardPopup must still be set here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AuthPopups.keyboardPopup.dismiss();
            return true;
        }
        return false;
    }
}
