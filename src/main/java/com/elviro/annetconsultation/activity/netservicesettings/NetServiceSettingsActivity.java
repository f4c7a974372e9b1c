/*
 * Lets a doctor view and edit online-consultation serve-time settings: whether they personally
 * open service, up to three daily service periods or all-day, and a message do-not-disturb switch
 * with an optional period. onCreate binds the views and then fetches the current
 * DoctorServeTimeSetting from the server. The response is kept in serveTimeSetting and pushed into
 * the views by applySetting. Every edit makes the save button visible. The two switches and the
 * do-not-disturb times write straight into serveTimeSetting, but the service periods live only in
 * six TextViews until saveServeTimeSetting copies them in and posts the whole object. Time picks
 * go through TimePickerFragment, whose callback can reject a value and keep the picker open.
 */
package com.elviro.annetconsultation.activity.netservicesettings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorServeTimeBO;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorServeTimeSetting;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 网络问诊设置界面
 */
public class NetServiceSettingsActivity extends BaseActivity {

    /**
     * Save button is visible only while there are unsaved edits, and is hidden again after a save
     * response with code 0.
     */
    private TextView saveView;

    private TextView serviceStatusText;
    private LinearLayout serviceStatusLayout;

    private ImageView openServiceIcon;
    private LinearLayout openServiceLayout;

    private TextView serviceTimeText;
    private LinearLayout serviceTimeLayout;
    private LinearLayoutCompat serviceTimeRootLayout;

    /**
     * Three start/end pairs: an even index holds a start and the next odd index its end, so period
     * n uses indexes 2n and 2n+1.
     */
    private final TextView[] timeTextViews = new TextView[6];

    private ImageView notDisturbIcon;
    private LinearLayout notDisturbLayout;

    private TextView notDisturbTimeText;
    private LinearLayout notDisturbTimeLayout;
    private LinearLayout notDisturbTimeRootLayout;

    private TextView notDisturbStartText;
    private TextView notDisturbEndText;

    /**
     * One popup is shared by both mode rows; it is created lazily, and showPopup re-anchors it and
     * swaps its click listener on every call.
     */
    private ListPopupWindow timeModePopup;

    /**
     * Assigned only from a load or save response, so the switch and do-not-disturb handlers that
     * write into it rely on a successful load having happened first.
     */
    private DoctorServeTimeSetting serveTimeSetting;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_service_settings_activity);
        // Views must be bound before loading, because the load response calls applySetting, which
        // writes into these fields.
        initViews();
        loadServeTimeSetting();
    }

    private void initViews() {
        saveView = findViewById(R.id.tv_save);
        saveView.setOnClickListener(this::onSaveClick);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);

        serviceStatusText = findViewById(R.id.tv_hospital_service_status);
        serviceStatusLayout = findViewById(R.id.ll_hospital_service_status);
        openServiceIcon = findViewById(R.id.iv_open_service);
        openServiceLayout = findViewById(R.id.ll_open_service);
        openServiceLayout.setOnClickListener(this::onOpenServiceClick);

        serviceTimeText = findViewById(R.id.tv_service_time);
        serviceTimeLayout = findViewById(R.id.ll_service_time);
        serviceTimeRootLayout = findViewById(R.id.ll_service_time_root);
        serviceTimeLayout.setOnClickListener(this::showServiceTimeModePopup);

        timeTextViews[0] = findViewById(R.id.tv_time_start_1);
        timeTextViews[1] = findViewById(R.id.tv_time_end_1);
        timeTextViews[2] = findViewById(R.id.tv_time_start_2);
        timeTextViews[3] = findViewById(R.id.tv_time_end_2);
        timeTextViews[4] = findViewById(R.id.tv_time_start_3);
        timeTextViews[5] = findViewById(R.id.tv_time_end_3);

        for (int i = 0; i < timeTextViews.length; i++) {
            // Copies the loop counter into an effectively final local so each lambda captures its
            // own slot position.
            int index = i;
            timeTextViews[i].setOnClickListener(v -> showSlotTimePicker(index, v));
        }

        notDisturbIcon = findViewById(R.id.iv_message_not_disturb);
        notDisturbLayout = findViewById(R.id.ll_message_not_disturb);
        notDisturbLayout.setOnClickListener(this::onNotDisturbToggleClick);

        notDisturbTimeText = findViewById(R.id.tv_not_disturb_time);
        notDisturbTimeLayout = findViewById(R.id.ll_not_disturb_time);
        notDisturbTimeRootLayout = findViewById(R.id.ll_not_disturb_time_root);
        notDisturbTimeLayout.setOnClickListener(this::showNotDisturbModePopup);
        notDisturbStartText = findViewById(R.id.tv_not_disturb_time_start);
        notDisturbStartText.setOnClickListener(this::showDndStartPicker);
        notDisturbEndText = findViewById(R.id.tv_not_disturb_time_end);
        notDisturbEndText.setOnClickListener(this::showDndEndPicker);
    }

    private void onSaveClick(View v) {
        saveServeTimeSetting();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onOpenServiceClick(View v) {
        // The icon's selected state holds the switch value; flip it and mirror the result into the
        // settings object that will be posted.
        boolean selected = !openServiceIcon.isSelected();
        openServiceIcon.setSelected(selected);
        serveTimeSetting.setDoctorOpenServe(selected);
        setSaveVisible(true);
    }

    private void showServiceTimeModePopup(View v) {
        showPopup(serviceTimeLayout, this::onServiceTimeModeSelected);
    }

    private void onServiceTimeModeSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the first adapter entry, 全天 (all day), so it hides the period rows;
        // position 1 shows them.
        serviceTimeRootLayout.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        serviceTimeText.setText(position == 0 ? "全天" : "时间段");
        setSaveVisible(true);
        timeModePopup.dismiss();
    }

    private void showSlotTimePicker(int index, View v) {
        // Empty or unparsable text yields {-1, -1}, which the picker treats as out of range and
        // ignores, keeping its own current time.
        int[] hm = parseTime(timeTextViews[index].getText().toString());

        TimePickerFragment
                .show(getSupportFragmentManager(),
                        "NetServiceSettings_TimePicker",
                        hm[0],
                        hm[1],
                        (hourOfDay, minute) -> onSlotTimeSet(index, hourOfDay, minute));
    }

    /**
     * Returns false to keep the picker open when the order rule fails: a start must be strictly
     * before its paired end, and an end strictly after its paired start. The check runs only when
     * the paired field already holds a parsable time. Example: end is 10:00 and start 10:00 is
     * picked, so the hours match and 0 <= 0 rejects it; 09:59 passes.
     */
    private boolean onSlotTimeSet(int index, int hourOfDay, int minute) {
        if (index % 2 == 0) {//开始时间
            int[] previousHM = parseTime(timeTextViews[index + 1].getText().toString());
            if (previousHM[0] != -1 && previousHM[1] != -1) {//不是还未选择
                // A start is rejected when the end hour is earlier, or the hour is the same and
                // the end minute is not greater.
                if (previousHM[0] < hourOfDay || (previousHM[0] == hourOfDay && previousHM[1] <= minute)) {
                    ToastUtils.showToast("开始时间不能大于或等于结束时间");
                    return false;
                }
            }
        } else {//结束时间
            int[] previousHM = parseTime(timeTextViews[index - 1].getText().toString());
            if (previousHM[0] != -1 && previousHM[1] != -1) {//不是还未选择
                if (previousHM[0] > hourOfDay || (previousHM[0] == hourOfDay && previousHM[1] >= minute)) {
                    ToastUtils.showToast("结束时间不能小于或等于开始时间");
                    return false;
                }
            }
        }
        // Only the view changes here; the periods reach the settings object at save time.
        timeTextViews[index].setText(formatTime(hourOfDay, minute));
        setSaveVisible(true);
        return true;
    }

    private void onNotDisturbToggleClick(View v) {
        boolean selected = !notDisturbIcon.isSelected();
        notDisturbIcon.setSelected(selected);
        serveTimeSetting.setAppNewsDnd(selected);
        setSaveVisible(true);
    }

    private void showNotDisturbModePopup(View v) {
        showPopup(notDisturbTimeLayout, this::onTimeModeSelected);
    }

    private void onTimeModeSelected(AdapterView<?> parent, View view, int position, long id) {
        notDisturbTimeRootLayout.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        notDisturbTimeText.setText(position == 0 ? "全天" : "时间段");
        setSaveVisible(true);
        timeModePopup.dismiss();
    }

    private void showDndStartPicker(View v) {
        // The initial value is read from the settings object, not the view; a null or blank time
        // falls into parseTime's catch and gives {-1, -1}.
        int[] hm = parseTime(serveTimeSetting.getDndStartTime());
        TimePickerFragment
                .show(getSupportFragmentManager(),
                        "NetServiceSettings_TimePicker",
                        hm[0],
                        hm[1],
                        (hourOfDay, minute) -> onDndStartTimeSet(hourOfDay, minute));
    }

    private boolean onDndStartTimeSet(int hourOfDay, int minute) {
        notDisturbStartText.setText(formatTime(hourOfDay, minute));
        // The stored value is the zero-padded HH:mm text just shown, so view and object stay
        // identical.
        serveTimeSetting.setDndStartTime(notDisturbStartText.getText().toString());
        setSaveVisible(true);
        return true;
    }

    private void showDndEndPicker(View v) {
        int[] hm = parseTime(serveTimeSetting.getDndEndTime());
        TimePickerFragment
                .show(getSupportFragmentManager(),
                        "NetServiceSettings_TimePicker",
                        hm[0],
                        hm[1],
                        (hourOfDay, minute) -> onDndEndTimeSet(hourOfDay, minute));
    }

    private boolean onDndEndTimeSet(int hourOfDay, int minute) {
        notDisturbEndText.setText(formatTime(hourOfDay, minute));
        serveTimeSetting.setDndEndTime(notDisturbEndText.getText().toString());
        setSaveVisible(true);
        return true;
    }

    public void setSaveVisible(boolean visible) {
        saveView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showPopup(View anchorView, AdapterView.OnItemClickListener listener) {
        if (timeModePopup == null) {
            timeModePopup = new ListPopupWindow(this);
            timeModePopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.white)));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_1,
                    new String[]{"全天", "时间段"});
            timeModePopup.setAdapter(adapter);
            timeModePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            timeModePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            timeModePopup.setModal(true);
        }
        // Anchor and listener are replaced before the showing check, so a popup that is already
        // open starts reporting to the newest caller.
        timeModePopup.setAnchorView(anchorView);
        timeModePopup.setOnItemClickListener(listener);
        if (timeModePopup != null && !timeModePopup.isShowing()) {

            timeModePopup.show();
        }
    }

    /**
     * Zero-pads each part to two digits: (9, 5) becomes "09:05" and (14, 30) becomes "14:30".
     */
    private static String formatTime(int hourOfDay, int minute) {
        return (hourOfDay < 10 ? ("0" + hourOfDay) : hourOfDay) +
                ":" +
                ((minute < 10 ? ("0" + minute) : minute));
    }

    /**
     * Splits on a colon into {hour, minute}. Null input, a missing colon or a non-numeric part
     * makes it return {-1, -1}. It does no range check, so "25:70" gives {25, 70}, and any text
     * after a second colon is ignored.
     */
    public static int[] parseTime(String time) {
        int[] times = new int[]{-1, -1};
        try {
            String[] split = time.split(":");
            times[0] = Integer.valueOf(split[0]);
            times[1] = Integer.valueOf(split[1]);
        } catch (Exception e) {
            times = new int[]{-1, -1};
        }
        return times;
    }


    /**
     * 设置更新成功
     */
    private void onSaveSettingSuccess(JSONObject jsonObject) {
        DialogUtil.dismissAll();
        // Success needs code 0 plus a data object that parses. The server's copy then replaces the
        // local settings and is re-rendered. Every other path falls through to the failure toast,
        // and the activity stays open.
        if (jsonObject.optInt("code", -1) == 0) {
            setSaveVisible(false);
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                serveTimeSetting = JsonUtils.fromJson(data.toString(), DoctorServeTimeSetting.class);
                if (serveTimeSetting != null) {
                    applySetting(serveTimeSetting);
                    return;
                }
            }
        }
        ToastUtils.showToast("设置失败 " + jsonObject.optString("error"));
        LogUtils.logMessage(jsonObject.toString());
    }

    /**
     * 保存服务时间设置
     */
    private void saveServeTimeSetting() {
        NetHospitalUserInfo userInfo = UserSession.getUserInfo();
        if (userInfo == null) {
            return;
        }
        DoctorInfo info = userInfo.getInfo();
        if (info == null) {
            return;
        }

        // The mode comes from the row label that the popup or applySetting wrote; all-day is sent
        // as an empty period list.
        if ("全天".equals(serviceTimeText.getText().toString())) {
            serveTimeSetting.setServeTimeList(new DoctorServeTimeBO[]{});
        } else {
            List<DoctorServeTimeBO> serveTimeList = new ArrayList<>();
            // Only periods with both start and end filled are sent; half-filled ones are dropped.
            // Example: period 1 complete and period 2 with only a start gives a one-entry list.
            for (int i = 0; i < 3; i++) {
                String start = timeTextViews[i * 2].getText().toString();
                String end = timeTextViews[i * 2 + 1].getText().toString();
                if (!CommonUtil.isBlank(start) && !CommonUtil.isBlank(end)) {
                    DoctorServeTimeBO timeBO = new DoctorServeTimeBO();
                    timeBO.setStartTime(start);
                    timeBO.setEndTime(end);
                    serveTimeList.add(timeBO);
                }
            }
            DoctorServeTimeBO[] serveTimeBOS = serveTimeList.toArray(new DoctorServeTimeBO[0]);
            serveTimeSetting.setServeTimeList(serveTimeBOS);
        }

        // All-day do-not-disturb is sent as empty start and end strings, which applySetting reads
        // back as all-day; the on/off switch is a separate flag.
        if ("全天".equals(notDisturbTimeText.getText().toString())) {
            serveTimeSetting.setDndStartTime("");
            serveTimeSetting.setDndEndTime("");
        }


        String url = "https://api.example/doctor/setServeTimeSetting/" + info.getDoctorId();
        // Posts the whole settings object as the body. On a request error it toasts and leaves the
        // edits and the save button in place.
        VolleyRequestManager.getInstance().postJsonWithBody(
                url,
                this::onSaveSettingSuccess,
                error -> {
                    LogUtils.logMessage("设置失败" + error);
                    ToastUtils.showToast("设置失败，请求错误");
                    DialogUtil.dismissAll();
                },
                serveTimeSetting
        );
    }


    /**
     * 获取设置成功
     */
    private void onGetSettingSuccess(JSONObject jsonObject) {
        DialogUtil.dismissAll();
        // Same parse path as saving, but the result is also cached in UserSession. On any failure
        // the activity finishes, since there is nothing to edit.
        if (jsonObject.optInt("code", -1) == 0) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                serveTimeSetting = JsonUtils.fromJson(data.toString(), DoctorServeTimeSetting.class);
                if (serveTimeSetting != null) {
                    UserSession.setServeTimeSetting(serveTimeSetting);
                    applySetting(serveTimeSetting);
                    return;
                }
            }
        }
        ToastUtils.showToast("获取服务设置失败 " + jsonObject.optString("error"));
        LogUtils.logMessage(jsonObject.toString());
        finish();
    }

    /**
     * 获取已有服务时间的设置
     */
    private void loadServeTimeSetting() {
        // Without session user info or doctor info no request is made, and serveTimeSetting stays
        // null.
        NetHospitalUserInfo userInfo = UserSession.getUserInfo();
        if (userInfo == null) {
            return;
        }
        DoctorInfo info = userInfo.getInfo();
        if (info == null) {
            return;
        }
        String url = "https://api.example/doctor/getServeTimeSetting/" + info.getDoctorId();
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager.getInstance().postJson(
                url,
                this::onGetSettingSuccess,
                error -> {
                    LogUtils.logMessage("获取服务设置失败" + error);
                    ToastUtils.showToast("获取服务设置失败");
                    DialogUtil.dismissAll();
                    finish();
                }
        );
    }


    /**
     * A non-empty period list switches to period mode and fills up to three slots. Slots past the
     * list's end are cleared, and entries beyond the third are not shown. A null or empty list
     * selects all-day and hides the rows.
     */
    private void applySetting(DoctorServeTimeSetting serveTimeSetting) {
        updateServiceStatus(serveTimeSetting.isOrgOpenServe());
        openServiceIcon.setSelected(serveTimeSetting.isDoctorOpenServe());

        DoctorServeTimeBO[] serveTimeBOS = serveTimeSetting.getServeTimeList();
        if (serveTimeBOS != null && serveTimeBOS.length > 0) {
            for (int i = 0; i < 3; i++) {
                if (i < serveTimeBOS.length) {
                    String startTime = serveTimeBOS[i].getStartTime();
                    String endTime = serveTimeBOS[i].getEndTime();
                    UiUtils.setTextSafe(timeTextViews[i * 2], startTime);
                    UiUtils.setTextSafe(timeTextViews[i * 2 + 1], endTime);
                } else {
                    UiUtils.setTextSafe(timeTextViews[i * 2], "");
                    UiUtils.setTextSafe(timeTextViews[i * 2 + 1], "");
                }
            }
            serviceTimeText.setText("时间段");
            serviceTimeRootLayout.setVisibility(View.VISIBLE);
        } else {
            serviceTimeText.setText("全天");
            serviceTimeRootLayout.setVisibility(View.GONE);
        }
        notDisturbIcon.setSelected(serveTimeSetting.isAppNewsDnd());
        String dndStartTime = serveTimeSetting.getDndStartTime();
        String dndEndTime = serveTimeSetting.getDndEndTime();
        // Do-not-disturb is in period mode only when both times are non-blank; otherwise it is
        // shown as all-day and the start/end row is hidden.
        if (CommonUtil.isBlank(dndStartTime) || CommonUtil.isBlank(dndEndTime)) {
            notDisturbTimeText.setText("全天");
        } else {
            notDisturbTimeText.setText("时间段");
        }
        notDisturbTimeRootLayout.setVisibility((CommonUtil.isBlank(dndStartTime) || CommonUtil.isBlank(dndEndTime)) ? View.GONE : View.VISIBLE);
        UiUtils.setTextSafe(notDisturbStartText, dndStartTime);
        UiUtils.setTextSafe(notDisturbEndText, dndEndTime);
    }

    /**
     * 设置医院服务状态的样式
     */
    private void updateServiceStatus(boolean isOrgOpenServer) {
        // The banner reflects the hospital-level switch, which this screen only displays and never
        // edits.
        if (isOrgOpenServer) {
            serviceStatusText.setText("医院问诊平台已启动服务");
            serviceStatusLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
        } else {
            serviceStatusText.setText("医院问诊平台已关闭服务");
            serviceStatusLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.red_dark));
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, NetServiceSettingsActivity.class);
        context.startActivity(intent);
    }


}
