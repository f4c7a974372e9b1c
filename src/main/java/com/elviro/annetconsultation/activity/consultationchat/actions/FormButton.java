/*
 * Builds a chat card button, labelled "表单", whose action asks ConsultApi for the forms linked to
 * the activity's consulting room. When that list is non-empty, the action opens
 * ConsultingFormActivity and passes the whole list as one Serializable extra under the key
 * "FormMsg", so the receiving screen must read that key. A null or empty list shows a "no forms"
 * toast instead, and a request error shows a data-error toast.
 */
package com.elviro.annetconsultation.activity.consultationchat.actions;

import android.content.Intent;
import android.os.Bundle;

import com.elviro.annetconsultation.activity.ConsultingFormActivity;
import com.elviro.annetconsultation.activity.consultationchat.ChatIconRes;
import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.annetconsultation.bean.FormMsg;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.engine.ConsultApi;
import com.elviro.annetconsultation.util2.ToastUtils;

import java.io.Serializable;
import java.util.List;

public class FormButton extends CardButtonBean<Runnable> {
    public FormButton(ConsultingChatActivity activity) {
        super(ChatIconRes.getReportIcon(), "表单");
        // The stored action keeps the activity and fetches the form list again each time it runs,
        // so it always reflects the room's current forms.
        setExpand(() -> showForms(activity));
    }

    private void showForms(ConsultingChatActivity activity) {
        ConsultApi.getPathLinkForms(activity.getConsultingRoomBean(), new ValueCallBack<List<FormMsg>>() {
            @Override
            public void onSuccess(List<FormMsg> list) {
                // A null list is handled the same as an empty one, so the form screen is opened
                // only when there is at least one form.
                if (list != null && list.size() > 0) {
                    Intent intent = new Intent(activity, ConsultingFormActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("FormMsg", (Serializable) list);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else {
                    ToastUtils.show("暂无表单可以查看");
                }
            }

            @Override
            public void onError(int i, String s) {
                ToastUtils.show("数据异常");
            }
        });
    }
}
