/*
 * Shows the organisation contact list for the current UserSession user and opens
 * OrgFriendListNewActivity for the tapped row. onCreateView inflates and wires the list once but
 * requests the list from HospitalEngineImpl every time it runs. The success callback refills
 * orgList in place, and the adapter shares that list by reference. A tap maps the row to a
 * NewHospitalBean passed under the hospital extra.
 */
package com.elviro.annetconsultation.fragment.organizationfriendsaddress;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.activity.OrganizationFriendsActivity;
import com.elviro.annetconsultation.activity.OrgFriendListNewActivity;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.OrgContactBean;
import com.elviro.annetconsultation.engine.HospitalEngineImpl;
import com.elviro.annetconsultation.adapter.OrgContactAdapter;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class OrganizationFriendsFragment extends Fragment {

    private RecyclerView recyclerView;
    private OrgContactAdapter adapter;
    /**
     * Final and refilled in place, because the adapter is built on this exact list; swapping the
     * reference would leave the adapter on the old one.
     */
    private final List<OrgContactBean> orgList = new ArrayList<>();

    private View rootView;

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv_org_select);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new OrgContactAdapter(orgList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(position -> {
            openHospital(position);
        });
    }

    /**
     * The conversion always returns a bean; the activity start is skipped only when the fragment
     * has no activity.
     */
    private void openHospital(int position) {
        OrgContactBean contactBean = orgList.get(position);
        NewHospitalBean hospitalBean = toNewHospitalBean(contactBean);
        if (hospitalBean != null) {
            Intent intent = new Intent();
            intent.putExtra("hospital", hospitalBean);
            if (getActivity() != null) {
                intent.setClass(getActivity(), OrgFriendListNewActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Copies the name, code and logo URL; a null contact yields an empty bean rather than null.
     */
    private NewHospitalBean toNewHospitalBean(OrgContactBean contactBean) {
        NewHospitalBean hospitalBean = new NewHospitalBean();
        if (contactBean != null) {
            hospitalBean.setOrgName(contactBean.getOrgName());
            hospitalBean.setOrgCode(contactBean.getOrgCode());
            hospitalBean.setLogoUrl(contactBean.getLogoUrl());
        }
        return hospitalBean;
    }

    /**
     * On success with at least one item, it replaces the rows and redraws. A null or empty result
     * keeps the old rows and shows the refresh_fail toast. A failure is only logged, tagged with
     * OrganizationFriendsActivity.
     */
    private void loadOrgList() {
        ResponseCallBack callback = new ResponseCallBack() {
            @Override
            public void failCallBack(String failReason) {
                LogUtils.logWithTag(OrganizationFriendsActivity.class, "initHospitalDatas ---- failCallBack " + failReason);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void successCallBack(Object data) {
                // The callback must deliver a List of OrgContactBean; otherwise the unchecked cast
                // fails later, when items are read.
                List<OrgContactBean> list = (List<OrgContactBean>) data;
                if (list != null && list.size() >= 1) {
                    orgList.clear();
                    orgList.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.show(CommonUtil.getString(R.string.refresh_fail));
                }
            }
        };
        HospitalEngineImpl.getInstance().getContactList(UserSession.getUserId(), callback);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_organization_friends, container, false);
            initViews(rootView);
        }
        // Runs on every view creation, including when the cached view is reused, so each return to
        // the fragment fetches the list again.
        loadOrgList();
        return rootView;
    }
}
