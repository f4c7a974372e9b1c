/*
 * Exercises the surgery-application presenter with a recording view. submitOrder sends an order
 * built from one operation item, one main diagnosis and an empty third list. The view's result
 * field is set by whichever of the success or failure callbacks the presenter calls. The only
 * input that differs between the tests is the main flag of the single surgery item, and it decides
 * whether the server accepts the application.
 */
package com.elviro.annetconsultation.activity.applysurgery;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.elviro.annetconsultation.bean.commit.MetComDiagnose;
import com.elviro.annetconsultation.bean.commit.MetOpsApply;
import com.elviro.annetconsultation.bean.commit.MetOpsOperationItem;
import com.elviro.annetconsultation.bean.commit.SurgicalApplicationOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ApplySurgeryPresenterTest {

    @Rule
    public TestServer server = new TestServer();

    /** What the surgery screen is told. */
    static class Seen implements ApplySurgeryView {
        String result;

        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public void showSubmitSuccess() {
            result = "success";
        }

        @Override
        public void showSubmitFailure() {
            result = "failure";
        }

        @Override
        public void onSelected(int position, String item, int extraValue) {
        }

        @Override
        public void onItemClick(int position, int selectIndex) {
        }

        @Override
        public void onCommit(String[] values, int index) {
        }
    }

    /**
     * Builds a one-item application: the anaesthesia types are a pipe-separated list and the
     * diagnosis is always marked main, so only the item's main flag differs between tests.
     */
    private static SurgicalApplicationOrder order(String firstItemMainFlag) {
        MetOpsApply apply = new MetOpsApply();
        apply.setOps_docd("0501");
        apply.setAnes_type("01|02|03");
        MetOpsOperationItem item = new MetOpsOperationItem();
        item.setMain_flag(firstItemMainFlag);
        item.setItem_code("S991");
        item.setItem_name("腹腔镜阑尾切除术");
        MetComDiagnose diagnose = new MetComDiagnose();
        diagnose.setMain_flag("1");
        diagnose.setDiag_name("急性阑尾炎");
        // Each list is copied into an ArrayList, so the presenter gets a mutable list instead of
        // the fixed-size singletonList.
        return new SurgicalApplicationOrder(apply, new ArrayList<>(Collections.singletonList(item)),
                new ArrayList<>(Collections.singletonList(diagnose)), new ArrayList<>());
    }

    /** A complete application is received and the screen told it went through. */
    @Test
    public void submitsTheApplication() {
        Seen seen = new Seen();
        ApplySurgeryPresenter presenter = new ApplySurgeryPresenter();
        presenter.attachView(seen);
        // With main flag "1", the single item is the main surgery.
        presenter.submitOrder(order("1"));
        TestServer.await("the answer", () -> seen.result != null);
        assertEquals("success", seen.result);
        // One row in the server's table shows the application was stored, not merely answered.
        assertEquals(1, server.store().table("surgeryApplications").size());
    }

    /** An application whose surgery items have no main item is refused, and the screen shows the failure. */
    @Test
    public void refusesAnApplicationWithoutMainSurgery() {
        Seen seen = new Seen();
        ApplySurgeryPresenter presenter = new ApplySurgeryPresenter();
        presenter.attachView(seen);
        // With main flag "0", no item is the main surgery.
        presenter.submitOrder(order("0"));
        TestServer.await("the answer", () -> seen.result != null);
        assertEquals("failure", seen.result);
    }
}
