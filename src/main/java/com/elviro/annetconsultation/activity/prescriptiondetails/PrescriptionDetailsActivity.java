/*
 * Reads a Prescription from the "Prescription" extra and writes each of its fields into a fixed
 * text view. Value and unit are joined where the layout shows both.
 */
package com.elviro.annetconsultation.activity.prescriptiondetails;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.Prescription;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

/**
 * 一条处方的详情：药品、剂量、用法、频次、数量、天数、开方科室与医生、诊断、备注。
 * 入口：PrescriptionFragment 的处方条目，extra "Prescription"。
 */
public class PrescriptionDetailsActivity extends MVPBaseActivity<PrescriptionDetailsContract.View, PrescriptionDetailsPresenter>
        implements PrescriptionDetailsContract.View {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_details);
        initBaseHead();
        UiUtils.setTextSafe(tvTitle, getString(R.string.prescription_details_title));
        ivBack.setOnClickListener(v -> finish());
        Prescription p = (Prescription) getIntent().getSerializableExtra("Prescription");
        // Without the extra, only the title and back button are set up, and the fields keep their
        // layout text.
        if (p == null) {
            return;
        }
        show(R.id.tv_item_name, p.getItem_name());
        show(R.id.tv_dose_once, join(p.getDose_once(), p.getDose_unit()));
        show(R.id.tv_use_name, p.getUse_name());
        show(R.id.tv_recipe_average, p.getRecipe_avge());
        show(R.id.tv_qty, join(p.getQty(), p.getQty_unit()));
        show(R.id.tv_days, p.getDays());
        show(R.id.tv_unit_price, join(p.getUnit_price(), p.getPrice_unit()));
        show(R.id.tv_recipe_type, p.getRecipe_type());
        show(R.id.tv_dept_name, p.getDept_name());
        show(R.id.tv_doctor_name, p.getDoctor_name());
        show(R.id.tv_diagnosis, p.getDiagnosis());
        show(R.id.tv_operate_date, p.getOperate_date());
        show(R.id.tv_remark, p.getRemark());
    }

    private void show(int id, String text) {
        // Null fields show as empty text.
        UiUtils.setTextSafe((TextView) findViewById(id), text == null ? "" : text);
    }

    /**
     * Joins with no space: "0.5" and "g" give "0.5g", a null unit gives just "0.5", and both null
     * give an empty string.
     */
    private static String join(String value, String unit) {
        return (value == null ? "" : value) + (unit == null ? "" : unit);
    }
}
