/*
 * Stores string settings in one private SharedPreferences file, so a value saved by writeConfig
 * for a key is what readConfig later returns.
 */
package app.pin.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public final class ConfigStore
{
    private static final String SP_NAME
            = "SIGNET_COSS_CONFIG";

    static
    {
        new HashMap<>();
        new HashMap<>();
    }

    public static String readConfig(final Context context,
                                    final String key)
    {
        final SharedPreferences sp = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);

        // A key that was never written reads back as the empty string, not null.
        return sp.getString(key, "");
    }

    public static void writeConfig(final Context context,
                                   final String key, final String value)
    {
        final SharedPreferences sp = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = sp.edit();

        editor.putString(key, value);
        // commit writes to storage before returning; its success result is ignored.
        editor.commit();
    }
}
