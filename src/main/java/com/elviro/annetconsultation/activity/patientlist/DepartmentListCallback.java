/*
 * Handles the reply to the department-list request that SwitchDepartmentCallback makes once the
 * hospital connection has been switched, and writes the result into the presenter's departmentList
 * and department adapter. On success it replaces the list, marks the focused department and
 * rewrites the hospital summary line in the department popup. On failure it empties the list and
 * shows a dialog chosen by matching the error text. Both paths call DialogUtil.dismissAll, so the
 * progress dialog that loadDepartments opened is closed either way.
 */
package com.elviro.annetconsultation.activity.patientlist;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;

import java.util.List;

class DepartmentListCallback implements ResponseCallBack {
    /**
     * Gives access to the presenter, whose lists and popups are updated here, and to the hospital
     * whose departments were requested.
     */
    final SwitchDepartmentCallback switchCallback;

    DepartmentListCallback(SwitchDepartmentCallback switchCallback) {
        this.switchCallback = switchCallback;
    }

    @Override
    public void failCallBack(String errInfo) {
        // The list is cleared before any branch, so every error leaves the popup on its empty view
        // and never shows a previous hospital's departments.
        DialogUtil.dismissAll();
        LogUtils.logMessage("获取科室列表 errInfo：" + errInfo);
        switchCallback.presenter.departmentList.clear();
        switchCallback.presenter.departmentAdapter.notifyDataSetChanged();
        // An unbound account ("当前账号已经被解绑") also closes the department popup and shows a two-button
        // notice; both buttons only dismiss it.
        if ("当前账号已经被解绑".equals(errInfo)) {
            switchCallback.presenter.dismissDepartmentPopup();
            CustomDialog.Builder builder = new CustomDialog.Builder(switchCallback.presenter.activity);
            builder.setContentLayout(R.layout.view_base_dialog);
            builder.setPositiveButton("确定", (dialog, which) -> dialog.dismiss());
            builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
            builder.setTitle("提示");
            builder.setMessage("账号已被解绑,请重新绑定,或联系管理员");
            builder.create().show();
        } else if ("账号或密码错误，请重新关联".equals(errInfo)) {
            DialogUtil.showConfirmDialog(switchCallback.presenter.activity, "提示", errInfo);
        } else {
            // For any other error, text containing "没有记录" (no record) is shown as "no patients in
            // this department"; everything else is shown as the server-timeout string resource.
            if (errInfo.contains("没有记录")) {
                DialogUtil.showConfirmDialog(switchCallback.presenter.activity, "提示", "当前科室暂时无病人");
            } else {
                DialogUtil.showConfirmDialog(switchCallback.presenter.activity, "提示", CommonUtil.getStringRes(R.string.server_outtime_err));
            }
        }
    }

    @Override
    public void successCallBack(Object obj) {
        if (obj instanceof List) {
            List loadedList = (List) obj;
            // Clearing first means the reply replaces the list. An empty reply skips marking and
            // the summary, so the popup title keeps the plain hospital name.
            switchCallback.presenter.departmentList.clear();
            if (loadedList.size() > 0) {
                switchCallback.presenter.departmentList.addAll(loadedList);
                // This must follow addAll, because it sets the current-department flag on the
                // entries now in departmentList.
                switchCallback.presenter.markCurrentDepartment();
                switchCallback.presenter.updateHospitalSummary(switchCallback.hospital, loadedList);
            } else {
                LogUtils.logMessage("加载科室列表，返回数据为空");
            }
            // setData also runs for an empty reply, so the adapter shows the cleared list.
            switchCallback.presenter.departmentAdapter.setData(switchCallback.presenter.departmentList);
        } else {
            LogUtils.logMessage("加载科室列表返回类型错误");
        }
        // Also runs when the reply is not a List; in that case the list keeps its old contents.
        DialogUtil.dismissAll();
    }
}
