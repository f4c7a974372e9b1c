package com.elviro.annetconsultation.fragment.tabholomedical;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.fragment.BaseFragment;
import com.elviro.annetconsultation.fragment.OnDutyTipFragment;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.hospital.szykyy.R;

/**
 * 首页第三个tab：病历
 * MainActivity shows it at position 2 and calls checkOnDuty each time the tab is selected. What the tab lists
 * is the home part's content.
 */
public class TabHoloMedicalFragment extends BaseFragment {

    private View rootView;
    /** The on-duty tip is shown once per visit of the main screen. */
    private boolean dutyTipShown = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_holo_medical, container, false);
        }
        return rootView;
    }

    /**
     * 今天有会诊排班时提示医生
     */
    public void checkOnDuty() {
        DoctorInfo info = UserSession.getNetHospitalUserInfo().getInfo();
        if (dutyTipShown || info.getHaveScheduling() == null || info.getHaveScheduling() != 1 || !isAdded()) {
            return;
        }
        dutyTipShown = true;
        OnDutyTipFragment.showOnDutyTip(getChildFragmentManager(), "OnDutyTipFragment", 1);
    }
}
