/*
 * Picks group members from a list of names. onCreate fills candidates from the "list" extra in
 * modes 3 and 4, or from cached friends whose friend type is "1" in every other mode, and shows
 * their names. Mode 4 stops there, as a read-only list. The other modes get a single- or
 * multi-choice list and a confirm button. confirm collects the checked rows into selectMap, keyed
 * by user ID, before returning RESULT_OK.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择群成员。mode 4：只列出 list 中的成员；mode 3：从 list 中选要移出的成员；mode 2、5、200：从好友中选人
 * （isSingleSelect 为 true 时只选一人）。选定后以 selectMap（用户ID → UserBaseInfoBean）和 RESULT_OK 返回。
 */
public class SelectGroupMemberActivity extends BaseActivity {

    /**
     * Row i of the list shows candidates[i], so checked positions index this list directly.
     */
    private final List<UserBaseInfoBean> candidates = new ArrayList<>();
    private ListView memberListView;
    private int mode;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_group_member);
        Intent intent = getIntent();
        // Mode defaults to 2 when the extra is absent, which takes the friend-cache branch.
        mode = intent.getIntExtra("mode", 2);
        initHeadView();
        backButton.setOnClickListener(v -> finish());
        rightView.setVisibility(View.INVISIBLE);

        List<UserBaseInfoBean> list = (List<UserBaseInfoBean>) intent.getSerializableExtra("list");
        if (mode == 3 || mode == 4) {
            if (list != null) {
                candidates.addAll(list);
            }
        } else {
            for (FriendsBaseInfoBean friend : UserInfoManager.getInstance().getFriendCache().getAllFriendBaseInfoBeans()) {
                if ("1".equals(friend.getFriendType())) {
                    candidates.add(friend);
                }
            }
        }
        titleText.setText(mode == 4 ? R.string.group_members : mode == 3 ? R.string.remove_group_members : R.string.select_group_members);

        List<String> names = new ArrayList<>();
        for (UserBaseInfoBean u : candidates) {
            // A blank name falls back to the user ID for the row text.
            names.add(CommonUtil.isBlank(u.getName()) ? u.getUserId() : u.getName());
        }
        memberListView = (ListView) findViewById(R.id.lv_group_members);
        if (mode == 4) {
            memberListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
            // Mode 4 returns before the choice mode and the confirm button are set up, so nothing
            // can be selected.
            return;
        }
        boolean single = intent.getBooleanExtra("isSingleSelect", false);
        memberListView.setChoiceMode(single ? AbsListView.CHOICE_MODE_SINGLE : AbsListView.CHOICE_MODE_MULTIPLE);
        memberListView.setAdapter(new ArrayAdapter<>(this,
                single ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_multiple_choice, names));
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.annet_ok);
        rightText.setOnClickListener(v -> confirm());
    }

    private void confirm() {
        HashMap<String, Object> selectMap = new HashMap<>();
        // In single-choice mode the list still reports checked positions here, with at most one of
        // them true.
        SparseBooleanArray checked = memberListView.getCheckedItemPositions();
        for (int i = 0; i < candidates.size(); i++) {
            if (checked != null && checked.get(i)) {
                // Two candidates with the same user ID collapse into one entry, and the later row
                // wins.
                selectMap.put(candidates.get(i).getUserId(), candidates.get(i));
            }
        }
        // If nothing is checked, a toast shows and the page stays open.
        if (selectMap.isEmpty()) {
            ToastUtils.show(CommonUtil.getStringRes(R.string.select_group_members_none));
            return;
        }
        Intent data = new Intent();
        data.putExtra("selectMap", selectMap);
        setResult(RESULT_OK, data);
        finish();
    }
}
