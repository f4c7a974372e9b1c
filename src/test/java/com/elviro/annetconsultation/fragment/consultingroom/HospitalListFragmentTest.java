/*
 * Covers the hospital switch dialog and the sub-doctor switch that follows it, with a signed-in
 * session and the HomeSupport store. hospitals() pairs the session doctor's info with each
 * hospital record read from the store, in a fixed order. switchTo taps a row, checks that the
 * confirm dialog names the target, and confirms. Results are then read from UserSession and
 * ServerUrls, which hold the session and the base address, and each dialog fragment's tag lookup
 * must come back null.
 */
package com.elviro.annetconsultation.fragment.consultingroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfoBO;
import com.elviro.annetconsultation.bean.nethospitaluser.Hospital;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.hospital.szykyy.R;
import com.sangfor.ssl.IConstants;
import com.sangfor.ssl.SangforAuthManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HospitalListFragmentTest {

    @Rule
    public HomeSupport server = new HomeSupport();

    /** The signed-in doctor at his hospital H001 and, as a second internet hospital, at H002 (behind a VPN). */
    private List<DoctorInfoBO> hospitals() {
        List<DoctorInfoBO> list = new ArrayList<>();
        for (String orgCode : Arrays.asList("H001", "H002")) {
            DoctorInfoBO bo = new DoctorInfoBO();
            // The doctor info goes through a JSON round trip, so each entry gets its own
            // DoctorInfo object parsed from the session's data.
            bo.setDoctorInfo(JsonUtils.fromJson(JsonUtils.toJson(UserSession.getUserInfo().getInfo()), DoctorInfo.class));
            // Each hospital is read from the store by org code and parsed into the Hospital bean.
            bo.setHospital(JsonUtils.fromJson(server.store().find("hospitals", "orgCode", orgCode).toString(), Hospital.class));
            list.add(bo);
        }
        return list;
    }

    private HospitalListFragment show(FragmentActivity host) {
        HospitalListFragment switcher = new HospitalListFragment();
        // Rows follow the list order, with H001 at index 0 and H002 at index 1; switchTo's row
        // numbers depend on this.
        switcher.setHospitals(hospitals());
        switcher.show(host.getSupportFragmentManager(), "hospitals");
        ShadowLooper.idleMainLooper();
        return switcher;
    }

    private void switchTo(HospitalListFragment switcher, int row, String name) {
        RecyclerView list = switcher.getView().findViewById(R.id.lv_list);
        HomeSupport.tapRow(list, row);
        // The confirm text is the switch prompt followed by the hospital name. Checking it before
        // confirming makes a wrong row fail first.
        assertTrue(HomeSupport.inLatestDialog("切换到" + name) != null);
        HomeSupport.inLatestDialog("确定").performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Nothing shows the switch; shown on its own: switching to a VPN hospital logs the VPN in and points the app at its VPN server. */
    @Test
    public void switchingToAVpnHospitalLogsTheVpnIn() {
        HomeSupport.signIn();
        // Records every status the VPN auth manager reports. The listener is added before the
        // switch so the online status cannot be missed.
        List<IConstants.VPNStatus> vpn = new ArrayList<>();
        SangforAuthManager.getInstance().addStatusChangedListener((status, reason) -> vpn.add(status));
        FragmentActivity host = HomeSupport.start(FragmentActivity.class);
        HospitalListFragment switcher = show(host);

        switchTo(switcher, 1, "示例第二医院");
        // The VPN login completes asynchronously, so the session and base address are read only
        // after the online status arrives.
        HomeSupport.await("the VPN online", () -> vpn.contains(IConstants.VPNStatus.VPNONLINE));
        assertEquals("H002", UserSession.getUserInfo().getHospital().getOrgCode());
        // The base address now points at the second hospital's VPN server.
        assertEquals("https://hospital.example/org-b/9990/hospital-b/vpn", ServerUrls.mainUrl);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("hospitals"));
    }

    /** After the switch to H001, my sub-doctors load; switching to one makes him the session's doctor. */
    @Test
    public void switchesToASubDoctor() {
        HomeSupport.signIn();
        FragmentActivity host = HomeSupport.start(FragmentActivity.class);
        // Switching to H001 sets the session's sub-doctor id to the signed-in doctor's own id.
        switchTo(show(host), 0, "示例第一医院");
        assertEquals("D10001", UserSession.getUserInfo().getInfo().getSubDoctorId());

        // A separate dialog fragment; the looper is idled before its tag lookup.
        new MySubDoctorFragment().show(host.getSupportFragmentManager(), "subs");
        ShadowLooper.idleMainLooper();
        MySubDoctorFragment subs = (MySubDoctorFragment) host.getSupportFragmentManager().findFragmentByTag("subs");
        RecyclerView list = subs.getView().findViewById(R.id.rv_doctor_list);
        HomeSupport.await("my sub-doctors", () -> list.getAdapter().getItemCount() == 1);
        HomeSupport.tapRow(list, 0);
        // The confirm text carries the sub-doctor's name. Confirming makes D10002 the session's
        // doctor id and closes the dialog.
        assertTrue(HomeSupport.inLatestDialog("确定切换账号:李华") != null);
        HomeSupport.inLatestDialog("确定").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("D10002", UserSession.getUserInfo().getInfo().getDoctorId());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("subs"));
    }
}
