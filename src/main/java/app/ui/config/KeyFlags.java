package app.ui.config;

import android.Manifest;
import android.content.Context;

import app.pin.ui.ConfigStore;
import app.pin.ui.CryptoUtil;
import app.pin.ui.HexUtil;
import app.ui.error.SignetException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Which request codes SignetCossApiActivity handles how, and the device settings it needs first.
 */
public final class KeyFlags {

    /** Permission request code to the permission asked: 16777474 is the device id. */
    public static final Map<Integer, String> permissionMap = new HashMap<>();

    /** Requests done on the device alone (offline signing, OCR, live check): no network check. */
    public static final Set<Integer> localCodes = new HashSet<>(Arrays.asList(1015, 1051, 1064));

    /**
     * Requests whose only screens are popups (PIN keyboard, fingerprint, confirmation) or a
     * plugin: the activity's window stays invisible until a page is needed.
     */
    public static final Set<Integer> silentCodes = new HashSet<>(Arrays.asList(
            1001, 1002, 1003, 1004, 1008, 1009, 1010, 1013, 1031, 1032, 1036, 1042, 1050, 1051,
            1078, 1079, 1080, 1081, 2201, 3002, 3004));

    /** Requests whose page, when one is shown, lies over the caller's screen without a background. */
    public static final Set<Integer> transparentCodes = silentCodes;

    static {
        permissionMap.put(16777474, Manifest.permission.READ_PHONE_STATE);
    }

    private KeyFlags() {
    }

    /** Makes the device's random seed of the local store key on first use. */
    public static void init(Context context) throws SignetException {
        if (HexUtil.isBlank(ConfigStore.readConfig(context, "SEED_RANDOM"))) {
            ConfigStore.writeConfig(context, "SEED_RANDOM", CryptoUtil.randomHex(16));
        }
    }
}
