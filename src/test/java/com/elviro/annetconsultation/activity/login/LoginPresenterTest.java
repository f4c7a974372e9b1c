/*
 * Robolectric tests that call LoginPresenter's hospital phone-and-password login and its WeChat
 * login directly. A LoginActivity is attached as the presenter's view, so the presenter's
 * navigation shows up as intents started on that screen. Each test waits for MainActivity, then
 * checks UserSession against the server's data.
 */
package com.elviro.annetconsultation.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.elviro.annetconsultation.request.UserSession;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

/** The two logins LoginPresenter offers that no screen calls yet, called on the password login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {

    @Rule
    public TestServer server = new TestServer();

    private LoginActivity screenWith(LoginPresenter presenter) {
        // The screen is fully set up before the presenter attaches to it, so the presenter's
        // navigation is started on a live activity.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        presenter.attachView(activity);
        return activity;
    }

    /** The hospital's phone-and-password login. */
    @Test
    public void hospitalPhonePasswordLoginOpensMain() {
        LoginPresenter presenter = new LoginPresenter();
        LoginActivity activity = screenWith(presenter);
        // The three trailing arguments are passed as they stand; only phone and password come from
        // the seeded doctor.
        presenter.loginByPhonePassword(SignedIn.PHONE, SignedIn.PASSWORD, "", false, false);
        TestServer.await("the main screen", () -> SignedIn.opened(activity, "MainActivity"));
        assertEquals("10001", UserSession.getUserId());
        // The hospital login fills the session's doctor info, here D10001, as well as the user id.
        assertEquals("D10001", UserSession.getNetHospitalUserInfo().getInfo().getDoctorId());
    }

    /** WeChat's user info signs a new doctor up and in. */
    @Test
    public void wechatLoginMakesTheUserAndOpensMain() {
        LoginPresenter presenter = new LoginPresenter();
        LoginActivity activity = screenWith(presenter);
        // The argument is WeChat's user-info JSON, with openid, nickname and an empty headimgurl.
        presenter.registerLoginByWechat("{\"openid\":\"wx-o-77\",\"nickname\":\"微信医生\",\"headimgurl\":\"\"}");
        TestServer.await("the main screen", () -> SignedIn.opened(activity, "MainActivity"));
        // A user row with this openId must now exist in the server's users table, and the
        // session's user id must match that row's.
        JsonObject user = server.store().find("users", "openId", "wx-o-77");
        assertNotNull(user);
        assertEquals(user.get("userId").getAsString(), UserSession.getUserId());
    }
}
