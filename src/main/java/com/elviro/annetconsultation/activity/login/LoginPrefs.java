/*
 * Holds the login session's credentials in a private SharedPreferences file: the master
 * authorization, the hospital token and the user's base info as JSON. The setters share one editor
 * created on first use and return this, so calls chain and nothing is written until apply(). The
 * From variants also push the value into JsonObjectRequest's static state.
 */
package com.elviro.annetconsultation.activity.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.toolbox.JsonObjectRequest;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.util2.JsonUtils;

import java.util.Map;

public class LoginPrefs {

    private final SharedPreferences preferences = CCPApplication.getInstance().getSharedPreferences("14fc1f56a86d61df", Context.MODE_MULTI_PROCESS);
    /**
     * Created once per LoginPrefs instance by getEditor() and reused, so every put on one instance
     * lands in a single batch.
     */
    private SharedPreferences.Editor editor;

    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    public void apply() {
        getEditor().apply();
    }

    /**
     * Clears every key and applies at once, with no separate apply() call.
     */
    public void clearAll() {
        getEditor().clear().apply();
    }

    public String getMasterAuthorization() {
        // Null until a master authorization has been stored.
        return preferences.getString("masterAuthorization", null);
    }

    public UserBaseInfoBean getUserBaseInfo() {
        return JsonUtils.fromJson(preferences.getString("UserBaseInfoBean", null), UserBaseInfoBean.class);
    }

    public String getHospitalToken() {
        return preferences.getString("hospitalToken", null);
    }

    /**
     * Does nothing when the map is null, lacks the key or holds an empty value; otherwise it sets
     * the request token and stages the value, which still needs apply().
     */
    public LoginPrefs putHospitalTokenFrom(Map<String, String> response) {
        if (response != null && response.containsKey("hospitalToken")) {
            String hospitalToken = response.get("hospitalToken");
            if (!TextUtils.isEmpty(hospitalToken)) {
                JsonObjectRequest.setToken(hospitalToken);
                putHospitalToken(hospitalToken);
            }
        }
        return this;
    }

    public LoginPrefs putHospitalToken(String hospitalToken) {
        getEditor().putString("hospitalToken", hospitalToken);
        return this;
    }

    public LoginPrefs putUserBaseInfo(UserBaseInfoBean userBaseInfo) {
        getEditor().putString("UserBaseInfoBean", JsonUtils.toJson(userBaseInfo));
        return this;
    }

    public LoginPrefs putMasterAuthorizationFrom(Map<String, String> response) {
        if (response != null && response.containsKey("masterAuthorization")) {
            String masterAuthorization = response.get("masterAuthorization");
            if (!TextUtils.isEmpty(masterAuthorization)) {
                JsonObjectRequest.setMasterAuthorization(masterAuthorization);
                putMasterAuthorization(masterAuthorization);
            }
        }
        return this;
    }

    public LoginPrefs putMasterAuthorization(String masterAuthorization) {

        getEditor().putString("masterAuthorization", masterAuthorization);
        return this;
    }
}
