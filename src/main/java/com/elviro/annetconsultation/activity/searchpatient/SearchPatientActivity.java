/*
 * Shows a three-tab patient search for one hospital and hands the chosen patient on in one of two
 * ways. onCreate reads the hospital, a record-selection flag and a starting tab from the intent
 * before building the tabs, because each tab fragment is created with that hospital.
 * onPatientSelected is the entry point for a chosen patient. In record-selection mode the patient
 * goes back to the caller as a result. Otherwise the patient is written into the hospital cache
 * and posted on the EventBus, and ActivityStack.finishAll is called.
 */
package com.elviro.annetconsultation.activity.searchpatient;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.patientlist.PatientListActivity;
import com.elviro.annetconsultation.adapter.TabPagerAdapter;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.request.CacheStore3;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.engine.event.DataHolder;
import com.elviro.annetconsultation.fragment.searchpatient.SearchPatientFragment;
import com.elviro.annetconsultation.track.ActionLogger;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.FeatureSwitch;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 *新的患者搜索页面
 */
public class SearchPatientActivity extends MVPBaseActivity<Object, Object> implements BaseView {
    /** 医院对象 */
    private NewHospitalBean hospital;
    /**
     * 是否是选择在线病历
     */
    private boolean selectRecord;
    /** 默认搜索框类型 */
    private int defaultSearchType = -1;
    /** 切换的标签 */
    private TabLayout tabLayout;
    /** 页面 */
    private ViewPager viewPager;
    /** 页面适配器 */
    private PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_patient_new);
        // Extras must be read before initViews, since the fragments are built with hospital and
        // the first shown tab comes from defaultSearchType.
        readIntentExtras();
        initViews();
    }

    private void initViews() {
        //返回按钮
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
        tabLayout = findViewById(R.id.tl_search_tab);
        viewPager = findViewById(R.id.vp_search_patient);
        //设置模式
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        //碎片列表
        List<Fragment> fragments = new ArrayList<>();
        // The order of these three adds fixes the tab index that defaultSearchType selects: 0 is
        // in-hospital, 1 is outpatient and 2 is discharged.
        fragments.add(SearchPatientFragment.newInstance(hospital, SearchPatientFragment.SearchType.InHospital));
        fragments.add(SearchPatientFragment.newInstance(hospital, SearchPatientFragment.SearchType.Outpatient));
        fragments.add(SearchPatientFragment.newInstance(hospital, SearchPatientFragment.SearchType.LeaveHospital));
        //标题列表
        List<String> titles = new ArrayList<>();
        titles.add("搜在院");
        titles.add("搜门诊");
        titles.add("搜出院");
        // An adapter that already exists is reused rather than replaced.
        if(pagerAdapter == null){
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),fragments,titles);
        }
        // A limit of 2 keeps both neighbours of any page alive, so with three tabs no fragment is
        // destroyed while the user swipes.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        //关联tabLayout和ViewPager
        tabLayout.setupWithViewPager(viewPager);
        //设置当前选择的索引
        int index = defaultSearchType>=0 && defaultSearchType < fragments.size() ?defaultSearchType:0;
        // Out-of-range values fall back to the first tab. For example, defaultSearchType 2 opens
        // the discharged tab, while -1 (the default when the extra is missing) or 3 opens the
        // in-hospital tab.
        viewPager.setCurrentItem(index);
    }

    private void onBackClicked(View v){
        // With the switch on, the patient list is started before this page finishes; otherwise
        // back only finishes this page.
        if(!FeatureSwitch.isBackToPatientList()){
            this.finish();
        }else{
            startActivity(new Intent(this,PatientListActivity.class));
            finish();
        }
    }

    /**
     * 读取传递过来的参数
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        // Without an intent the fields keep their defaults: hospital is null, record mode is off
        // and the tab index is -1.
        if(intent==null){
            return;
        }
        hospital = (NewHospitalBean) intent.getSerializableExtra("hospitalInfo");
        // 是否是选择在线病历
        selectRecord = getIntent().getBooleanExtra("isSelectRecord",false);
        defaultSearchType = getIntent().getIntExtra("defaultSearchType",-1);
    }

    /**
     * 选择网络病历的处理逻辑
     */
    private void selectRecordPatient(PatientBean bean) {
        if(bean == null){
            LogUtils.log("select2Record ---- patientBean == null");
            return;
        }
        // Requires hospital, its focus info and its focus patient to be non-null. Only the
        // department and serial number are copied, not the whole patient.
        hospital.getFocusInfo().setDepartmentName(bean.getDeptName());
        hospital.getFocusInfo().setDepartmentCode(bean.getDeptNo());
        hospital.getFocusPatient().setPatientSno(bean.getPatientSno());
        LogUtils.log("选择病历病人：" + bean.toString());
        //将选择的病人信息作为结果返回
        Intent intent = new Intent(this,ChatActivity.class);
        intent.putExtra("selectPatient",bean);
        intent.putExtra("hospital",hospital);
        setResult(200,intent);
        finish();
    }

    private void confirmPatient(PatientBean bean) {
        if(bean==null){
            LogUtils.log("病人对象不能为空！");
            return;
        }
        if(hospital==null){
            LogUtils.log("医院对象不能为空！");
            return;
        }
        //打印日志查询
        ActionLogger.log(6, bean.toString());
        // CacheStore3 is reset before the hospital with its new focus patient is cached and the
        // event is posted.
        CacheStore3.reset();
        //设置医院对象数据
        hospital.getFocusInfo().setDepartmentName(bean.getDeptName());
        hospital.getFocusInfo().setDepartmentCode(bean.getDeptNo());
        hospital.setFocusPatient(bean);
        hospital.setIsSelected(true);
        HospitalCache.setHospital(hospital);
        //通知外面
        Bundle bundle = new Bundle();
        // Receivers of the DataHolder read the patient under the key PATIENT, with isAssociated
        // set to true.
        bundle.putSerializable("PATIENT", bean);
        bundle.putBoolean("isAssociated", true);
        EventBus.getDefault().post(new DataHolder(bundle));
        // Finishing the stack comes last, after the cache update and the event post.
        ActivityStack.getInstance().finishAll();
    }

    /**
     * 选择一个病人
     */
    public void onPatientSelected(PatientBean bean){
        //选择在线病历处理逻辑
        if(selectRecord){
            // In record mode the hospital cache and the event bus are not touched; the patient
            // only returns as an activity result.
            selectRecordPatient(bean);
        }else{
            //确认病人
            confirmPatient(bean);
            // The confirmed flag is set only on this path, never in record mode.
            FeatureSwitch.setPatientConfirmed(true);
        }
    }
}
