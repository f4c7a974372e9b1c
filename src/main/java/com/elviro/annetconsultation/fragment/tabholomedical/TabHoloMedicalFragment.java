/*
 * Lists the hospitals where the current user has a data account and opens a hospital's patient
 * list when one is tapped. loadHospitals fills the hospitals list shared with the adapter and
 * marks the entry whose org code matches the cached current hospital. checkOnDuty is called from
 * outside and shows an on-duty tip at most once per fragment instance, only when the user info
 * reports scheduling. The view and the first load are created once and reused when the view is
 * rebuilt.
 */
package com.elviro.annetconsultation.fragment.tabholomedical;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.patientlistnew.PatientListNewActivity;
import com.elviro.annetconsultation.adapter.HospitalAdapter;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.engine.HospitalEngineImpl;
import com.elviro.annetconsultation.fragment.BaseFragment;
import com.elviro.annetconsultation.fragment.OnDutyTipFragment;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util2.StatusBarUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页第三个tab：病历
 * MainActivity shows it at position 2 and calls checkOnDuty each time the tab is selected. It lists the
 * hospitals the doctor has bound a data account at (the current one checked); a tap opens that hospital's
 * patient list.
 */
public class TabHoloMedicalFragment extends BaseFragment {

    private View rootView;
    /** The on-duty tip is shown once per visit of the main screen. */
    private boolean dutyTipShown = false;
    private final List<NewHospitalBean> hospitals = new ArrayList<>();
    private HospitalAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_holo_medical, container, false);
            StatusBarUtils.fitStatusBar(getActivity(), rootView.findViewById(R.id.holo_medical_nav_view));
            ListView listView = rootView.findViewById(R.id.lv_holo_medical_hospital);
            listView.setEmptyView(rootView.findViewById(R.id.ll_no_data));
            adapter = new HospitalAdapter(getContext(), hospitals, R.layout.item_bind_hospital);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) ->
                    PatientListNewActivity.launch(getActivity(), hospitals.get(position), true));
            loadHospitals();
        }
        return rootView;
    }

    /** 已绑定数据账号的医院 */
    private void loadHospitals() {
        HospitalEngineImpl.getInstance().getAllDataAccount(UserSession.getUserId(), new ResponseCallBack() {
            @Override
            public void successCallBack(Object data) {
                NewHospitalBean current = HospitalCache.getCurrentHospital();
                hospitals.clear();
                // The data is cast element by element to NewHospitalBean; any other element type
                // throws ClassCastException here.
                for (Object o : (List<?>) data) {
                    NewHospitalBean bean = (NewHospitalBean) o;
                    // An entry is marked only when its org code is non-null and equals the current
                    // hospital's. With no current hospital, no entry is marked.
                    bean.setIsSelected(current != null && bean.getOrgCode() != null && bean.getOrgCode().equals(current.getOrgCode()));
                    hospitals.add(bean);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failCallBack(String message) {
                // On failure the list is emptied so the no-data view shows instead of an old list.
                hospitals.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 今天有会诊排班时提示医生
     */
    public void checkOnDuty() {
        DoctorInfo info = UserSession.getNetHospitalUserInfo().getInfo();
        // Returns early when the tip was already shown, when scheduling is null or anything but 1,
        // or when the fragment isn't attached and so can't use its child fragment manager.
        if (dutyTipShown || info.getHaveScheduling() == null || info.getHaveScheduling() != 1 || !isAdded()) {
            return;
        }
        // The flag is set before showing, so a second call right after can't show a second tip.
        dutyTipShown = true;
        OnDutyTipFragment.showOnDutyTip(getChildFragmentManager(), "OnDutyTipFragment", 1);
    }
}
