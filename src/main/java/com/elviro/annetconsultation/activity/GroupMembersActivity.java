/*
 * Shows a chat group's members as a grid of avatars. start copies the given list into an ArrayList
 * and passes it as the Serializable extra EXTRA_GROUP_MEMBERS. onCreate reads the list back, puts
 * the member count in the title and hands the list to GroupMembersAdapter. The empty view shows
 * when the grid has no items.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.elviro.annetconsultation.adapter.GroupMembersAdapter;
import com.elviro.annetconsultation.bean.TIMUserProfileBean;
import com.elviro.hospital.szykyy.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群成员：以头像网格列出聊天群的成员（extra "groupMembers"，List&lt;TIMUserProfileBean&gt;）。
 * 打开它的是聊天页顶部的成员条（engine.ChatViewEngine）；成员超过 40 人时 GroupMembersAdapter 只列前 38 位和最后 2 位。
 */
public class GroupMembersActivity extends BaseActivity {

    public static final String EXTRA_GROUP_MEMBERS = "groupMembers";

    public static void start(Context context, List<TIMUserProfileBean> members) {
        Intent intent = new Intent(context, GroupMembersActivity.class);
        // Copying into an ArrayList gives a concrete Serializable list, whatever List type the
        // caller passed in.
        intent.putExtra(EXTRA_GROUP_MEMBERS, (Serializable) new ArrayList<>(members));
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_members);
        initHeadView();
        backButton.setOnClickListener(v -> finish());
        rightView.setVisibility(View.INVISIBLE);

        List<TIMUserProfileBean> members = new ArrayList<>();
        Serializable extra = getIntent().getSerializableExtra(EXTRA_GROUP_MEMBERS);
        // A missing or non-list extra leaves members empty, so the title ends in "(0)" and the
        // empty view shows.
        if (extra instanceof List) {
            members.addAll((List<TIMUserProfileBean>) extra);
        }
        titleText.setText(getString(R.string.group_members) + "(" + members.size() + ")");
        GridView grid = (GridView) findViewById(R.id.gv_group_members);
        grid.setEmptyView(findViewById(R.id.tv_group_members_empty));
        grid.setAdapter(new GroupMembersAdapter(this, members, R.layout.item_group_members_grid));
    }
}
