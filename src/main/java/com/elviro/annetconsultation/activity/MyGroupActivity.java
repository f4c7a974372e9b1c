/*
 * Shows the groups the user has joined, opens a group chat on tap and leaves a group through a
 * right swipe menu. onCreate sets up the header and the recycler view, with an adapter bound to
 * the shared groups list, before fetching the group and recent stores. onResume reloads groups
 * sorted by creation date into that same list and refreshes the adapter. The swipe and tap
 * handlers index the list by adapter position, so it is changed in place and never replaced.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.adapter.GroupAdapter;
import com.elviro.annetconsultation.adapter.OnItemClickListener;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.track.DataStore;
import com.elviro.annetconsultation.track.RecentStore;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.view.DividerItemDecoration;
import com.elviro.hospital.szykyy.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 我加入的群组
 */
public class MyGroupActivity extends IMBaseActivity implements View.OnClickListener {
    /**
     * Shared with GroupAdapter. onResume refills it and the swipe handler removes from it, which
     * keeps indices equal to adapter positions.
     */
    private final List<Group> groups = new ArrayList<>();
    /**
     * Adds one delete item to the right menu of every row, as wide as the item_height dimension
     * and full row height. Nothing is added to the left menu.
     */
    private final SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(
                com.yanzhenjie.recyclerview.swipe.SwipeMenu swipeLeftMenu,
                SwipeMenu swipeRightMenu,
                int position
        ) {
            int width = getResources().getDimensionPixelSize(R.dimen.item_height);

            // 在右侧添加一个菜单。
            {
                SwipeMenuItem deleteItem = new SwipeMenuItem(MyGroupActivity.this);
                deleteItem.setBackground(R.drawable.selector_red); // 背景。
                deleteItem.setImage(R.drawable.ic_action_delete); // 图标。
                deleteItem.setText(CommonUtil.getStringRes(R.string.delete_news_str)); // 文字。
                deleteItem.setTextColor(Color.WHITE); // 文字颜色。
                deleteItem.setWidth(width);
                deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                swipeRightMenu.addMenuItem(deleteItem);// 添加一个按钮到右侧菜单。
            }
        }
    };
    private SwipeMenuRecyclerView swipeRecyclerView;
    private GroupAdapter groupAdapter;
    /**
     * Closes the menu, then for the group at that position leaves it through the IM helper,
     * deletes its conversation from the recent store and removes it from the group store. Finally
     * it drops the row and notifies the removal so the rows below animate up. menuPosition and
     * direction are ignored, so any menu item deletes.
     */
    private final OnSwipeMenuItemClickListener swipeItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(
                com.yanzhenjie.recyclerview.swipe.Closeable closeable,
                int adapterPosition,
                int menuPosition,
                int direction
        ) {
            // 先关闭菜单
            closeable.smoothCloseMenu();

            Group group = groups.get(adapterPosition);
            // A null entry is logged and left in the list.
            if (group == null) {
                LogUtils.logWithTag(MyGroupActivity.class, "删除群组 ---- group == null");
                return;
            }
            TencentImHelper.quitGroupById(group.getGroup_id());
            conversationManager.deleteGroup(group.getGroup_id());
            groupDataManager.removeGroup(group.getGroup_id());
            // 更新视图
            groups.remove(adapterPosition);
            groupAdapter.notifyItemRemoved(adapterPosition);
        }
    };
    // 事件监听Listener
    private final OnItemClickListener adapterClickListener = new OnItemClickListener() {
        // Clears the group's unread count, then opens ChatActivity with the group id as sessionId
        // and sessionType 1. It finishes this screen, so going back from the chat skips the group
        // list.
        @Override
        public void onItemClick(int position) {
            Intent intent = new Intent(MyGroupActivity.this, ChatActivity.class);
            String groupId = groups.get(position).getGroup_id();
            AppManager.getInstance().getSessionManager().clearUnreadCount(groupId);
            intent.putExtra("sessionId", groupId);
            intent.putExtra("sessionType", 1);
            startActivity(intent);
            finish();
        }
    };
    private DataStore groupDataManager;
    private RecentStore conversationManager;

    private void initManagers() {
        groupDataManager = AppManager.getInstance().getGroupStore();
        conversationManager = AppManager.getInstance().getRecentStore();
    }

    /**
     * Also builds the header, whose back button uses this activity as its click listener. The
     * adapter is created only while groupAdapter is null, so it stays bound to the same groups
     * list.
     */
    private void initRecyclerView() {
        initBaseHead();
        baseHead.setBackgroundResource(R.color.common_base_head);
        headBack.setImageResource(R.drawable.annet_nav_back_black);
        headRight.setVisibility(View.INVISIBLE);
        headTitle.setText(CommonUtil.getStringRes(R.string.group_chat));
        headTitle.setTextColor(getResources().getColor(R.color.common_font_black));
        headBack.setOnClickListener(this);

        swipeRecyclerView = (SwipeMenuRecyclerView)findViewById(R.id.group_list_recycler_view);
        swipeRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 如果确定 Item 内容不会改变 RecyclerView 的大小，设置这个选项可以提高性能。
        swipeRecyclerView.setHasFixedSize(true);
        // 设置 ItemAnimator。
        swipeRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // 添加自定义的分割线。
        {
            DividerItemDecoration divider = new DividerItemDecoration();
            swipeRecyclerView.addItemDecoration(divider);
        }
        // 设置菜单创建器。
        swipeRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        // 设置菜单Item点击监听。
        swipeRecyclerView.setSwipeMenuItemClickListener(swipeItemClickListener);

        // 创建 adapter 并添加数据
        if (groupAdapter == null) {
            groupAdapter = new GroupAdapter(groups, this);
            groupAdapter.setListener(adapterClickListener);
            swipeRecyclerView.setAdapter(groupAdapter);
        }
    }

    /**
     * The header back button is the only view given this listener, so any click finishes the
     * screen.
     */
    @Override
    public void onClick(View view) {
        finish();
    }

    /**
     * initManagers runs after initRecyclerView, and onResume only runs after onCreate, so both
     * stores are set by the time it reloads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mygroup);

        registerImActivity(this);
        initRecyclerView();
        initManagers();
    }

    /**
     * Clears the list first, so a null or empty store result still empties the screen and
     * refreshes the adapter.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (groupDataManager == null) {
            return;
        }
        List<Group> groupList = groupDataManager.getGroups();

        groups.clear();
        if (groupList == null || groupList.size() < 1) {
            groupAdapter.notifyDataSetChanged();
            return;
        }

        CommonUtil.sortGroupsByCreateDate(groupList);

        groups.addAll(groupList);
        // The list was just filled from a non-empty result, so this check passes whenever it is
        // reached.
        if (groups != null && groups.size() >= 1) {
            groupAdapter.notifyDataSetChanged();
        }
    }
}
