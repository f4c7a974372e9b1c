/*
 * Shows one nurse home-visit appointment that arrives through the launching Intent. start packs
 * the appointment as a serializable extra. onCreate finds the views, reads the extra back into the
 * appointment field, and then fills the views from the appointment's record, its patient info and
 * its service item list. The attachment grid's adapter reads that same field whenever it counts,
 * types or binds a cell. Tapping an image cell opens it full screen, while voice and video cells
 * only show a toast.
 */
package com.elviro.annetconsultation.activity.nurseappointmentdetails;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientInfo;
import com.elviro.annetconsultation.bean.nurse.AppointAttachFile;
import com.elviro.annetconsultation.bean.nurse.AppointNurseBO;
import com.elviro.annetconsultation.bean.nurse.AppointNurseRecord;
import com.elviro.annetconsultation.bean.nurse.AppointServiceItem;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.hospital.szykyy.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NurseAppointmentDetailsActivity extends BaseActivity {

    /**
     * Only readIntentData sets this. It stays null if the extra is missing or holds another type;
     * then bindAppointmentData returns at once and the grid reports zero cells.
     */
    private AppointNurseBO appointment;
    private TextView beginStatusView;
    private TextView remainingTimeView;
    private ImageView patientImageView;
    private TextView nameView;
    private TextView serviceInfoView;
    private TextView serviceTimeView;
    private TextView serviceItemView;
    private TextView serviceAddressView;
    private TextView serviceSexView;
    private TextView serviceNurseView;
    private TextView diseaseSituationView;
    private TextView allergiesView;
    private TextView pastHistoryView;
    private RecyclerView imageListView;
    private RecyclerView.Adapter imageAdapter;
    private TextView orderNumberView;
    private TextView moneyView;
    private TextView creationTimeView;

    public static void start(Context activity, AppointNurseBO appointment) {
        Intent intent = new Intent(activity, NurseAppointmentDetailsActivity.class);
        // The key "appointNurseBO" must match the one readIntentData looks up, or the details
        // screen opens empty.
        intent.putExtra("appointNurseBO", appointment);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nurse_appointment_details);
        // initViews must run before bindAppointmentData, which writes to the view fields it
        // assigns. The adapter created there reads the appointment field lazily, so it can exist
        // before readIntentData fills that field.
        initViews();
        readIntentData();

        bindAppointmentData();
    }

    private void bindAppointmentData() {
        // With no appointment, every view keeps the text from the layout.
        if (appointment == null) {
            return;
        }

        AppointNurseRecord record = appointment.getAppointNurseRecord();

        if (record != null) {
            // The record's status picks the status label. Only status 0 (not started) can show a
            // remaining time; 10 and 20 clear it.
            Integer status = record.getStatus();
            //0未开始，10进行中，20结束
            if (status == null) {
                beginStatusView.setText("");
            } else if (status == 0) {
                beginStatusView.setText("未开始");

                // The countdown is parsed from the record's start-time string alone. A null parse
                // result or a time already past leaves the remaining-time view empty.
                Date d = CommonUtil.parseDateTime(record.getAppointStartTime());
                if (d != null) {
                    // This is the milliseconds still to go; formatDuration turns it into days,
                    // hours and minutes.
                    long time = d.getTime() - System.currentTimeMillis();
                    if (time > 0) {
                        UiUtils.setTextSafe(remainingTimeView, formatDuration(time));
                    } else {
                        remainingTimeView.setText("");
                    }
                } else {
                    remainingTimeView.setText("");
                }
            } else if (status == 10) {
                beginStatusView.setText("进行中");
                remainingTimeView.setText("");
            } else if (status == 20) {
                beginStatusView.setText("已结束");
                remainingTimeView.setText("");
            } else {
                // A status code outside 0, 10 and 20 clears only the status label; the
                // remaining-time view keeps its current text.
                beginStatusView.setText("");
            }

            UiUtils.setTextSafe(nameView, record.getPatientName());

            Integer gender = record.getCardGender();
            String genderStr = "";
            // Card gender 1 maps to male and 2 to female. Null or any other value leaves the
            // gender part empty in the service-info line.
            if (gender != null && gender == 1) {
                genderStr = "男";
            } else if (gender != null && gender == 2) {
                genderStr = "女";
            }
            Integer age = record.getCardAge();
            serviceInfoView.setText(CommonUtil.joinStrings("服务对象：", record.getCardName(), " ", genderStr, " ", age == null ? "" : String.valueOf(age)));

            UiUtils.setTextSafe(serviceTimeView, record.getAppointDate() + " " + record.getAppointStartTime() + "-" + record.getAppointEndTime());

            UiUtils.setTextSafe(serviceAddressView, record.getAddress());

            Integer wantNurseGender = record.getWantNurseGender();
            String nurseResult = "";
            // A null preference shows nothing. Any non-null value other than 1 or 2 shows the
            // no-preference text.
            if (wantNurseGender != null) {
                if (wantNurseGender == 1) {
                    nurseResult = "男";
                } else if (wantNurseGender == 2) {
                    nurseResult = "女";
                } else {
                    nurseResult = "不限";
                }
            }
            UiUtils.setTextSafe(serviceSexView, nurseResult);

            UiUtils.setTextSafe(serviceNurseView, "系统分配");
            UiUtils.setTextSafe(diseaseSituationView, record.getDiseaseSituation());
            UiUtils.setTextSafe(allergiesView, record.getAllergicHistory());
            UiUtils.setTextSafe(pastHistoryView, record.getPreviousHistory());
            UiUtils.setTextSafe(orderNumberView, record.getOrderCode());
            Integer price = record.getPrice();
            // The price is stored in hundredths of the currency unit, so 12345 displays as 123.45.
            // A null price leaves the money view unchanged.
            if (price != null) {
                moneyView.setText(String.valueOf(price / 100f));
            }

            UiUtils.setTextSafe(creationTimeView, record.getPayTime());
        }

        PatientInfo patientInfo = appointment.getPatientInfo();
        if (patientInfo != null) {
            // The avatar is loaded only when patient info exists; otherwise the image view is left
            // as laid out.
            String headImage = patientInfo.getHeadImage();
            UiUtils.loadImageWithPlaceholder(headImage, patientImageView, R.drawable.annet_chat_male);
        }

        List<AppointServiceItem> items = appointment.getAppointServiceItemList();
        // Item names are joined one per line, so [A, B, C] becomes "A\nB\nC". A null or empty list
        // leaves the item view unchanged.
        if (items != null && items.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(items.get(0).getItemName());
            for (int i = 1; i < items.size(); i++) {
                sb.append("\n").append(items.get(i).getItemName());
            }
            UiUtils.setTextSafe(serviceItemView, sb.toString());
        }

    }

    /**
     * Seconds are truncated and the remainder is dropped. For example, 90061000 ms is 90061 s,
     * which gives 1 day; the remaining 3661 s give 1 hour; the remaining 61 s give 1 minute. The
     * result is "1天1小时1分". The day part is omitted when day is 0.
     */
    private String formatDuration(long duration) {
        long seconds = duration / 1000;

        long day = seconds / (60 * 60 * 24);
        seconds %= 60 * 60 * 24;
        long hour = seconds / (60 * 60);

        seconds %= 60 * 60;
        long minute = seconds / 60;

        if (day > 0) {
            return day + "天" + hour + "小时" + minute + "分";
        } else {
            return hour + "小时" + minute + "分";
        }
    }

    private void readIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        Serializable appointNurseBO = intent.getSerializableExtra("appointNurseBO");
        // The instanceof check skips both a missing extra (null) and an object of another class,
        // leaving appointment null.
        if (appointNurseBO instanceof AppointNurseBO) {
            appointment = (AppointNurseBO) appointNurseBO;
        }
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackClick(v));
        beginStatusView = findViewById(R.id.tv_begin_status);
        remainingTimeView = findViewById(R.id.tv_remaining_time);
        patientImageView = findViewById(R.id.iv_image);
        nameView = findViewById(R.id.tv_name);
        serviceInfoView = findViewById(R.id.tv_service_info);
        serviceTimeView = findViewById(R.id.tv_service_time);
        serviceAddressView = findViewById(R.id.tv_service_address);
        serviceSexView = findViewById(R.id.tv_service_sex);
        serviceNurseView = findViewById(R.id.tv_service_nurse);
        serviceItemView = findViewById(R.id.tv_service_item);
        diseaseSituationView = findViewById(R.id.tv_service_disease_situation);
        allergiesView = findViewById(R.id.tv_service_allergies);
        pastHistoryView = findViewById(R.id.tv_service_past_history);

        imageListView = findViewById(R.id.rv_image_list);
        // Attachments are laid out three per row.
        imageListView.setLayoutManager(new GridLayoutManager(this, 3));
        imageAdapter = new RecyclerView.Adapter(){
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                View view;
                // The view-type number comes from getItemViewType: 0 is image, 1 is voice, 2 is
                // video. Anything else, including the -1 used for a null type, gets the invalid
                // layout.
                if(i == 0){
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_appoint_attach_image, viewGroup, false);
                }else if(i == 1){
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_appoint_attach_voice, viewGroup, false);
                }else if(i == 2){
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_appoint_attach_video, viewGroup, false);
                }else {
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_appoint_attach_invalid, viewGroup, false);
                }

                RecyclerView.ViewHolder holder = ViewHolderHelper.createHolder(view);
                // The click handler receives the tapped position, which openAttachment uses to
                // find the attachment and its type again.
                ViewHolderHelper.from(holder).setItemClickListener(this::openAttachment);
                return holder;
            }

            private void openAttachment(int position) {
                // An image opens ChatBigImgActivity with a one-element URL list under "imgUrl".
                // Voice and video only show a toast, and any other type does nothing.
                AppointAttachFile file = appointment.getAppointAttachFileList().get(position);
                int type = getItemViewType(position);
                if (type == 0) {
                    ArrayList<String> urlList = new ArrayList<>();
                    urlList.add(file.getUrl());

                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("imgUrl", urlList);

                    Intent intent = new Intent(NurseAppointmentDetailsActivity.this, ChatBigImgActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else if(type == 1){
                    ToastUtils.show("播放语音");
                }else if(type == 2){
                    ToastUtils.show("播放视频");
                }
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                // Only image cells get content bound here; voice, video and invalid cells show
                // their layout as inflated.
                AppointAttachFile file = appointment.getAppointAttachFileList().get(i);

                if(getItemViewType(i) == 0) {
                    ViewHolderHelper.from(viewHolder)
                            .forView(R.id.iv_content_image, (ImageView view) -> UiUtils.loadImageWithPlaceholder(file.getUrl(), view, R.drawable.annet_pictures_no));
                }
            }

            @Override
            public int getItemViewType(int position) {
                // This and the other position-based lookups assume the appointment and its
                // attachment list are non-null. That holds because getItemCount returns 0
                // otherwise, so no position is ever requested.
                AppointAttachFile file = appointment.getAppointAttachFileList().get(position);
                Integer type = file.getType();
                // A null attachment type becomes -1, which selects the invalid layout.
                return type == null ? -1 : type;
            }

            @Override
            public int getItemCount() {
                if(appointment == null){
                    return 0;
                }
                List<AppointAttachFile> fileList = appointment.getAppointAttachFileList();
                return fileList != null ? fileList.size() : 0;
            }
        };
        imageListView.setAdapter(imageAdapter);

        orderNumberView = findViewById(R.id.tv_service_order_number);
        moneyView = findViewById(R.id.tv_service_money);
        creationTimeView = findViewById(R.id.tv_service_creation_time);
    }

    private void onBackClick(View v) {
        finish();
    }
}
