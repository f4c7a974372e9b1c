/*
 * Builds a button, labelled "设备租赁", whose action posts the consulting room's id under the key
 * "consultingRoomNo" to a record-URL endpoint while a waiting dialog shows. A response with code 0
 * carries the page address in "data", which opens in X5WebViewActivity titled "穿戴设备租赁管理". Any
 * other code logs the response and shows its "error" text as a toast. A network error only logs.
 */
package com.elviro.annetconsultation.activity.consultationchat.actions;

import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.HashMap;
import java.util.Map;

public class WearableRentalButton extends CardButtonBean<Runnable> {

    public WearableRentalButton(ConsultingChatActivity activity) {
        super(R.drawable.ic_wearable_device, "设备租赁");
        // The action does nothing but call requestRecordUrl, so each click sends a new request.
        setExpand(() -> handleClick(activity));
    }

    private void requestRecordUrl(ConsultingChatActivity activity) {
        String url = "https://server.example/szlh/unicom/getHuaweiHealthRecordUrl";
        Map<String, String> param = new HashMap<>();
        param.put("consultingRoomNo", activity.getConsultingRoomBean().getConsultingRoom().getId());
        DialogUtil.showWaitingDialog(activity);
        VolleyRequestManager.getInstance().postJsonWithBody(url, data -> {
            DialogUtil.dismissAll();
            // A missing code defaults to -1 and takes the failure branch.
            if (data.optInt("code", -1) == 0) {
                // A missing "data" field becomes an empty string, and that empty string is what
                // gets opened.
                X5WebViewActivity.startWithTitle(activity, data.optString("data", ""), "穿戴设备租赁管理");
            } else {
                LogUtils.debug(data);
                // A missing "error" field gives an empty toast.
                ToastUtils.show(data.optString("error", ""));
            }
        }, error -> {
            // The dialog is closed before logging, so it also goes away on network failure, where
            // the user sees no toast.
            DialogUtil.dismissAll();
            LogUtils.logMessage("获取华为智能穿戴设备租赁管理失败" + error);
        }, param);
    }

    private void handleClick(ConsultingChatActivity activity) {
        requestRecordUrl(activity);
    }

}
