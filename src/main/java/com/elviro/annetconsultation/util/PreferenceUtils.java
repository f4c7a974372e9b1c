package com.elviro.annetconsultation.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elviro.annetconsultation.tools.SharedPreferencesTools;

/**
 * The newer name of {@link SharedPreferencesTools}: a named private preferences file and its editor.
 */
public class PreferenceUtils {

    public static SharedPreferences getPreferences(Context context, String name) {
        return SharedPreferencesTools.getSharedPre(context, name);
    }

    public static SharedPreferences.Editor getEditor(Context context, String name) {
        return SharedPreferencesTools.buildSharedPre(context, name);
    }
}
