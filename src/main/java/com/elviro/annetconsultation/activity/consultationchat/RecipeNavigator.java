/*
 * Shows a drug recipe in one of two ways, both keyed on the hospital code from FeatureSwitch. One
 * way loads a hospital-specific web page in X5WebViewActivity with the recipe id and the shared
 * JsonObjectRequest token in its query. The other fetches an image URL over Volley and opens it in
 * ChatBigImgActivity. A hospital with no mapped URL gets a not-supported toast and nothing opens.
 */
package com.elviro.annetconsultation.activity.consultationchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.toolbox.JsonObjectRequest;
import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.bean.Interface.InternetHospitalResponse;
import com.elviro.annetconsultation.request.FeatureSwitch;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;

import java.util.ArrayList;

class RecipeNavigator {
    public static void openRecipeWebPage(Activity activity, String drugRecipeId) {
        // A null id returns quietly with no toast.
        if (drugRecipeId == null) return;
        // Keeps only the text before the first dot, so an id such as "1234.0" is sent as "1234".
        if (drugRecipeId.contains(".")) drugRecipeId = drugRecipeId.split("\\.")[0];
        String url;
        String hospitalCode = FeatureSwitch.getHospitalCode();
        // Each case supplies a URL prefix that ends in drugRecipeId=, so the id can be appended
        // directly.
        switch (hospitalCode) {
            case "szsykyy": {
                url = "https://web.platform.example/hospitalpages/szsykyyPage/visitRecipe/index.html#/pages/cardForm?drugRecipeId=";
                break;
            }
            case "ycyk": {
                url = "https://web.partner.example/hospitalPage/h5/doctor/mobileStopAdvise/index.html#/pages/cardForm?drugRecipeId=";
                break;
            }
            case "ynszlyy": {
                url = "https://web.platform.example/ynszlyyPages/doctor/visitRecipe/index.html#/pages/cardForm?drugRecipeId=";
                break;
            }
            case "cxyyy": {
                url = "https://web.platform.example/hospitalpages/cxyyy/h5/doctor/mobileStopAdvise/index.html#/pages/cardForm?drugRecipeId=";
                break;
            }
            default: {
                ToastUtils.show("暂不支持");
                return;
            }
        }
        // The id fills the drugRecipeId value, and the token follows as a second parameter after
        // the hash route.
        X5WebViewActivity.start(activity, url + drugRecipeId + "&token=" + JsonObjectRequest.token);
    }

    /** 以大图形式显示处方 */
    public static void showRecipeImage(Activity activity, String id) {
        String url;
        switch (FeatureSwitch.getHospitalCode()) {
            case "ycyk":
                // Here the id is the last path segment rather than a query value.
                url = "https://web.platform.example/thirdparty/ycyk/image/recipeById/" + id;
                break;
            case "cxyyy":
                url = "https://web.platform.example/thirdparty/cxyyy/medicine/image/recipeById/" + id;
                break;
            default:
                ToastUtils.show("暂不支持");
                return;
        }
        // The response handler first dismisses every dialog tracked by DialogUtil, then parses the
        // body. Network failures go to LogUtils.handleVolleyError instead.
        VolleyRequestManager.getInstance().postJson(url, response -> {
            DialogUtil.dismissAll();
            InternetHospitalResponse resp = JsonUtils.parseInternetHospitalResponse(response);
            // Code 0 marks success, and the data field is then read as the image URL string.
            if (resp.getCode() == 0) {
                String stringData = (String) resp.getData();
                // Both a real null and the literal text "null" mean no recipe exists, and the user
                // is told so.
                if (stringData == null || "null".equals(stringData)) {
                    ToastUtils.show("暂无处方信息");
                    return;
                }
                String recipeUrl = (String) resp.getData();
                LogUtils.logMessage("查询电子处方笺成功：" + recipeUrl);
                // The extras are a one-element imgUrl list and position 0, which points at that
                // single entry.
                ArrayList<String> urlList = new ArrayList<>();
                urlList.add(recipeUrl);
                Intent intent = new Intent(activity, ChatBigImgActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("imgUrl", urlList);
                bundle.putInt("position", 0);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            } else {
                // A non-zero code is only logged, and the user sees no message.
                LogUtils.logMessage("查询电子处方笺失败");
            }
        }, LogUtils::handleVolleyError);
    }
}
