/*
 * Shows the current patient's header and card details from the hospital cache, with vital-sign
 * inputs, outpatient checkboxes and a diagnosis list in a RecyclerView. onCreate sets the layout,
 * then initViews finds the views and fills in the patient data, then initDiagnosisList wires the
 * adapter. That order matters because historyList is assigned only in initViews. The add button
 * opens the diagnosis list screen, and back closes this one.
 */
package com.elviro.annetconsultation.activity.diagnosisinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.adddiagnosislist.AddDiagnosisListActivity;
import com.elviro.annetconsultation.adapter.DiagnosisAdapter;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.dictionary.Diagnosis;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class DiagnosisInfoActivity extends MVPBaseActivity<Object, Object> implements BaseView {

    private TextView nameText;
    private TextView bedText;
    private TextView ageText;
    private TextView contentNameText;
    private ImageView genderImage;
    private TextView contentAgeText;
    private TextView deptText;
    private TextView outpatientNumberText;

    private RecyclerView historyList;

    /**
     * Filled once in initDiagnosisList and handed to the adapter through setDiagnoses.
     */
    private final List<Diagnosis> diagnosisList = new ArrayList<>();

    private DiagnosisAdapter adapter;

    /**
     * Reads the patient from HospitalCache and returns without touching any view if none is
     * cached. Each field hides its views when empty. The header fields (name, number, age) are set
     * VISIBLE again when present, while the card fields are only ever hidden, never re-shown. Age
     * gets the 岁 suffix, so "45" shows as "45岁".
     */
    @SuppressLint("SetTextI18n")
    private void showPatientInfo() {
        PatientBean currentPatient = HospitalCache.getPatient();
        if (currentPatient == null) {
            return;
        }
        String name = currentPatient.getPatientName();
        String no = currentPatient.getPatientNo();
        String age = currentPatient.getAge();
        String deptName = currentPatient.getDeptName();
        String gender = currentPatient.getGender();
        if (TextUtils.isEmpty(name)) {
            nameText.setVisibility(View.GONE);
        } else {
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(name);
        }
        if (TextUtils.isEmpty(no)) {
            bedText.setVisibility(View.GONE);
        } else {
            bedText.setVisibility(View.VISIBLE);
            bedText.setText(no);
        }
        if (TextUtils.isEmpty(age)) {
            ageText.setVisibility(View.GONE);
        } else {
            ageText.setVisibility(View.VISIBLE);
            ageText.setText(age + "岁");
        }
        if (!TextUtils.isEmpty(name)) {
            contentNameText.setText(name);
        } else {
            contentNameText.setVisibility(View.GONE);
        }
        // A gender other than 1 or 2 keeps the image's current drawable and visibility; only an
        // empty gender hides it.
        if (!TextUtils.isEmpty(gender)) {
            // 1，男；2，女
            if (gender.equals("1")) {
                genderImage.setImageResource(R.drawable.annet_card_male);
            } else if (gender.equals("2")) {
                genderImage.setImageResource(R.drawable.annet_card_female);
            }
        } else {
            genderImage.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(age)) {
            contentAgeText.setText(age + "岁");
        } else {
            contentAgeText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(deptName)) {
            deptText.setText(deptName);
        } else {
            deptText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(no)) {
            outpatientNumberText.setText(no);
        } else {
            outpatientNumberText.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after initViews, which assigns historyList. Nested scrolling is turned off, so the
     * RecyclerView does not take part in nested scrolling with a parent.
     */
    private void initDiagnosisList() {
        historyList.setNestedScrollingEnabled(false);
        adapter = new DiagnosisAdapter();

        // Both click callbacks only show a toast of the reported position after a label.
        adapter.setOnItemClickListener(position -> ToastUtils.show("点击" + position));

        adapter.setOnMenuClickListener(position -> ToastUtils.show("作废" + position));
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyList.setAdapter(adapter);


        // Five default-constructed Diagnosis entries fill the list before it goes to the adapter,
        // and the adapter is then told to redraw.
        diagnosisList.add(new Diagnosis());
        diagnosisList.add(new Diagnosis());
        diagnosisList.add(new Diagnosis());
        diagnosisList.add(new Diagnosis());
        diagnosisList.add(new Diagnosis());
        adapter.setDiagnoses(diagnosisList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Finds the header and card views before showPatientInfo writes to them. historyList is
     * assigned here for initDiagnosisList to use.
     */
    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);

        nameText = findViewById(R.id.tv_name);
        bedText = findViewById(R.id.tv_bed);
        ageText = findViewById(R.id.tv_age);
        contentNameText = findViewById(R.id.tv_content_name);
        genderImage = findViewById(R.id.iv_content_gender);
        contentAgeText = findViewById(R.id.tv_content_age);
        deptText = findViewById(R.id.tv_content_dep);
        outpatientNumberText = findViewById(R.id.tv_outpatient_number);

        showPatientInfo();
        findViewById(R.id.iv_menu_add).setOnClickListener(this::onAddClick);

        EditText heightText = findViewById(R.id.et_height);
        EditText weightText = findViewById(R.id.et_ody_weight);
        EditText bodyTemperatureText = findViewById(R.id.et_body_temperature);
        EditText bloodSugarText = findViewById(R.id.et_blood_sugar);
        EditText bloodPressureText1 = findViewById(R.id.et_blood_pressure_1);
        EditText bloodPressureText2 = findViewById(R.id.et_blood_pressure_2);

        CheckBox checkText1 = findViewById(R.id.cb_outpatient_1);
        CheckBox checkText2 = findViewById(R.id.cb_outpatient_2);
        CheckBox checkText3 = findViewById(R.id.cb_outpatient_3);

        historyList = findViewById(R.id.tv_history_diagnosis);
        findViewById(R.id.btn_save).setOnClickListener(v -> {

        });
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Opens AddDiagnosisListActivity with no extras and without waiting for a result.
     */
    private void onAddClick(View view) {
        Intent intent = new Intent(this, AddDiagnosisListActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_info);
        initViews();
        initDiagnosisList();
    }
}
