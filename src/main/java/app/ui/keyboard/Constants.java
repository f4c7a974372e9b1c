package app.ui.keyboard;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * State and key tables of the PIN keyboard that PopupViews builds: digit keys have the ids
 * 805371905 + n for the digit n, letter keys 805437440 + n for the n-th letter (a-z).
 */
public final class Constants {

    /** Values of the config KEYBOARD_RESET_SHOW (show the keyboard's "delete local cert" key). */
    public static final String trueValue = "true";
    public static final String DISABLED = "false";

    public static final int DIGIT_KEY_BASE = 805371905;
    public static final int LETTER_KEY_BASE = 805437440;

    /** Key id to digit, and key id to lower-case letter (keyChars and letterKeyMap alike). */
    public static final Map<Integer, Character> digitKeyMap = new HashMap<>();
    public static final Map<Integer, Character> letterKeyMap = new HashMap<>();
    public static final Map<Integer, Character> keyChars = letterKeyMap;

    /** Fill of a key while it is pressed. */
    public static final int pressedColor = Color.parseColor("#D1D6D7");

    public static volatile boolean shiftEnabled;
    public static volatile boolean keyboardShowing;

    private Constants() {
    }

    /** Called when a keyboard is shown: fills the key tables, lower case first. */
    public static synchronized void init() {
        for (int n = 0; n < 10; n++) {
            digitKeyMap.put(DIGIT_KEY_BASE + n, (char) ('0' + n));
        }
        for (int n = 0; n < 26; n++) {
            letterKeyMap.put(LETTER_KEY_BASE + n, (char) ('a' + n));
        }
        shiftEnabled = false;
        keyboardShowing = true;
    }
}
