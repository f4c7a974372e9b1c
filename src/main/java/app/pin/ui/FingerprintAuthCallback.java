package app.pin.ui;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Message;
import android.widget.Toast;
import app.auth.store.CertStore;
import app.ui.error.SignetException;

// Class extending FingerprintManager.AuthenticationCallback
final class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {
    // Fields
    private android.os.Handler handler; // message handler
    private android.content.Context context; // parent activity context
    /**
     * Mode 1032 clears the stored entries instead of decrypting.
     */
    private int mode; // mode value
    private String keyAlias; // store entry alias
    private android.os.Handler resultHandler; // message handler
    private javax.crypto.Cipher cipher;

    // Constructor
    FingerprintAuthCallback(android.os.Handler ahandler, android.content.Context acontext, int amode,
                            String akeyAlias, android.os.Handler aresultHandler, javax.crypto.Cipher acipher) {
        // Set fields
        this.handler = ahandler;
        this.context = acontext;
        this.mode = amode;
        this.keyAlias = akeyAlias;
        this.resultHandler = aresultHandler;
        this.cipher = acipher;
    }

    // Override onAuthenticationError()
    @Override
    public final void onAuthenticationError(int errMsgId, CharSequence errString) {
        // If error message ID is 7 - too many tries
        if (errMsgId == 7) {
            // Error id 7 is the lockout error; it sends -1, the same code as three failed
            // attempts. Other errors send nothing.
            Message msg = new Message();
            msg.what = -1;
            this.handler.sendMessage(msg);
        }
    }

    // Override onAuthenticationFailed()
    @Override
    public final void onAuthenticationFailed() {
        // If number of retries reached 3
        if (++AuthPopups.pendingMode == 3) {
            // pendingMode is the shared failure counter: failures 1 and 2 send 0, failure 3 sends
            // -1. It keeps counting across callbacks until the handler resets it.
            Message msg = new Message();
            msg.what = -1;
            this.handler.sendMessage(msg);
            return;
        }

        // Show failure message
        Message msg = new Message();
        msg.what = 0;
        this.handler.sendMessage(msg);
    }

    // Override onAuthenticationHelp()
    @Override
    public final void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Show help message (SHORT)
        Toast.makeText(this.context, helpString, 0).show();
    }

    // Override onAuthenticationSucceeded()
    @Override
    public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Call handler dismiss method
        Message msg = new Message();
        // The prompt is told to close before any stored data is read, so it closes whether or not
        // decryption succeeds.
        msg.what = 1;
        this.handler.sendMessage(msg);

        byte[] finalData = null;

        // If mode is 1032
        if (this.mode == 1032) {
            // Both stored entries are overwritten with empty strings and 2022 is posted; nothing
            // is decrypted.
            try {
                // Clear stored fingerprint data
                CertStore.getInstance(this.context).writeValue(this.keyAlias, "_FINGER_IV", "");
                CertStore.getInstance(this.context).writeValue(this.keyAlias, "_FINGER_ENC_RESULT", "");

            } catch (SignetException se) {
                // Process exception
                AuthResults.postError(se, this.resultHandler);
                return;
            }

            // Return result
            AuthResults.postResult(2022, null, this.resultHandler);
            return;
        }

        // The cipher must already be initialised for decryption, and the stored value is read as a
        // hex string. Any failure, bad hex included, is posted as SignetException and no result
        // follows.
        try {
            // Decrypt stored PIN string
            finalData = this.cipher.doFinal(HexUtil.toBytes(
                CertStore.getInstance(this.context).readValue(this.keyAlias, "_FINGER_ENC_RESULT")));
        } catch (Exception e) {
            // Process exception
            AuthResults.postError(new SignetException(e.getMessage()), this.resultHandler);
            return;
        }

        // Return result
        AuthResults.postResult(2119, new String(finalData), this.resultHandler);
    }
}
