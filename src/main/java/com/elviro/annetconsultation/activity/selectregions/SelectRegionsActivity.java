/*
 * Two-column region picker. The presenter delivers limb groups, whose names fill the left list,
 * and tapping a group copies its items into the right list. selectedGroup remembers which group
 * the right list came from. A tap on the right therefore returns that group's name and the tapped
 * item string with RESULT_OK, then finishes.
 */
package com.elviro.annetconsultation.activity.selectregions;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elviro.annetconsultation.bean.LimbListBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择部位：左边选手部或足部，右边选具体的面，点选后返回（RESULT_OK，extra "region" 部位、"item" 面）
 */
public class SelectRegionsActivity extends MVPBaseActivity<SelectRegionsContract.View, SelectRegionsPresenter>
        implements SelectRegionsContract.View {

    /**
     * Group data plus the two string lists the adapters show. groupNames follows the order of
     * limbs, and items always holds the items of limbs[selectedGroup].
     */
    private final List<LimbListBean> limbs = new ArrayList<>();
    private final List<String> groupNames = new ArrayList<>();
    private final List<String> items = new ArrayList<>();
    private ArrayAdapter<String> groupAdapter;
    private ArrayAdapter<String> itemAdapter;
    /**
     * Index into limbs of the group shown on the right. It starts at 0, matching the group
     * getRegionsDataSuccess opens first.
     */
    private int selectedGroup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_regions);
        initHead();
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        backButton.setOnClickListener(v -> finish());
        rightButton.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        UiUtils.setTextSafe(titleView, getString(R.string.select_regions_title));
        ListView groupList = findViewById(R.id.lv_limbs);
        ListView itemList = findViewById(R.id.lv_limbs_region);
        groupAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, groupNames);
        itemAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items);
        groupList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        groupList.setAdapter(groupAdapter);
        itemList.setAdapter(itemAdapter);
        groupList.setOnItemClickListener((parent, view, position, id) -> showGroup(position));
        itemList.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            data.putExtra("region", limbs.get(selectedGroup).getName());
            data.putExtra("item", items.get(position));
            setResult(RESULT_OK, data);
            finish();
        });
        // getRegionsDataSuccess opens group 0 itself, and the first row is marked checked here so
        // the highlight matches it.
        presenter.iniPopupWindowDate();
        groupList.setItemChecked(0, true);
    }

    private void showGroup(int position) {
        selectedGroup = position;
        items.clear();
        // Replaces the right list's contents with the group's item strings, so an item tap indexes
        // this group.
        items.addAll(limbs.get(position).getItems());
        itemAdapter.notifyDataSetChanged();
    }

    @Override
    public void getRegionsDataSuccess(ArrayList<LimbListBean> limbListBeans) {
        limbs.clear();
        // Both lists are rebuilt from the same response, so left-row position equals the index
        // into limbs.
        limbs.addAll(limbListBeans);
        groupNames.clear();
        for (LimbListBean limb : limbListBeans) {
            groupNames.add(limb.getName());
        }
        groupAdapter.notifyDataSetChanged();
        // An empty response leaves the right list showing whatever it had before.
        if (!limbs.isEmpty()) {
            showGroup(0);
        }
    }
}
