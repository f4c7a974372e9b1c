/*
 * Singleton wrapper around one SharedPreferences file chosen by init. put picks the typed setter
 * from the value's runtime class, and get picks the typed getter from the default value's class.
 * init must run before any read or write, because preferences is null until then and every method
 * uses it. Calling init again with another name moves all later calls to that file.
 */
package com.elviro.annetconsultation.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences封装：init选定文件，之后的读写都落在该文件上
 */
public class SharedPrefs {

    private static SharedPrefs instance;

    private SharedPreferences preferences;

    public static synchronized SharedPrefs getInstance() {
        if (instance == null) {
            instance = new SharedPrefs();
        }
        return instance;
    }

    public void init(Context context, String name) {
        // Uses the application context, so the singleton does not keep the caller alive.
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 按值的类型保存
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is stored as its toString text: a Double 1.5 is saved as the String
            // "1.5". A null value stores null, which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background, but get sees the new value at once.
        editor.apply();
    }

    /**
     * 按默认值的类型读取
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        Object value;
        // The type comes from the default, so get("n", 0) reads an int. A null default falls into
        // the String branch. If the stored value has another type, SharedPreferences throws
        // ClassCastException.
        if (defaultValue instanceof Boolean) {
            value = preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            value = preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            value = preferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            value = preferences.getFloat(key, (Float) defaultValue);
        } else {
            value = preferences.getString(key, (String) defaultValue);
        }
        return (T) value;
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // Autoboxing sends the default down the Boolean branch, and the result is unboxed back to
        // boolean.
        return get(key, defaultValue);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public String getString(String key, String defaultValue) {
        // Reads directly instead of through get, with the same result as get with a String
        // default.
        return preferences.getString(key, defaultValue);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return get(key, defaultValue);
    }
}
