/*
 * Singleton wrapper over one SharedPreferences file chosen at run time. buildSharedPre must run
 * first, because it stores the file and its editor in static fields that every getter and setter
 * uses. Calling it again with another name switches all later reads and writes to that file.
 * Writes go through commit, so each save writes to storage before returning. The message sound and
 * vibration flags default to on when never saved.
 */
package com.elviro.annetconsultation.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.elviro.annetconsultation.utils.LogUtil;

/**
 * <p>
 * SharedPreferences缓存工具类
 */

public class SharePrefTools {
    private static final String MESSAGE_SOUND_KEY = "isMessageSound";
    private static final String  MESSAGE_VIBRATOR_KEY = "isMessageVibrator";

    /**
     * Static, so the file chosen here is shared by every caller of the single instance.
     */
    private static SharedPreferences preferences = null;
    private static SharedPreferences.Editor editor = null;

    private final static SharePrefTools instance = new SharePrefTools();

    public static SharePrefTools getInstance() {
        return instance;
    }

    private SharePrefTools(){}

    /**
     * 构建sharedPreferences
     *
     * @param context
     *            上下文对象
     * @param name
     *            sharedpreferences文件名 例如："configfile"
     */
    public void buildSharedPre(Context context, String name) {
        if (context == null) {
            // A null context only logs. Any file built earlier stays in use, and if none was
            // built, later calls fail on the null fields.
            LogUtil.info("构建SP，上下文对象不能为空！");
            return;
        }
        preferences = context.getApplicationContext().getSharedPreferences(
                name, Context.MODE_MULTI_PROCESS);
        editor = preferences.edit();
    }

    /**
     * 获取key对应的value
     * 
     * @return 返回key对应的值，若结果不存在返回默认值
     */
    public String getString(String key, String defvalue) {
        return preferences.getString(key, defvalue);
    }

    /**
     * 保存key对应的value(字符串)
     * 
     * @param key
     * @param defvalue
     */
    public void saveString(String key, String defvalue) {
        editor.putString(key, defvalue);
        editor.commit();
    }

    /**
     * 保存key对应的value(integer)
     * 
     * @param key
     * @param defvalue
     */
    public void saveInt(String key, int defvalue) {
        editor.putInt(key, defvalue);
        editor.commit();
    }

    /**
     * 获取key对应的value
     * 
     * @return 返回key对应的值，若结果不存在返回默认值
     */
    public int getInt(String key, int defvalue) {
        return preferences.getInt(key, defvalue);
    }

    /**
     * 获取key对应的boolean value
     * 
     * @return 返回key对应的值，若结果不存在返回默认值
     */
    public Boolean getBoolean(String key, Boolean defvalue) {
        // defvalue is unboxed, so passing null throws.
        return preferences.getBoolean(key, defvalue);
    }

    /**
     * 保存key对应的value(boolean)
     * 
     * @param key
     * @param value
     */
    public void saveBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 获取消息是否提示声音
     * @return true:提示 false:不提示
     */
    public boolean getMsgSound(){
        // Defaults to true, so sound stays on until setMsgSound(false) is saved.
        return preferences.getBoolean(MESSAGE_SOUND_KEY,true);
    }

    /**
     * 保存 消息时是否提示声音
     * @param isSound
     */
    public void setMsgSound(boolean isSound){
         editor.putBoolean(MESSAGE_SOUND_KEY,isSound);
         editor.commit();
    }



    /**
     * 获取消息是震动
     * @return true: 震动
     */
    public boolean getMsgVibrator(){
        return preferences.getBoolean(MESSAGE_VIBRATOR_KEY,true);
    }


    /**
     * 保存消息是震动
     * @param isVibrator
     */
    public void setMsgVibrator(boolean isVibrator){
        editor.putBoolean(MESSAGE_VIBRATOR_KEY,isVibrator);
        editor.commit();
    }

    /**
     * 删除key对应的数据
     * 
     * @param key
     */
    public void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

    /**
     * 删除所有保存的数据
     */
    public void clear() {
        // Empties the whole current file, not just the keys named in this class.
        editor.clear();
        editor.commit();
    }
}
