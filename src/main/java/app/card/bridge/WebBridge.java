/*
 * Turns calls from web page JavaScript into native enrollment work. Each exposed method takes its
 * string argument (JSON, a password or a mobile number) and copies it into a Bundle or the static
 * SessionStore maps. It then starts a task on a new Thread held in the static
 * SignetCossApiActivity.workerThread. Results go back through the Handler given to the
 * constructor, either from those tasks or directly through AuthResults.send in onFinish and
 * signSettingBack. userActiveDevice needs REQ_CODE to be in SessionStore.sessionData before it is
 * called.
 */
package app.card.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import cn.org.bjca.signet.coss.component.core.activity.SignetCossApiActivity;

import app.auth.task.ActiveDeviceTask;
import app.auth.task.CertRequestTask;
import app.auth.task.IdCardUploadTask;
import app.auth.task.ReactiveRequestTask;
import app.auth.task.RegisterTask;
import app.auth.task.SelfRegTask;
import app.card.data.EnterpriseUser;
import app.card.data.IdCardInfo;
import app.card.data.UserCard;
import cn.org.bjca.signet.coss.component.core.callback.UiCallback;
import app.pin.ui.AuthPopups;
import app.pin.ui.AuthResults;
import app.pin.ui.HexUtil;
import app.pin.ui.JsonUtil;
import app.sign.request.ActivityRequest;
import app.ui.intent.SessionStore;
import cn.org.bjca.signet.coss.component.core.enums.ProvinceCode;

public final class WebBridge implements UiCallback {

    /**
     * signSettingBack casts this to Activity, so the context must be an Activity for that call to
     * work.
     */
    private Context context;
    private Handler handler;

    /**
     * Leaves context and handler null, and is reachable only from inside this class.
     */
    private WebBridge(){
    }

    /**
     * Stores the context and handler that the tasks, popups and result messages started here are
     * given.
     */
    public WebBridge(Context context, WebView view, ActivityRequest activityRequest, Handler handler){
        this.context = context;
        this.handler = handler;
    }

    /**
     * 提交 ID 信息
     */
    @JavascriptInterface
    public final void onSubmitIDInfo(String request) {


        // A blank request skips storing the name, ID number and period, but the upload task below
        // still starts with whatever userInfo already holds.
        if (!HexUtil.isBlank(request)){
            IdCardInfo idCardBean = JsonUtil.fromJson(request, IdCardInfo.class);
            SessionStore.userInfo.put("USER_NAME",idCardBean.getName());
            SessionStore.userInfo.put("USER_ID_CARD_NUMBER",idCardBean.getIdCardNumber());
            SessionStore.userInfo.put("USER_ID_CARD_PERIOD",idCardBean.getIdCardPeriod());
        }

        // Each launch overwrites the shared static thread reference; nothing here stops or joins a
        // thread started earlier.
        SignetCossApiActivity.workerThread = new Thread(new IdCardUploadTask(context,handler));
        SignetCossApiActivity.workerThread.start();
    }

    /**
     * 终端激活
     */
    @Override
    @JavascriptInterface
    public final void userActiveDevice(String request) {
        UserCard userCard = JsonUtil.fromJson(request, UserCard.class);
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_USER_NAME", userCard.getName());
        bundle.putString("BUNDLE_KEY_USER_CARDNUMBER", userCard.getCardNumber());
        // The next step reads REQ_CODE through String.valueOf, so a missing entry becomes the text
        // "null" and parseInt throws NumberFormatException before either task starts.
        bundle.putString("BUNDLE_KEY_CARD_TYPE", "SF");
        // 请求码为 2203 时执行注册，否则执行激活
        int requestCode = Integer.parseInt(String.valueOf(SessionStore.sessionData.get("REQ_CODE")));

        // 进行注册或者激活
        if(requestCode == 2203){
            // 执行注册
            SignetCossApiActivity.workerThread = new Thread(new RegisterTask(context,handler,bundle));
            SignetCossApiActivity.workerThread.start();

        }else {
            // 执行激活
            SignetCossApiActivity.workerThread = new Thread(new ActiveDeviceTask(context,handler,bundle));
            SignetCossApiActivity.workerThread.start();
        }
    }

    /**
     * 终端激活
     */
    @JavascriptInterface
    public final void enterpriseActiveDevice(String request) {
        // The enterprise path parses without a blank check and runs ActiveDeviceTask whatever
        // REQ_CODE holds.
        EnterpriseUser enterpriseUser = JsonUtil.fromJson(request, EnterpriseUser.class);
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_USER_NAME", enterpriseUser.getName());
        bundle.putString("BUNDLE_KEY_USER_CARDNUMBER", enterpriseUser.getCardNumber());
        // The card type comes from the ProvinceCode.SF constant's toString, and the organization
        // is added as an extra bundle entry.
        bundle.putString("BUNDLE_KEY_CARD_TYPE", ProvinceCode.SF.toString());
        bundle.putString("BUNDLE_KEY_ENTER_ORG", enterpriseUser.getOrg());
        SignetCossApiActivity.workerThread = new Thread(new ActiveDeviceTask(context,handler,bundle));
        SignetCossApiActivity.workerThread.start();
    }

    /**
     * 开始激活
     */
    @Override
    @JavascriptInterface
    public final void activeUser(String password) {
        // 执行激活
        SignetCossApiActivity.workerThread = new Thread(new CertRequestTask(context,handler,password));
        // The password string goes to CertRequestTask as given; no bundle or session entry is made
        // for it.
        SignetCossApiActivity.workerThread.start();
    }

    /**
     * 提交手机号
     */
    @JavascriptInterface
    public final void inputNumber(String mobile) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_USER_MOBILE", mobile);
        // The number is kept twice: in the bundle handed to SelfRegTask and in sessionData under
        // USER_MOBILE, which lasts beyond this call.
        SessionStore.sessionData.put("USER_MOBILE", mobile);

        SignetCossApiActivity.workerThread = new Thread(new SelfRegTask(context,handler,bundle));
        SignetCossApiActivity.workerThread.start();
    }

    /**
     * 重新激活
     *
     */
    @JavascriptInterface
    public final void reactive() {
        // ReactiveRequestTask receives only the context, not the handler.
        SignetCossApiActivity.workerThread = new Thread(new ReactiveRequestTask(context));
        SignetCossApiActivity.workerThread.start();
    }

    /**
     * 向 handler 发送结果码 2024
     */
    @Override
    public final void onFinish() {
        // Starts no worker thread; it only passes the code to AuthResults.send with no payload.
        AuthResults.send(2024, null, handler);
    }

    /**
     * webview alert 方法
     */
    @JavascriptInterface
    public final void alertWarnig(String massge) {
        // Shows the page's message in a confirm popup in close mode, passing the shared handler.
        AuthPopups.showConfirmPopup(context, massge, handler, AuthPopups.Mode.closeMode);
    }

    /**
     * 终端参数设置
     *
     */
    @Override
    @JavascriptInterface
    public final void signSettingBack() {
        // 更改横屏显示样式为竖屏显示
        if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Only a landscape request is switched to portrait above; any other orientation is left
        // unchanged, and the code is sent in every case.
        AuthResults.send(2115, null, handler);
    }

    @Override
    @JavascriptInterface
    public final void showToast(String info) {
        // Shows the page-supplied text as a short toast through the stored context.
        Toast.makeText(context, info , Toast.LENGTH_SHORT).show();
    }

}
