/*
 * On message 0, chooses how the user authenticates. If a fingerprint IV is stored for the
 * activity's msspId, it starts the fingerprint prompt through AuthPopups; otherwise it shows the
 * keyboard. Other message codes are ignored.
 */
package cn.org.bjca.signet.coss.component.core.activity;

import android.os.Handler;
import android.os.Message;

import app.pin.ui.AuthPopups;
import app.pin.ui.AuthResults;
import app.pin.ui.HexUtil;
import app.auth.store.CertStore;
import app.ui.error.SignetException;

final class FingerprintCheckHandler extends Handler {
    private SignetCossApiActivity activity;

    FingerprintCheckHandler(SignetCossApiActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
       switch (msg.what) {
                case 0:
                    String keyIv = "";
                    try {
                        keyIv = CertStore.getInstance(this.activity).getValue(this.activity.msspId, "_FINGER_IV");
                    } catch (SignetException e) {
                        AuthResults.handleException(e, this.activity.handler);
                    }

                    // If reading the value throws, the exception goes to AuthResults and keyIv
                    // stays empty, so the keyboard path is taken as well.
                    if (!HexUtil.isBlank(keyIv)) {
                        AuthPopups.authenticateFingerprint(this.activity, this.activity.handler, this.activity.msspId);
                    } else {
                        AuthPopups.showKeyboard(this.activity, true, this.activity.handler);
                    }
            }
    }
}
