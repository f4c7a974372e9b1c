/*
 * Filters an in-memory member list by text and either lets the user tick members or opens a
 * member's details. initData must run first: it reads the mode flags and any earlier selection
 * from the launching intent, copies the cached member list into orgList, and builds the adapter
 * over showList, which stays empty until a search fills it. showList holds the same bean objects
 * as orgList, so a tick made through a search hit is also seen by clearSingleSelect. The tap and
 * button handlers push the selection to the view and, on confirm, back to the caller.
 */
package com.elviro.annetconsultation.activity.searchorg;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.OrgFriendListNewActivity;
import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.adapter.OrgFriendAdapter;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchOrgPresenter extends BasePresenterImpl<SearchOrgContract.View> implements SearchOrgContract.Presenter {

    private SearchOrgActivity mContext;

    private final List<OrgFriendBean> orgList = new ArrayList<>();
    private final List<OrgFriendBean> showList = new ArrayList<>();
    /**
     * Keyed by userId, so ticking the same member twice keeps a single entry; members picked here
     * are added in the order they were ticked.
     */
    private final LinkedHashMap<String, Object> selectMap = new LinkedHashMap<>();

    private OrgFriendAdapter mAdapter;
    private boolean isSelect;
    private boolean isSingleSelect;

    private final int RESULT_CODE = 1001;
    private final int REQUEST_CODE = 1002;

    public void searchOrgFriend(String searchStr) {
        if (StringUtil.StringisEmpty(searchStr)) {
            LogUtil.info(SearchOrgPresenter.class,"searchOrgFriend ---- StringUtil.StringisEmpty(searchStr)");
            return;
        }
        if (orgList == null || orgList.size() < 1) {
            LogUtil.info(SearchOrgPresenter.class,"searchOrgFriend ---- orgList == null || orgList.size() < 1");
            return;
        }
        showList.clear();
        for (OrgFriendBean bean : orgList) {
            // Matching is a plain substring test on sortName against the trimmed text; for example
            // " zh " becomes "zh" and keeps a member whose sortName is "zhangsan".
            if (bean.getSortName().contains(searchStr.trim())) {
                showList.add(bean);
            }
        }

        // Requires initData to have run, since mAdapter is only created there.
        mAdapter.notifyDataSetChanged();
    }

    public void initData(SearchOrgActivity context) {
        mContext = context;

        Intent intent = context.getIntent();
        isSelect = intent.getBooleanExtra("isSelect", false);
        isSingleSelect = intent.getBooleanExtra("isSingleSelect", false);
        HashMap<String, Object> map = (HashMap<String, Object>) intent.getSerializableExtra("selectMap");
        if (map != null && map.size() > 0) {
            // Entries from the passed selection are copied in, so confirming without any new tap
            // still returns them.
            selectMap.putAll(map);
        }

        List<OrgFriendBean> list = null;
        if (OrgFriendListNewActivity.cachedFriendList != null) {
            list = OrgFriendListNewActivity.cachedFriendList.get();
        }
        // On the first call an absent or empty cache leaves orgList empty, and searches then
        // return before filtering.
        if (list != null && list.size() > 0) {
            orgList.clear();
            orgList.addAll(list);
        }

        if (mAdapter == null) {
            mAdapter = new OrgFriendAdapter(context, showList,
                    R.layout.item_org_friend);
            mAdapter.setSelectable(isSelect);
            if (mView != null) {
                mView.setAdapter(mAdapter);
            }
        }

    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        OrgFriendBean bean = showList.get(position);
        if (bean == null) {
            LogUtil.info(SearchOrgPresenter.class,"bean == null");
            return;
        }
        if (isSelect) {
            // Toggling the bean also updates orgList, since both lists share the objects; an
            // untick removes the userId key, and the view gets the whole map after each tap.
            bean.setSelect(!bean.isSelect());
            if (bean.isSelect()) {
                clearSingleSelect(bean);
                selectMap.put(bean.getUserId(), bean);
            } else {
                selectMap.remove(bean.getUserId());
            }
            if (mView != null) {
                mView.selectOrgFriend(selectMap);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            Intent intent = new Intent(mContext, UserDetailActivity.class);
            intent.putExtra("user", bean);
            intent.putExtra("userBeanType","OrgFriendBean");
            mContext.startActivity(intent);
        }
    }

    /**
     * In single-select mode the earlier choice is dropped before the new one is added, so
     * selectMap holds at most one entry. Every other member in orgList gets unticked.
     */
    private void clearSingleSelect(OrgFriendBean bean) {
        if (isSingleSelect) {
            selectMap.clear();
            for (OrgFriendBean orgBean : orgList) {
                if (bean.getUserId().equals(orgBean.getUserId())) {
                    continue;
                }
                orgBean.setSelect(false);
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_search:
                clearSearch();
                break;

            case R.id.tv_search_ok:
                resultSelectMap(selectMap);
                break;
        }
    }

    private void clearSearch() {
        if (mView != null) {
            mView.clearSearch();
        }
        showList.clear();
        mAdapter.notifyDataSetChanged();
    }

    private void resultSelectMap(LinkedHashMap<String, Object> selectMap) {
        // The result carries the map only in select mode; in browse mode the screen just closes
        // with no result set.
        if (isSelect) {
            Intent intent = new Intent();
            intent.putExtra("selectMap", selectMap);
            mContext.setResult(RESULT_CODE, intent);
        }

        mContext.finish();
    }

    /**
     * Unlike clearSearch, this leaves the view's text alone and only empties the shown hits.
     */
    void clearSearchText() {
        showList.clear();
        mAdapter.notifyDataSetChanged();
    }
}
