/*
 * Hosts the patient list screen. On creation it snapshots the cached hospital and patient, has the
 * presenter bind views and load data, and subscribes to the default EventBus until it is
 * destroyed. A successful VPN login event makes the presenter reconnect to the hospital. On
 * finish, if the cache was switched to a different hospital with no focus patient, the snapshot is
 * put back and the saved patient is re-posted as a DataHolder event. Results with request code 200
 * are passed back to the caller, with result code 200, before the screen closes.
 */
package com.elviro.annetconsultation.activity.patientlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.engine.VpnManager;
import com.elviro.annetconsultation.engine.event.DataHolder;
import com.elviro.annetconsultation.engine.event.VpnLoginResultHolder;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PatientListActivity extends MVPBaseActivity<PatientListView, PatientListPresenter> implements PatientListView {

    private NewHospitalBean hospital;
    private PatientBean patient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logMessage("进入患者列表界面");
        setContentView(R.layout.activity_patients);

        // These snapshots are taken on entry; finish() compares them against the cache to decide
        // whether to restore it.
        hospital = HospitalCache.getHospital();
        patient = HospitalCache.getPatient();

        presenter.bindViews();
        presenter.load();

        registerEventBus();
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the destroyed activity no longer receives
        // VPN result events.
        EventBus.getDefault().unregister(this);

        presenter.dismissAllPopups();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNCallBack(VpnLoginResultHolder holder) {
        // Only a Boolean payload is acted on: true triggers a hospital reconnect, false is only
        // logged, and any other type is logged as an error.
        Object object = holder.getValue();
        if (object instanceof Boolean) {
            boolean conn = (boolean) object;
            LogUtils.logMessage("VPN连接：" + (conn ? "成功！" : "失败！"));
            if (conn) {
                presenter.reconnectHospital();
            }
        } else {
            LogUtils.logMessage("VPN回调参数类型错误！");
        }
    }

    @Override
    public void finish() {
        if (hospital != null) {
            NewHospitalBean tmpHospital = HospitalCache.getHospital();
            // Restores only when the cache now holds a different hospital with no focus patient.
            // If the same hospital is still cached, or the new one has a focus patient, the cache
            // is left as it is.
            if (tmpHospital != null && !hospital.equals(tmpHospital) && tmpHospital.getFocusPatient() == null) {
                HospitalCache.setHospital(hospital);

                if (patient != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PATIENT", patient);
                    bundle.putBoolean("isAssociated", true);
                    // Subscribers to DataHolder receive the patient held since onCreate, with
                    // isAssociated set to true.
                    EventBus.getDefault().post(new DataHolder(bundle));
                }
            }
        }

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // VpnManager sees every result, including those with null data, because this call comes
        // before the early return below.
        VpnManager.getInstance().onActivityResult(requestCode, resultCode);

        //透传请求页面返回的结果
        if (data == null) {
            return;
        }

        // A code-200 result carries the selected patient and hospital. They are copied into a new
        // intent returned with result code 200, and finish() then also runs its cache check.
        if (requestCode == 200) {
            Intent intent = new Intent(PatientListActivity.this, ChatActivity.class);
            intent.putExtra("selectPatient", data.getSerializableExtra("selectPatient"));
            intent.putExtra("hospital", data.getSerializableExtra("hospital"));
            setResult(200, intent);
            finish();
        }
    }
}
