package com.elviro.annetconsultation.activity.anesthesiaweb;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.PDFActivity;
import com.elviro.annetconsultation.adapter.MedicalFileAdapter;
import com.elviro.annetconsultation.bean.MedicalFileBean;
import com.elviro.annetconsultation.request.CdsRequestManager;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class AnesthesiaWebActivity extends MVPBaseActivity<Object, Object>
        implements BaseView, AdapterView.OnItemClickListener {
    private MedicalFileAdapter medicalFileAdapter;
    private final List<MedicalFileBean> files = new ArrayList<>();

    //加载麻醉文件列表
    private void loadFiles() {
        List<MedicalFileBean> lists = JsonParser.parseMedicalFiles(CdsRequestManager.getInstance().queryFiles(0).getData());
        if (lists != null && lists.size() > 0) {
            //查找成功
            files.clear();
            files.addAll(lists);
            medicalFileAdapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        initBaseHead();
        headLayout.setBackgroundResource(R.color.common_base_head);
        ivBack.setImageResource(R.drawable.annet_nav_back_black);
        headRightView.setVisibility(View.INVISIBLE);
        UiUtils.setTextSafe(tvTitle, CommonUtil.getStringRes(R.string.anesthesia_title));
        tvTitle.setTextColor(getResources().getColor(R.color.common_font_black));
        ivBack.setOnClickListener(view -> onBackClicked(view));

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_no_context);
        ListView listView = (ListView) findViewById(R.id.lv_anesthesia_file_list);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(linearLayout);
        if (medicalFileAdapter == null) {
            medicalFileAdapter = new MedicalFileAdapter(this, files, R.layout.item_anesthesia_file);
            listView.setAdapter(medicalFileAdapter);
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anesthesia_web);
        initViews();
        loadFiles();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MedicalFileBean bean = files.get(position);
        if (bean == null) {
            return;
        }
        if ("1".equals(bean.getFilePathType())) {
            //类型1不在此处理
        } else if ("2".equals(bean.getFilePathType())) {
            //显示pdf
            Intent intent = new Intent(AnesthesiaWebActivity.this, PDFActivity.class);
            intent.putExtra("PATIENTSNO", HospitalCache.getPatientsNo());
            intent.putExtra("fileLink", bean.getFileTitle());
            intent.putExtra("fileName", bean.getFileOnlyName());
            startActivity(intent);
        }
    }
}
