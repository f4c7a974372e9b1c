package com.elviro.annetconsultation.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>
 * SharedPreferences缓存工具类
 */

public class SharedPreferencesTools {
    public static final String MESSAGE_VIBRATOR_KEY = "isMessageVibrator";
    public static final String  MESSAGE_SOUND_KEY = "isMessageSound";

    private static SharedPreferences preferences = null;
    private static SharedPreferences.Editor editor = null;
    /**
     * 构建sharedPreferences
     * @param context 上下文对象
     * @param name sharedpreferences文件名 例如："configfile"
     * @return 返回该sharedpreferences的编辑器
     */
    public static SharedPreferences.Editor buildSharedPre(Context context, String name){
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = preferences.edit();
        return editor;
    }
    /**
     * 使用已存在的sharedpreferences
     * @param context
     * @param name
     * @return
     */
    public static SharedPreferences getSharedPre(Context context, String name){
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences;
    }
    /**
     * 获取key对应的value
     * @param key
     * @param defvalue
     * @return  返回key对应的值，若结果不存在返回默认值
     */
    public String getString(String key, String defvalue){
        return preferences.getString(key, defvalue);

    }
    /**
     * 获取key对应的boolean value
     * @param key
     * @param defvalue
     * @return  返回key对应的值，若结果不存在返回默认值
     */
    public Boolean getBool(String key, boolean defvalue){
        return preferences.getBoolean(key, defvalue);
    }
}
