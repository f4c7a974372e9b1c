/*
 * Fills the patient basic-info page. The presenter is started once in onCreate and answers through
 * getDataSuccess with the patient bean and the local lab and exam counts. The helper setText
 * writes each field by view id.
 */
package com.elviro.annetconsultation.activity.baseinfo;

import android.os.Bundle;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PatientInfoBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.hospital.szykyy.R;

/**
 * 患者基本信息：姓名、性别、出生日期、证件与住院号、联系方式、住址，以及本地已取回的检验、检查份数。
 */
public class BaseInfoActivity extends MVPBaseActivity<BaseInfoContract.View, BaseInfoPresenter>
        implements BaseInfoContract.View {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_info);
        findViewById(R.id.iv_base_info_back).setOnClickListener(v -> finish());
        presenter.initData();
    }

    @Override
    public void getDataSuccess(PatientInfoBean info, int lisCount, int pacsCount) {
        // A null bean leaves the personal fields as laid out, but the two counts below are still
        // written.
        if (info != null) {
            setText(R.id.tv_base_info_name, info.getName());
            setText(R.id.tv_base_info_sex, info.getSex());
            setText(R.id.tv_base_info_birthday, info.getBirthday());
            setText(R.id.tv_base_info_id_no, info.getId_no());
            setText(R.id.tv_base_info_zy_no, info.getZy_no());
            setText(R.id.tv_base_info_phone, info.getSelf_num());
            setText(R.id.tv_base_info_address, info.getHome_addr());
        }
        setText(R.id.tv_base_info_lis_count, String.valueOf(lisCount));
        setText(R.id.tv_base_info_pacs_count, String.valueOf(pacsCount));
    }

    /**
     * Null text becomes an empty string, so a missing field clears the view instead of showing
     * "null".
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text == null ? "" : text);
    }
}
