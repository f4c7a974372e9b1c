package com.elviro.annetconsultation.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.data.BoundHospital;
import com.elviro.annetconsultation.util2.CommonUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Answer;
import server.TestServer;

/** Binding a hospital data account (AssociatedHospitalActivity, ModifyHospitalPasswordActivity). */
@RunWith(RobolectricTestRunner.class)
public class HospitalBindingEngineTest {

    @Rule
    public TestServer server = new TestServer();

    private static Answer verify(String account, String password) {
        Answer answer = new Answer();
        HospitalBindingEngine.getInstance().verifyDataToken(account, password, "127.0.0.1", 9900, false, true, false, answer);
        TestServer.await("the data service's check", () -> answer.done);
        return answer;
    }

    /** J95: the hospital account's check answers the doctor's data; a wrong password is refused. */
    @Test
    public void accountCheckAnswersTheDoctor() {
        SignedIn.asDoctor();
        DoctorBean doctor = (DoctorBean) verify("zhangming", "Hosp@2024").value;
        assertEquals("张明", doctor.getName());
        assertEquals("301", doctor.getOffice());
        assertEquals("示例第一医院", doctor.getOrgName());
        assertEquals("账号或密码错误，请重新关联", verify("zhangming", "Hosp@2023").error);
    }

    /** J96: a changed password is the one the account is checked with afterwards. */
    @Test
    public void changedPasswordReplacesTheOld() {
        NewHospitalBean h = BoundHospital.h001();
        Answer changed = new Answer();
        HospitalBindingEngine.getInstance().modifyUserPassword(h, "Hosp@2024", "Ward#2025x", false, changed);
        assertNull(changed.error);
        assertEquals(CommonUtil.md5Hex("Ward#2025x"), server.store().find("hospitalUsers", "dataAccount", "zhangming").get("dataToken").getAsString());
        assertEquals("张明", ((DoctorBean) verify("zhangming", "Ward#2025x").value).getName());
        assertEquals("账号或密码错误，请重新关联", verify("zhangming", "Hosp@2024").error);
    }
}
