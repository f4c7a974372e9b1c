package app.auth.store;

import android.content.Context;
import android.content.SharedPreferences;

import app.pin.ui.CryptoUtil;
import app.ui.config.KeyFlags;
import app.ui.error.SignetException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The device's store of each registered user (msspId): token, key id, certificates, key salts,
 * fingerprint data, name and phone, each under its key (_TOKEN, _SM2_SIGN_CERT, ...), kept
 * encrypted with CryptoUtil.encryptLocal in the SharedPreferences file SIGNET_COSS_CERT.
 */
public final class CertStore {

    private static final String SP_NAME = "SIGNET_COSS_CERT";
    private static final String ACCOUNTS = "ACCOUNTS";
    private static final String[] CERT_KEYS = {"_RSA_SIGN_CERT", "_RSA_AUTH_CERT", "_SM2_SIGN_CERT", "_SM2_AUTH_CERT"};

    private final Context context;
    private final SharedPreferences sp;

    private CertStore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.sp = this.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        try {
            // the local key is derived from the device's seed: it must exist before a value is kept
            KeyFlags.init(this.context);
        } catch (SignetException e) {
            throw new IllegalStateException(e);
        }
    }

    public static CertStore getInstance(Context context) {
        return new CertStore(context);
    }

    /** The tasks' other names for getInstance. */
    public static CertStore of(Context context) {
        return getInstance(context);
    }

    public static CertStore from(Context context) {
        return getInstance(context);
    }

    /** The value of the user's key, "" when there is none. */
    public String getValue(String msspId, String key) throws SignetException {
        return CryptoUtil.decryptLocal(context, sp.getString(msspId + key, ""));
    }

    public synchronized void putValue(String msspId, String key, String value) throws SignetException {
        Set<String> accounts = new HashSet<>(sp.getStringSet(ACCOUNTS, new HashSet<String>()));
        accounts.add(msspId);
        sp.edit().putString(msspId + key, CryptoUtil.encryptLocal(context, value)).putStringSet(ACCOUNTS, accounts).commit();
    }

    /** The tasks' other names for getValue and putValue. */
    public String get(String msspId, String key) throws SignetException {
        return getValue(msspId, key);
    }

    public String read(String msspId, String key) throws SignetException {
        return getValue(msspId, key);
    }

    public String readValue(String msspId, String key) throws SignetException {
        return getValue(msspId, key);
    }

    public String getCert(String msspId, String key) throws SignetException {
        return getValue(msspId, key);
    }

    public void put(String msspId, String key, String value) throws SignetException {
        putValue(msspId, key, value);
    }

    public void write(String msspId, String key, String value) throws SignetException {
        putValue(msspId, key, value);
    }

    public void writeValue(String msspId, String key, String value) throws SignetException {
        putValue(msspId, key, value);
    }

    /** True when the user has a certificate here. */
    public boolean hasCert(String msspId) {
        for (String key : CERT_KEYS) {
            try {
                if (!getValue(msspId, key).isEmpty()) {
                    return true;
                }
            } catch (SignetException e) {
                return false;
            }
        }
        return false;
    }

    /** True when anything of the user is stored here. */
    public boolean containsAccount(String msspId) {
        return msspId != null && sp.getStringSet(ACCOUNTS, new HashSet<String>()).contains(msspId);
    }

    public boolean exists(String msspId) {
        return containsAccount(msspId);
    }

    /** Records the user as registered on this device. */
    public synchronized void setCurrentMsspId(String msspId) {
        Set<String> accounts = new HashSet<>(sp.getStringSet(ACCOUNTS, new HashSet<String>()));
        accounts.add(msspId);
        sp.edit().putStringSet(ACCOUNTS, accounts).commit();
    }

    /** Removes everything of the user: certificates, keys, token and details. */
    public synchronized void deleteAllCerts(String msspId) {
        SharedPreferences.Editor editor = sp.edit();
        for (String name : sp.getAll().keySet()) {
            if (!name.equals(ACCOUNTS) && name.startsWith(msspId + "_")) {
                editor.remove(name);
            }
        }
        Set<String> accounts = new HashSet<>(sp.getStringSet(ACCOUNTS, new HashSet<String>()));
        accounts.remove(msspId);
        editor.putStringSet(ACCOUNTS, accounts).commit();
    }

    /** The tasks' other names for deleteAllCerts, used before a user registers anew. */
    public void clearMssp(String msspId) {
        deleteAllCerts(msspId);
    }

    public void clearCache(String msspId) {
        deleteAllCerts(msspId);
    }

    /** The users registered here: msspId to the user's name. */
    public HashMap<String, String> getUserMap(Context context) throws SignetException {
        HashMap<String, String> users = new HashMap<>();
        for (String msspId : sp.getStringSet(ACCOUNTS, new HashSet<String>())) {
            users.put(msspId, getValue(msspId, "_USER_NAME"));
        }
        return users;
    }
}
