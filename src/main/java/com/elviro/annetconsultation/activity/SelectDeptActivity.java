/*
 * Shows a two-pane department picker: the left list holds sections parsed from the bundled
 * deptList.xml asset, the right list holds the departments of the selected section. onCreate must
 * call initView before initData, since initData sets adapters on the list views found there.
 * Tapping a section refills the shared departments list in place and moves the selection flag;
 * tapping a department returns its name with result code 1007 and finishes.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.DeptAdapter;
import com.elviro.annetconsultation.adapter.DeptListAdapter;
import com.elviro.annetconsultation.bean.DeptListBean;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class SelectDeptActivity extends BaseActivity implements View.OnClickListener,
                                                                AdapterView.OnItemClickListener{
    private List<DeptListBean> departmentInfos = new ArrayList <>();
    /**
     * Backing list of the right pane; after initData it is only cleared and refilled in place, so
     * adapter1 keeps showing it.
     */
    private List<String> departments = new ArrayList <>();
    private ListView listView;
    private ListView listView1;
    private DeptListAdapter adapter;
    private DeptAdapter adapter1;

    private void initData(){
        List<DeptListBean> list = JsonParser.parseDeptList(
                CommonUtil.readAsset("deptList.xml"));
        departmentInfos = list;
        // A missing or empty section list leaves both panes without adapters.
        if(departmentInfos == null || departmentInfos.size() < 1) return;
        // The first section starts selected and its departments fill the right pane.
        departmentInfos.get(0).setSelect(true);
        if(adapter == null){
            adapter = new DeptListAdapter(this, departmentInfos, R.layout.item_select_section);
            listView.setAdapter(adapter);
        }
        // Copied into a new list so that clearing departments later never empties the section's
        // own list.
        List<String> departs = new ArrayList <>();
        departs.addAll(departmentInfos.get(0).getDeptList());
        // A first section without departments leaves the right pane without an adapter until a
        // section is tapped.
        if(departs.size() < 1) return;
        departments = departs;
        if(adapter1 == null){
            adapter1 = new DeptAdapter(this, departments, R.layout.item_select_dept);
            listView1.setAdapter(adapter1);
        }

    }


    // 初始化界面
    private void initView(){
        initHeadView();
        headLayout.setBackgroundResource(R.color.common_base_head);
        backImage.setImageResource(R.drawable.annet_nav_back_black);
        rightImage.setImageResource(R.drawable.annet_nav_scan_grey);
        rightImage.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.department));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));

        backImage.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_select_section);
        listView1 = (ListView) findViewById(R.id.lv_select_dept);
        listView.setOnItemClickListener(this);
        listView1.setOnItemClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dept);
        initView();
        // 加载科室数据
        initData();
    }


    private void goBack(String dep){
        // Blank names are ignored and the screen stays open; otherwise the name goes back under
        // "deptName".
        if(CommonUtil.isBlank(dep)) return;
        Intent intent = new Intent();
        intent.putExtra("deptName", dep);
        setResult(1007, intent);
        finish();
    }

    private void changeSelect(int position){
        // Clears every flag and then sets the tapped one, so exactly one section is marked before
        // the adapter redraws.
        for(DeptListBean info : departmentInfos){
            if(info.isSelect()){
                info.setSelect(false);
            }
        }
        departmentInfos.get(position).setSelect(true);
        adapter.setData(departmentInfos);
    }


    @Override
    public void onClick(View v){
        switch(v.getId()){

            case R.id.iv_basehead_back:
                finish();
                break;


        }
    }


    @Override
    public void onItemClick(AdapterView <?> parent, View view, int position, long id){
        // Both lists share this listener and are told apart by view id.
        if(R.id.lv_select_section == parent.getId()){
            departments.clear();
            departments.addAll(departmentInfos.get(position).getDeptList());
            if(adapter1 == null){
                adapter1 = new DeptAdapter(this, departments, R.layout.item_select_dept);
                listView1.setAdapter(adapter1);
            }else{
                adapter1.notifyDataSetChanged();
            }
            changeSelect(position);
        }else if(R.id.lv_select_dept == parent.getId()){
            String dep = departments.get(position);
            goBack(dep);

        }
    }
}
