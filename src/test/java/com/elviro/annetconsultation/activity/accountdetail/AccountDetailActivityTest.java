/*
 * Tests the account detail screen, reached the way a user reaches it: the main screen's fourth
 * tab, the mine fragment's info row, then the Intent that click starts. One test edits the
 * speciality through a dialog and waits until the doctor record in the server store carries the
 * new value, then checks the on-screen text. The other test opens the first bound hospital account
 * and checks its binding line.
 */
package com.elviro.annetconsultation.activity.accountdetail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.AccountHospitalInfoActivity;
import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.fragment.mine.MineFragment;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountDetailActivityTest {

    @Rule
    public HomeSupport server = new HomeSupport();

    /**
     * Navigates from the main screen and asserts that the info row really starts
     * AccountDetailActivity. The screen is then built from that same Intent, so it gets whatever
     * extras the app puts on it.
     */
    private static AccountDetailActivity accountDetail() {
        MainActivity main = HomeSupport.main();
        ((TabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(3).select();
        HomeSupport.fragment(main, MineFragment.class).getView().findViewById(R.id.ll_my_info).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountDetailActivity.class.getName(), next.getComponent().getClassName());
        return HomeSupport.start(AccountDetailActivity.class, next);
    }

    /** The profile from the server; a new speciality is saved to the doctor's record. */
    @Test
    public void editsTheSpeciality() {
        AccountDetailActivity detail = accountDetail();
        TextView expert = detail.findViewById(R.id.tv_account_detail_expert);
        // The profile arrives asynchronously, and clicking before it loads would edit a field not
        // yet filled from the server.
        HomeSupport.await("the profile", () -> "冠心病、高血压".equals(expert.getText().toString()));
        detail.findViewById(R.id.ll_account_detail_expert).performClick();
        // Types into the input of the dialog the click just opened, then confirms with its 确定
        // button.
        HomeSupport.dialogInput().setText("冠心病、心力衰竭");
        HomeSupport.inLatestDialog("确定").performClick();
        // Waits on the store first and checks the label afterwards, so the screen is expected to
        // show the value once the server has saved it.
        HomeSupport.await("the speciality saved", () -> "冠心病、心力衰竭".equals(
                Store.text(server.store().find("doctors", "doctorId", "D10001"), "speciality")));
        assertEquals("冠心病、心力衰竭", expert.getText().toString());
    }

    /** The bound hospital accounts, one opened. */
    @Test
    public void opensABoundHospitalAccount() {
        AccountDetailActivity detail = accountDetail();
        ListView hospitals = detail.findViewById(R.id.lv_account_hospital);
        HomeSupport.await("the bound hospitals", () -> hospitals.getAdapter().getCount() == 2); // H001 and 455861990-H
        // The list is not laid out, so a row view is built straight from the adapter and passed
        // with position 0 to fire the item click listener.
        hospitals.performItemClick(hospitals.getAdapter().getView(0, null, hospitals), 0, 0);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(AccountHospitalInfoActivity.class.getName(), next.getComponent().getClassName());
        AccountHospitalInfoActivity info = HomeSupport.start(AccountHospitalInfoActivity.class, next);
        assertEquals("绑定账号：zhangming", ((TextView) info.findViewById(R.id.tv_account_hospital_binding)).getText().toString());
    }
}
