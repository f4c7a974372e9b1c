/*
 * Lists the organizations returned for the signed-in user's contacts and opens the member list of
 * the one tapped. loadOrgContacts shows a waiting dialog and fetches the contacts. On success it
 * refills orgContacts in place and notifies the adapter. A failure or an empty result shows a
 * refresh-failed toast and keeps the old list. A tap converts the contact into a NewHospitalBean,
 * passed as the "hospital" extra to OrgFriendListNewActivity, which reads the org code and name
 * from it.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elviro.annetconsultation.adapter.OrgContactAdapter;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.OrgContactBean;
import com.elviro.annetconsultation.engine.HospitalEngineImpl;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.StatusBarUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class OrganizationFriendsActivity extends FragmentActivity {
    /**
     * Final list given to the adapter and only refilled in place, so notifyDataSetChanged is
     * enough after a load.
     */
    private final List<OrgContactBean> orgContacts = new ArrayList<>();

    private OrgContactAdapter orgAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_organization_friends);
        StatusBarUtils.fitStatusBar(this, findViewById(R.id.consultation_room_nav_view));

        initViews();
        loadOrgContacts();
    }

    private void loadOrgContacts() {

        ResponseCallBack callback = new ResponseCallBack() {

            @Override
            public void failCallBack(String s) {
                DialogUtil.dismissAll();
                LogUtils.logWithTag(OrganizationFriendsActivity.class, "loadOrgContacts ---- failCallBack " + s);
                ToastUtils.showToast(CommonUtil.getStringRes(R.string.refresh_fail));
            }

            @Override
            public void successCallBack(Object o) {

                List<OrgContactBean> list = (List<OrgContactBean>) o;
                if (list == null || list.size() < 1) {

                    ToastUtils.showToast(CommonUtil.getStringRes(R.string.refresh_fail));
                } else {

                    orgContacts.clear();
                    orgContacts.addAll(list);

                    orgAdapter.notifyDataSetChanged();
                }

                // The dialog is dismissed on both success branches, after the list has been
                // updated.
                DialogUtil.dismissAll();
            }
        };

        DialogUtil.showWaitingDialog(this);
        HospitalEngineImpl.getInstance().getContactList(UserSession.getUserId(), callback);
    }

    private void initViews() {

        // Method references keep the click handlers as named private methods.
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);

        RecyclerView orgRv = findViewById(R.id.rv_org_select);
        orgRv.setLayoutManager(new LinearLayoutManager(this));

        orgAdapter = new OrgContactAdapter(orgContacts);
        orgRv.setAdapter(orgAdapter);

        orgAdapter.setOnItemClickListener(this::onOrgClicked);
    }

    private void onBackClicked(View view) {

        finish();
    }

    private void onOrgClicked(int position) {

        // position indexes orgContacts directly, so it must come from the adapter built on that
        // same list.
        NewHospitalBean bean = toNewHospitalBean(orgContacts.get(position));
        if (bean != null) {
            //跳转到该机构的人员列表
            Intent intent = new Intent();
            intent.putExtra("hospital", bean);
            intent.setClass(this, OrgFriendListNewActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Copies only the org name, code and logo. A null contact gives a bean with its fields unset
     * rather than null.
     */
    private NewHospitalBean toNewHospitalBean(OrgContactBean bean) {

        NewHospitalBean newBean = new NewHospitalBean();
        if (bean != null) {

            newBean.setOrgName(bean.getOrgName());
            newBean.setOrgCode(bean.getOrgCode());
            newBean.setLogoUrl(bean.getLogoUrl());
        }
        return newBean;
    }
}
