package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elviro.annetconsultation.bean.AuthorizeBean;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 病历授权：勾选会诊/转诊专家可看的病历部分（病程记录、医嘱、检验、检查、影像），“确定”返回
 * （extra "strSection" 所选部分的代码、"authorizeBean"、"data" 随授权附带的附件）；一项不选即不授权
 */
public class AuthorizeRecordActivity extends BaseActivity implements View.OnClickListener {

    /** 病历各部分的代码，按页面上的顺序 */
    private static final List<String> SECTION_CODES = Arrays.asList("EMR", "ORDER", "LIS", "PACS", "IMAGE");

    private ListView sectionList;
    private AuthorizeBean authorizeBean;

    /**
     * 授权的病历部分，以逗号分隔的代码；全部授权时为全部代码，一项不选为""
     */
    public static String getSectionString(AuthorizeBean bean) {
        if (bean == null) {
            return "";
        }
        List<String> codes = bean.isAllSelected() ? SECTION_CODES : bean.getSections();
        StringBuilder builder = new StringBuilder();
        for (String code : SECTION_CODES) {
            if (codes != null && codes.contains(code)) {
                builder.append(builder.length() == 0 ? "" : ",").append(code);
            }
        }
        return builder.toString();
    }

    /**
     * 转诊页面的叫法：与getSectionString相同
     */
    public static String buildAuthorizeJson(AuthorizeBean bean) {
        return getSectionString(bean);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize_record);
        authorizeBean = (AuthorizeBean) getIntent().getSerializableExtra("authorizeBean");
        if (authorizeBean == null) {
            authorizeBean = new AuthorizeBean(true);
        }
        initHeadView();
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        backButton.setOnClickListener(this);
        rightButton.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        UiUtils.setTextSafe(rightText, getString(R.string.annet_ok));
        rightText.setOnClickListener(this);
        UiUtils.setTextSafe(titleView, getString(R.string.authorize_record_title));
        sectionList = findViewById(R.id.lv_authorize_section);
        sectionList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        sectionList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice,
                getResources().getStringArray(R.array.authorize_record_sections)));
        for (int i = 0; i < SECTION_CODES.size(); i++) {
            sectionList.setItemChecked(i, authorizeBean.isAllSelected()
                    || authorizeBean.getSections().contains(SECTION_CODES.get(i)));
        }
        // 不点确定就离开时，调用方收到原来的授权
        setResult(RESULT_CANCELED, resultData(authorizeBean));
    }

    private static Intent resultData(AuthorizeBean bean) {
        Intent data = new Intent();
        data.putExtra("strSection", getSectionString(bean));
        data.putExtra("authorizeBean", bean);
        data.putExtra("data", new ArrayList<>());
        return data;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == rightText) {
            returnSections();
        }
    }

    private void returnSections() {
        ArrayList<String> sections = new ArrayList<>();
        for (int i = 0; i < SECTION_CODES.size(); i++) {
            if (sectionList.isItemChecked(i)) {
                sections.add(SECTION_CODES.get(i));
            }
        }
        AuthorizeBean bean = new AuthorizeBean(sections.size() == SECTION_CODES.size());
        bean.setSections(sections);
        setResult(RESULT_OK, resultData(bean));
        finish();
    }
}
