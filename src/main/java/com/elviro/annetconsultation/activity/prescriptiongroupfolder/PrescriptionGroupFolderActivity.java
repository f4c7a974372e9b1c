/*
 * Browses a tree of prescription groups one folder level at a time. The starting group comes from
 * the intent and sits at the bottom of folderStack. folderMap, also from the intent, maps a folder
 * id to the groups inside that folder, and refreshFolder always shows the folder on top of the
 * stack. Picking an item of type "1" pushes it as a subfolder, any other type opens the file
 * screen, and back pops one level until only the starting group remains.
 */
package com.elviro.annetconsultation.activity.prescriptiongroupfolder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.prescriptiongroupfile.PrescriptionGroupFileActivity;
import com.elviro.annetconsultation.bean.PrescriptionGroup;
import com.elviro.annetconsultation.adapter.PrescriptionGroupAdapter;
import com.elviro.annetconsultation.adapter.OnRecyclerItemClickListener;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/***
 * 处方套餐文件夹
 */
public class PrescriptionGroupFolderActivity extends MVPBaseActivity<Object, Object> implements BaseView, OnRecyclerItemClickListener {

    /**
     * Path from the starting group to the folder on screen; the top entry decides the title and
     * the list.
     */
    private final Stack<PrescriptionGroup> folderStack = new Stack<>();
    private RecyclerView groupRecyclerView;
    private TextView titleView;
    private PrescriptionGroupAdapter groupAdapter;
    private List<PrescriptionGroup> currentGroups;
    private HashMap<String, ArrayList<PrescriptionGroup>> folderMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_group_floder);
        readIntentExtras();
        initViews();
        refreshFolder();
    }

    private void goBack() {
        // Size 1 means the starting folder is showing, so the screen closes. Super is called
        // because this class's own onBackPressed routes here. Example: the stack [root, A] pops to
        // [root], and the next back closes the screen.
        if (folderStack.size() <= 1) {
            super.onBackPressed();
        } else {
            folderStack.pop();
            refreshFolder();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        Serializable serializable = intent.getSerializableExtra("prescription_group_bean");
        if (serializable instanceof PrescriptionGroup) {
            PrescriptionGroup group = (PrescriptionGroup) serializable;
            folderStack.push(group);
            // The map is read only after a valid starting group, so the stack and the map are set
            // up together.
            folderMap = (HashMap<String, ArrayList<PrescriptionGroup>>)
                    intent.getSerializableExtra("prescription_group_data");
        } else {
            ToastUtils.showShort("数据异常");
            // The stack stays empty on this path, so refreshFolder in onCreate returns before it
            // touches folderMap.
            finish();
        }
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
        titleView =  findViewById(R.id.tv_title);

        groupRecyclerView =  findViewById(R.id.rv_prescription_group);
        groupRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        groupAdapter = new PrescriptionGroupAdapter();
        groupRecyclerView.setAdapter(groupAdapter);
        groupAdapter.setOnItemClickListener(this);
    }

    private void onBackClicked(View view) {

        goBack();
    }

    private void refreshFolder() {
        PrescriptionGroup group = folderStack.isEmpty() ? null : folderStack.peek();
        if (group == null) return;

        UiUtils.setTextSafe(titleView, group.getFolder_name());
        // Children are looked up by folder id; currentGroups is kept because onItemClick indexes
        // into it by position.
        currentGroups = folderMap.get(group.getFolder_id());
        groupAdapter.setData(currentGroups);
        groupAdapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(int position) {
        PrescriptionGroup group = currentGroups.get(position);
        if ("1".equals(group.getType())) {
            folderStack.push(group);
            refreshFolder();
        } else {
            PrescriptionGroupFileActivity.start(this, group);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK answer to request code 100 is passed up unchanged and this screen closes
        // too, so the choice reaches the screen that opened the folder.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }

    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
