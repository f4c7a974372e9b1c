/*
 * Shows a doctor's prescription group sets under three tabs and passes the chosen one on to the
 * next screen. onCreate shows a waiting dialog and asks the presenter for the groups of the
 * session's department and doctor. The presenter answers through showGroups with a map from parent
 * id to children, which is kept in groupMap. Each tab click recolours the tab headers and calls
 * filterGroups, which rebuilds groups from the "ROOT" entry by group_kind and hands that list to
 * the adapter. Item clicks read from the same groups list, and a RESULT_OK under request code 100
 * is passed up and closes this screen.
 */
package com.elviro.annetconsultation.activity.prescriptiongroup;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.prescriptiongroupfile.PrescriptionGroupFileActivity;
import com.elviro.annetconsultation.activity.prescriptiongroupfolder.PrescriptionGroupFolderActivity;
import com.elviro.annetconsultation.adapter.OnRecyclerItemClickListener;
import com.elviro.annetconsultation.adapter.PrescriptionGroupAdapter;
import com.elviro.annetconsultation.bean.PrescriptionGroup;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 处方组套 的组套显示页面
 */
public class PrescriptionGroupActivity extends MVPBaseActivity<PrescriptionGroupView, PrescriptionGroupPresenter>
        implements PrescriptionGroupView, OnRecyclerItemClickListener {
    /**
     * Children keyed by parent id, as built by the presenter. Only the "ROOT" entry is read here,
     * but the whole map goes to the folder screen so that screen can list deeper levels.
     */
    private HashMap<String, ArrayList<PrescriptionGroup>> groupMap = new HashMap<>();

    private PrescriptionGroupAdapter adapter;
    /**
     * The list the adapter is currently showing. onItemClick indexes it by adapter position, so it
     * must be the same list that was last passed to adapter.setData.
     */
    private List<PrescriptionGroup> groups;

    //UI
    private TextView personTabText;
    private View personTabView;
    private TextView hospitalTabText;
    private View hospitalTabView;
    private RecyclerView recyclerView;
    private TextView depTabText;
    private View depTabView;

    private LinearLayout personTab;
    private LinearLayout depTab;
    private LinearLayout hospitalTab;
    private ImageView backButton;

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this::onBackClick);

        personTabText = (TextView) findViewById(R.id.tab_person_text);
        personTabView = findViewById(R.id.tab_person_view);
        personTab = (LinearLayout) findViewById(R.id.tab_person);
        personTab.setOnClickListener(this::onPersonTabClick);

        depTabText = (TextView) findViewById(R.id.tab_dep_text);
        depTabView = findViewById(R.id.tab_dep_view);
        depTab = (LinearLayout) findViewById(R.id.tab_dep);
        depTab.setOnClickListener(this::onDepTabClick);

        hospitalTabText = (TextView) findViewById(R.id.tab_hospital_text);
        hospitalTabView = findViewById(R.id.tab_view);
        hospitalTab = (LinearLayout) findViewById(R.id.tab_hospital);
        hospitalTab.setOnClickListener(this::onHospitalTabClick);

        recyclerView = (RecyclerView) findViewById(R.id.rv_prescription_group);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PrescriptionGroupAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onPersonTabClick(View view) {
        showPersonTab();
    }

    private void onDepTabClick(View view) {
        showDepTab();
    }

    private void onHospitalTabClick(View view) {
        showHospitalTab();
    }

    /**
     * Draws the hospital tab in white with its underline shown, greys the other two tabs and hides
     * their underlines, then shows groups of kind "3".
     */
    private void showHospitalTab() {
        personTabText.setTextColor(getResources().getColor(R.color.common_font_gray));
        personTabView.setVisibility(View.GONE);
        depTabText.setTextColor(getResources().getColor(R.color.common_font_gray));
        depTabView.setVisibility(View.GONE);
        hospitalTabText.setTextColor(getResources().getColor(R.color.white));
        hospitalTabView.setVisibility(View.VISIBLE);
        filterGroups(3);
    }

    /**
     * Maps the tab number to a group_kind string: 3 gives "3", 2 gives "2" and any other number
     * gives "1". For example, a ROOT list with kinds 1, 2, 1 shows two rows on the person tab and
     * one on the department tab. A missing ROOT entry gives an empty list, not null.
     */
    private void filterGroups(int type) {
        // A null map clears the adapter and returns before groups is rebuilt.
        if (groupMap == null) {
            adapter.setData(null);
            adapter.notifyDataSetChanged();
            return;
        }
        ArrayList<PrescriptionGroup> rootGroup = groupMap.get("ROOT");
        groups = new ArrayList<>();
        if (rootGroup != null) {
            for (PrescriptionGroup group : rootGroup) {
                if (type == 3) {
                    if ("3".equals(group.getGroup_kind()))
                        groups.add(group);
                } else if (type == 2) {
                    if ("2".equals(group.getGroup_kind()))
                        groups.add(group);
                } else {
                    if ("1".equals(group.getGroup_kind())) {
                        groups.add(group);
                    }
                }
            }
        }
        adapter.setData(groups);
        adapter.notifyDataSetChanged();
    }

    private void showDepTab() {
        personTabText.setTextColor(getResources().getColor(R.color.common_font_gray));
        personTabView.setVisibility(View.GONE);
        depTabText.setTextColor(getResources().getColor(R.color.white));
        depTabView.setVisibility(View.VISIBLE);
        hospitalTabText.setTextColor(getResources().getColor(R.color.common_font_gray));
        hospitalTabView.setVisibility(View.GONE);
        // 根据条件过滤一下组套
        filterGroups(2);
    }

    private void showPersonTab() {
        personTabText.setTextColor(getResources().getColor(R.color.white));
        personTabView.setVisibility(View.VISIBLE);
        depTabText.setTextColor(getResources().getColor(R.color.common_font_gray));
        depTabView.setVisibility(View.GONE);
        hospitalTabText.setTextColor(getResources().getColor(R.color.common_font_gray));
        hospitalTabView.setVisibility(View.GONE);
        // 根据条件过滤一下组套
        filterGroups(1);
    }

    /**
     * Runs once both folders and group files are in the map. It closes the waiting dialog and
     * starts on kind "1", the person tab's filter.
     */
    @Override
    public void showGroups(HashMap<String, ArrayList<PrescriptionGroup>> map) {
        DialogUtil.dismissAll();
        this.groupMap = map;
        filterGroups(1);
    }

    @Override
    public void hideLoading() {
        DialogUtil.dismissAll();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_group);
        initViews();
        DialogUtil.showWaitingDialog(this);

        // The session codes decide whose groups are loaded. The waiting dialog stays open until
        // showGroups or hideLoading is called.
        presenter.loadGroups(
                UserSession.getDeptCode(),
                UserSession.getDoctorCode());
    }

    /**
     * Type "1" items are folders: the folder screen gets the item and the whole map so it can list
     * that folder's children. Any other item opens the file screen directly. Both screens are
     * started with request code 100.
     */
    @Override
    public void onItemClick(int position) {
        PrescriptionGroup group = groups.get(position);
        if ("1".equals(group.getType())) {
            // 跳转到选择处方文件夹页面,让用户选择根处方文件夹下的文件夹
            Intent intent = new Intent(this, PrescriptionGroupFolderActivity.class);
            intent.putExtra("prescription_group_bean", group);
            intent.putExtra("prescription_group_data", groupMap);
            startActivityForResult(intent, 100);
        } else {
            // 跳转到填充组套页面
            PrescriptionGroupFileActivity.start(this, group);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens use request code 100, so a RESULT_OK from either one passes its
        // Intent unchanged to this screen's caller, and this screen closes.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
