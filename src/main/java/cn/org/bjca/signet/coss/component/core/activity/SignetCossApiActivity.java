/*
 * Runs one SDK request inside an Activity, chosen by the integer request code in the launching
 * intent's extras. onCreate records the code and id and asks for one permission. dispatchRequest
 * then either starts a NetworkCheckTask or runs one of the local flows: storage-checked offline
 * signing, OCR or live check. Later steps run on background task threads, plugins loaded by
 * reflection, popups and a WebView page, and all of them report through the shared handler; the
 * static step methods each take the activity whose fields they read. A finished request writes
 * ERR_CODE and ERR_MSG (and sometimes more) into SessionStore.sessionData, calls the static
 * callback's onFinish and finishes the activity, so SessionStore, ConfigStore, CertStore and the
 * callback are state shared with the caller.
 */
package cn.org.bjca.signet.coss.component.core.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.card.tasks.SignetCore;
import app.card.bridge.WebBridge;
import app.sign.request.ActivityRequest;
import cn.org.bjca.signet.coss.component.core.enums.CertType;
import app.ui.config.KeyFlags;
import app.ui.keyboard.Constants;
import app.ui.error.SignetException;
import app.sign.model.AppPolicy;
import sdk.mobile.sign.client.service.component.core.model.entity.AuthItem;
import sdk.mobile.sign.client.service.component.core.model.entity.AuthRequest;
import app.sign.model.PolicyItem;
import app.model.message.AddSignResult;
import app.sign.sdk.core.base.client.component.bean.message.SignDocInitResult;
import app.ui.intent.SessionStore;
import app.auth.store.CertStore;
import app.auth.task.AddSignDataTask;
import app.auth.task.CertRequestTask2;
import app.auth.task.LoginTask;
import app.auth.task.ChallengeSignTask;
import app.auth.task.SignDocInitTask;
import app.auth.task.GetAppConfigTask;
import app.auth.task.RegisterTask2;
import app.auth.task.NetworkCheckTask;
import app.auth.task.OfflineSignTask;
import app.auth.task.ChallengePinTask;
import app.auth.task.SignInitTask;
import app.auth.task.SignDocTask;
import app.auth.task.SignFinishTask;
import app.auth.task.AnonymousRegisterTask;
import app.pin.ui.AuthPopups;
import app.pin.ui.AuthResults;
import app.pin.ui.ConfigStore;
import app.pin.ui.HexUtil;
import app.pin.ui.JsonUtil;
import app.ui.dialog.WebPageView;
import app.api.message.SignInitResult;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * The activity holds one request's state in its fields: reqCode, extras and msspId are set in
 * onCreate before any step method reads them, and webView and jsBridge stay null until a page is
 * built by handleNetworkReady, showWebPage or showOldUserPage.
 */
@SuppressLint("JavascriptInterface")
@TargetApi(23)
public final class SignetCossApiActivity extends Activity {
    /**
     * js Interface name
     */
    String jsInterfaceName = "coss";
    /**
     * current page
     */
    WebView webView;
    /**
     * callback
     */
    @SuppressLint("StaticFieldLeak")
    public static ActivityRequest callback;
    /**
     * js bridge
     */
    WebBridge jsBridge;
    /**
     * Extras of the launching intent; onCreate reads from it directly, so the intent must carry
     * extras.
     */
    Bundle extras;
    /**
     * request code
     */
    int reqCode = -1;
    /**
     * mssp id
     */
    String msspId;
    /**
     * local cert status
     */
    String certStatus;
    public static Thread workerThread;
    /**
     * default handler
     */
    Handler handler = new MainMessageHandler(this);
    /**
     * Set only for request 1064 from BUNDLE_KEY_LIVEACTION_NUMBER and passed unchanged to the live
     * check plugin; 0 otherwise.
     */
    private int liveActionNumber = 0;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is set, and the page is only set
        // later, so this order holds.
        super.onCreate(savedInstanceState);
        //不显示title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // when first use
        if (HexUtil.isBlank(ConfigStore.readConfig(this, "CONFIG_FILE_VERSION"))) {
            ConfigStore.writeConfig(this, "CONFIG_FILE_VERSION", "1.0.1");
        }
        extras = getIntent().getExtras();
        reqCode = extras.getInt("BUNDLE_KEY_REQ_CODE");
        // The code is also stored as a string under REQ_CODE so that code outside this activity
        // can read the current request.
        SessionStore.sessionData.put("REQ_CODE", String.valueOf(reqCode));
        msspId = extras.getString("BUNDLE_KEY_MSSP_ID");
        //save current mssp id
        if (!HexUtil.isBlank(msspId)) {
            ConfigStore.writeConfig(this, "CURRENT_MSSP_ID", msspId);
        }
        // device info permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The permission is looked up in KeyFlags.permissionMap under 16777474; when it is not
            // yet granted, the answer comes back through onRequestPermissionsResult with that same
            // code, and handlePermissionResult then calls dispatchRequest, so dispatchRequest runs
            // once on either path.
            if (ContextCompat.checkSelfPermission(this, KeyFlags.permissionMap.get(16777474)) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{KeyFlags.permissionMap.get(16777474)}, 16777474);
            } else {
                dispatchRequest();
            }
        } else {
            // Below API 23 permissions are granted at install time, so the request is dispatched
            // at once.
            dispatchRequest();
        }
    }

    @Override
    protected final void onDestroy() {
        // Cleared on every exit, whichever path finished the activity.
        SignetCore.busy = false;
        super.onDestroy();
    }

    /**
     * 检查本地是否有证书
     */
    private void checkLocalCert() {
        String addAlgo = extras.getString("BUNDLE_KEY_ADD_SIGN_ALGO");
        String signType = extras.getString("BUNDLE_KEY_ADD_SIGN_TYPE");
        String keyId;
        // RSA is tested first, so an algo string naming both picks the RSA key.
        if (addAlgo.contains("RSA")) {
            keyId = signType.equalsIgnoreCase("AUTH") ? "_RSA_OFFLINE_AUTH_CERT" : "_RSA_OFFLINE_SIGN_CERT";
        } else if (addAlgo.contains("SM2")) {
            keyId = signType.equalsIgnoreCase("AUTH") ? "_SM2_OFFLINE_AUTH_CERT" : "_SM2_OFFLINE_SIGN_CERT";
        } else {
            keyId = "";
        }
        try {
            CertStore certStore = CertStore.of(this);
            String certData = certStore.read(msspId, keyId);
            if (HexUtil.isBlank(certData)) {
                // A blank read counts as no cert and is reported through the handler with code
                // 0x14300001, the same code finishNoLocalCert uses.
                throw new SignetException("0x14300001", "本地无证书");
            }
        } catch (SignetException exception) {
            AuthResults.report(exception, handler);
            return;
        }
        FingerprintCheckHandler fingerprintCheckHandler = new FingerprintCheckHandler(this);
        // Only when the cert exists: message 0 is posted to a new FingerprintCheckHandler after
        // 500 ms.
        fingerprintCheckHandler.sendEmptyMessageDelayed(0, 500);
    }

    private void dispatchRequest() {
        // If KeyFlags.init throws, the error is reported, and the method then goes on with the
        // checks below.
        try {
            KeyFlags.init(this);
        } catch (SignetException e) {
            AuthResults.report(e, handler);
        }
        // Requests 1031 and 1032 need fingerprint hardware. Below API 23 they end with 0x14200004.
        // With no FingerprintManager or no enrolled finger they end with 0x14200007. Each of these
        // writes the error, calls back and finishes before any network step.
        if (reqCode == 1031 || reqCode == 1032) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                SessionStore.sessionData.put("ERR_CODE", "0x14200004");
                SessionStore.sessionData.put("ERR_MSG", "设备不支持指纹");
                callback.onFinish();
                finish();
                return;
            } else {
                FingerprintManager fingerprintManager = (FingerprintManager) this.getSystemService(Context.FINGERPRINT_SERVICE);
                // getSystemService can return null on a device without a fingerprint service,
                // hence the null test before hasEnrolledFingerprints.
                if (fingerprintManager == null || !fingerprintManager.hasEnrolledFingerprints()) {
                    SessionStore.sessionData.put("ERR_CODE", "0x14200007");
                    SessionStore.sessionData.put("ERR_MSG", "设备内无指纹");
                    callback.onFinish();
                    finish();
                    return;
                }
            }
        }
        //network
        if (!KeyFlags.localCodes.contains(reqCode)) {
            //network check task
            Thread networkCheckTask = new Thread(new NetworkCheckTask(this, handler));
            // Every code not in KeyFlags.localCodes goes through the network check first; the task
            // reports back through the handler.
            networkCheckTask.start();
        } else {
            // Only three local codes act here, and any other local code does nothing in this
            // method.
            switch (reqCode) {
                case 1051:
                    // 1051 (offline sign) must pass the storage permission before checkLocalCert
                    // runs.
                    checkStorageAndRun();
                    break;
                case 1015:
                    //start OCR
                    startOcr();
                    break;
                case 1064:
                    //start live check
                    liveActionNumber = extras.getInt("BUNDLE_KEY_LIVEACTION_NUMBER");
                    startLiveCheck();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * set up the page or the invisible window, then run the request
     */
    static void handleNetworkReady(SignetCossApiActivity activity) {
        if (KeyFlags.silentCodes.contains(activity.reqCode)) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Assigning flags replaces any window flags set before, leaving only
            // FLAG_KEEP_SCREEN_ON.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            layoutParams.alpha = 0.0F;
            window.setAttributes(layoutParams);
        } else {
            WebPageView contentView = new WebPageView(activity, activity.reqCode);
            activity.setContentView(contentView);
            // findWebView must run after setContentView, and the bridge and interface lines need
            // the webView it finds; WebPageView must have a WebView as a direct child or webView
            // stays null here.
            activity.findWebView(contentView);
            AuthResults.attach(activity.webView, activity);
            activity.jsBridge = new WebBridge(activity, activity.webView, callback, activity.handler);
            activity.webView.addJavascriptInterface(activity, activity.jsInterfaceName);
        }
        switch (activity.reqCode) {
            case 1020:
                new Thread(new AnonymousRegisterTask(activity, activity.handler, activity.extras)).start();
                return;
            // Cert-using requests. A "WAITING" status waits for the cert. A cert stored for the
            // mssp id in the extras starts LoginTask. Otherwise the request ends with the
            // no-local-cert error.
            case 1001:
            case 1002:
            case 1008:
            case 1009:
            case 1031:
            case 1032:
            case 1036:
            case 1042:
            case 1050:
            case 1060:
            case 1061:
            case 1062:
            case 1063:
            case 1065:
            case 1066:
            case 1078:
            case 1079:
            case 3002:
            case 3004:
                activity.certStatus = ConfigStore.readConfig(activity, activity.msspId);
                if ("WAITING".equalsIgnoreCase(activity.certStatus)) {
                    activity.startWaitingTask();
                    return;
                }
                if (CertStore.of(activity).hasCert(activity.extras.getString("BUNDLE_KEY_MSSP_ID"))) {
                    new Thread(new LoginTask(activity, activity.handler)).start();
                    return;
                }
                activity.finishNoLocalCert();
                return;
            case 1003:
            case 1004:
                // 1003 and 1004 go straight to the camera permission and then the QR scan, without
                // a cert check.
                activity.checkCameraPermission();
                return;
            case 1005:
            case 2201:
                new Thread(new RegisterTask2(activity, activity.handler, activity.extras)).start();
                return;
            // Same cert check as the group above but without the WAITING status test.
            case 1010:
            case 1013:
                if (CertStore.of(activity).hasCert(activity.extras.getString("BUNDLE_KEY_MSSP_ID"))) {
                    new Thread(new LoginTask(activity, activity.handler)).start();
                    return;
                }
                activity.finishNoLocalCert();
                return;
            case 1011:
                // 1011 ends up in the same GetAppConfigTask that 1012 starts directly.
                activity.startCertRequest();
                return;
            case 1012:
                new Thread(new GetAppConfigTask(activity, activity.handler)).start();
                return;
            case 1080:
                activity.certStatus = ConfigStore.readConfig(activity, activity.msspId);
                if ("WAITING".equalsIgnoreCase(activity.certStatus)) {
                    activity.startWaitingTask();
                    return;
                }
                // Without a cert, 1080 still reports ERR_CODE 0x00000000 and puts the state in
                // USER_STATE_CODE as 0x14300001, so the caller must read that key rather than the
                // error code.
                if (!CertStore.of(activity).hasCert(activity.msspId)) {
                    SessionStore.sessionData.put("ERR_CODE", "0x00000000");
                    SessionStore.sessionData.put("ERR_MSG", "成功");
                    SessionStore.sessionData.put("USER_STATE_CODE", "0x14300001");
                    callback.onFinish();
                    activity.finish();
                    return;
                }
                new Thread(new LoginTask(activity, activity.handler)).start();
                return;
            case 1081: {
                activity.certStatus = ConfigStore.readConfig(activity, activity.msspId);
                if ("WAITING".equalsIgnoreCase(activity.certStatus)) {
                    activity.startWaitingTask();
                    return;
                }
                // cardType must be a CertType constant name, since CertType.valueOf throws on null
                // or an unknown name and nothing here catches it.
                String cardType = activity.extras.getString("BUNDLE_KEY_CARD_TYPE");
                HashMap<CertType, String> certMap = new HashMap<>();
                // For ALL_CERT, four entries are read with the key "_" plus each type's string
                // form. A read that throws is printed and skipped, so the map can hold fewer than
                // four entries and still report success.
                if (CertType.valueOf(cardType) == CertType.ALL_CERT) {
                    CertType[] certTypes = new CertType[4];
                    certTypes[0] = CertType.RSA_SIGN_CERT;
                    certTypes[1] = CertType.RSA_AUTH_CERT;
                    certTypes[2] = CertType.SM2_SIGN_CERT;
                    certTypes[3] = CertType.SM2_AUTH_CERT;
                    for (int i = 0; i < 4; i++) {
                        try {
                            certMap.put(certTypes[i], CertStore.of(activity).read(activity.msspId, "_" + certTypes[i].toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        certMap.put(CertType.valueOf(cardType), CertStore.of(activity).read(activity.msspId, "_" + cardType));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SessionStore.sessionData.put("ERR_CODE", "0x00000000");
                SessionStore.sessionData.put("ERR_MSG", "成功");
                SessionStore.sessionData.put("USER_CERT", certMap);
                callback.onFinish();
                activity.finish();
                return;
            }
            case 2203: {
                // The activation code and PIN go into the session under AUTH_CODE and USER_PIN
                // before the old-user page opens, so later steps can read them from there.
                String activeCode = activity.extras.getString("BUNDLE_KEY_ACTIVE_CODE");
                String pin = activity.extras.getString("BUNDLE_KEY_GEN_CERT_PIN");
                SessionStore.sessionData.put("AUTH_CODE", activeCode);
                SessionStore.sessionData.put("USER_PIN", pin);
                activity.showOldUserPage();
                return;
            }
            default:
                return;
        }
    }

    /**
     * Loads the OCR plugin class by name at runtime and calls its useOcrFuncInvoke(Context,
     * Handler) on a new instance, passing a ResultHandler that receives the outcome. A missing
     * class, a missing method or any thrown error is reported through the handler as a
     * SignetException built from the exception text.
     */
    final void startOcr() {
        try {
            ResultHandler ocrHandler = new ResultHandler(this);
            Class<?> ocrClass = Class.forName("cn.org.bjca.signet.component.ocr.activity.SignetOcrApi");
            Object ocrInstance = ocrClass.newInstance();
            Class[] ocrParamTypes = new Class[2];
            ocrParamTypes[0] = Context.class;
            ocrParamTypes[1] = Handler.class;
            Method useOcrFuncMethod = ocrClass.getDeclaredMethod("useOcrFuncInvoke", ocrParamTypes);
            useOcrFuncMethod.setAccessible(true);
            useOcrFuncMethod.invoke(ocrInstance, this, ocrHandler);
        } catch (Exception e) {
            AuthResults.report(new SignetException(e.toString()), handler);
        }
    }

    /**
     * show the page if needed, then post to it
     */
    static void showWebPage(SignetCossApiActivity activity) {
        if (activity.webView == null) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            layoutParams.alpha = 1.0F;
            window.setAttributes(layoutParams);
            WebPageView contentView = new WebPageView(activity, activity.reqCode);
            activity.setContentView(contentView);
            activity.findWebView(contentView);
            AuthResults.attach(activity.webView, activity);
            activity.jsBridge = new WebBridge(activity, activity.webView, callback, activity.handler);
            activity.webView.addJavascriptInterface(activity, activity.jsInterfaceName);
        }
        activity.webView.post(new ActivePinRunnable(activity));
    }

    /**
     * Case 1081 repeats the cert collection done in handleNetworkReady, and the two must be kept
     * in step. The listed codes start a LoginTask, and any other code does nothing.
     */
    static void handleCertReady(SignetCossApiActivity activity) {
        switch (activity.reqCode) {
            case 1081: {
                // cardType must be a CertType constant name, as in handleNetworkReady.
                String cardType = activity.extras.getString("BUNDLE_KEY_CARD_TYPE");
                HashMap<CertType, String> certMap = new HashMap<>();
                if (CertType.valueOf(cardType) == CertType.ALL_CERT) {
                    CertType[] certTypes = new CertType[4];
                    certTypes[0] = CertType.RSA_SIGN_CERT;
                    certTypes[1] = CertType.RSA_AUTH_CERT;
                    certTypes[2] = CertType.SM2_SIGN_CERT;
                    certTypes[3] = CertType.SM2_AUTH_CERT;
                    for (int i = 0; i < 4; i++) {
                        try {
                            certMap.put(certTypes[i], CertStore.of(activity).read(activity.msspId, "_" + certTypes[i].toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        certMap.put(CertType.valueOf(cardType), CertStore.of(activity).read(activity.msspId, "_" + cardType));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SessionStore.sessionData.put("ERR_CODE", "0x00000000");
                SessionStore.sessionData.put("ERR_MSG", "成功");
                SessionStore.sessionData.put("USER_CERT", certMap);
                callback.onFinish();
                activity.finish();
                return;
            }
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1007:
            case 1008:
            case 1009:
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1020:
            case 1031:
            case 1032:
            case 1036:
            case 1042:
            case 1050:
            case 1060:
            case 1061:
            case 1062:
            case 1063:
            case 1065:
            case 1066:
            case 1078:
            case 1079:
            case 1080:
            case 2201:
            case 2202:
            case 2203:
            case 3002:
            case 3004:
                break;
            default:
                return;
        }
        // Every listed code, including ones that handleNetworkReady sent elsewhere such as 1003 or
        // 1012, starts a LoginTask here.
        new Thread(new LoginTask(activity, activity.handler)).start();
    }

    /**
     * run the business step of the request
     */
    static void runBusinessRequest(SignetCossApiActivity activity) {
        switch (activity.reqCode) {
            case 1001:
            case 1002:
            case 1009:
            case 1078:
            case 1079:
            case 3001:
            case 3003: {
                String signId = activity.extras.getString("BUNDLE_KEY_SIGN_ID");
                new Thread(new SignInitTask(activity, activity.handler, signId)).start();
                return;
            }
            case 1008:
            case 3002:
                if (CertStore.of(activity).hasCert(activity.msspId)) {
                    activity.checkCameraPermission();
                    return;
                }
                activity.finishNoLocalCert();
                return;
            case 1010:
                try {
                    // The stored handwriting image for the mssp id is passed to the seal plugin,
                    // whose result returns through a CertRequestHandler; any failure is reported
                    // as a SignetException.
                    String handwriteImg = CertStore.of(activity).read(activity.msspId, "_HANDWRITE_IMG");
                    CertRequestHandler sealHandler = new CertRequestHandler(activity);
                    Class<?> sealClass = Class.forName("cn.org.bjca.signet.component.seal.activity.SignetSealApi");
                    Object sealInstance = sealClass.newInstance();
                    Method useSealFunc = sealClass.getDeclaredMethod("useSealFuncInvoke",
                            Context.class, String.class, Handler.class);
                    useSealFunc.setAccessible(true);
                    useSealFunc.invoke(sealInstance, activity, handwriteImg, sealHandler);
                } catch (Exception e) {
                    AuthResults.report(new SignetException(e.toString()), activity.handler);
                }
                return;
            case 1013:
                try {
                    // Same reflective load as 1010, but calls useSealPictureFuncInvoke(Context,
                    // Handler) with a CertRequestRetryHandler and no stored image.
                    CertRequestRetryHandler sealPictureHandler = new CertRequestRetryHandler(activity);
                    Class<?> sealClass = Class.forName("cn.org.bjca.signet.component.seal.activity.SignetSealApi");
                    Object sealInstance = sealClass.newInstance();
                    Method useSealPictureFunc = sealClass.getDeclaredMethod("useSealPictureFuncInvoke",
                            Context.class, Handler.class);
                    useSealPictureFunc.setAccessible(true);
                    useSealPictureFunc.invoke(sealInstance, activity, sealPictureHandler);
                } catch (Exception e) {
                    AuthResults.report(new SignetException(e.toString()), activity.handler);
                }
                return;
            case 3004:
                new Thread(new ChallengePinTask(activity, activity.handler)).start();
                return;
            case 1032:
                // clear the saved fingerprint data
                try {
                    // Writing empty strings clears the saved fingerprint IV and result;
                    // requestUserPin treats a blank _FINGER_IV as having no fingerprint, so it
                    // falls back to the PIN keyboard.
                    CertStore.of(activity).write(activity.msspId, "_FINGER_IV", "");
                    CertStore.of(activity).write(activity.msspId, "_FINGER_ENC_RESULT", "");
                    SessionStore.sessionData.put("ERR_CODE", "0x00000000");
                    SessionStore.sessionData.put("ERR_MSG", "成功");
                    callback.onFinish();
                    activity.finish();
                } catch (SignetException exception) {
                    AuthResults.report(exception, activity.handler);
                }
                return;
            case 1031:
                // String.valueOf(null) is "null", four characters, so a missing USER_PIN fails
                // this test and ChallengePinTask runs instead.
                if (String.valueOf(SessionStore.sessionData.get("USER_PIN")).length() == 6) {
                    activity.submitPin(String.valueOf(SessionStore.sessionData.get("USER_PIN")));
                    return;
                }
                new Thread(new ChallengePinTask(activity, activity.handler)).start();
                return;
            case 1050:
                activity.checkStorageAndRun();
                return;
            case 1042:
                new Thread(new SignDocInitTask(activity, activity.handler, activity.extras)).start();
                return;
            case 1036:
                new Thread(new AddSignDataTask(activity, activity.handler, activity.extras)).start();
                return;
            case 1003:
            case 1004:
            case 1005:
            case 1007:
            case 1011:
            case 1012:
            case 1020:
            case 1080:
            case 2201:
            case 2202:
            case 2203:
                break;
            default:
                return;
        }
        SessionStore.sessionData.put("ERR_CODE", "0x00000000");
        SessionStore.sessionData.put("ERR_MSG", "成功");
        callback.onFinish();
        activity.finish();
    }

    /**
     * ask the user for the PIN, fingerprint or other confirmation by the app policy
     */
    static void requestUserPin(SignetCossApiActivity activity) {
        int requestCode = activity.reqCode;
        if (requestCode == 1079 || requestCode == 3003) {
            activity.submitPin(activity.extras.getString("BUNDLE_KEY_PIN"));
            return;
        }
        // A missing USER_PIN becomes "null" (length 4) here, so only a stored six-character PIN
        // skips the popups.
        if (String.valueOf(SessionStore.sessionData.get("USER_PIN")).length() == 6) {
            activity.submitPin(String.valueOf(SessionStore.sessionData.get("USER_PIN")));
            return;
        }
        String fingerIv = "";
        String algo;
        String signType;
        String authData;
        // The algo, sign type and auth data come from whichever init result an earlier task left
        // in SessionStore.tempStore. 1036 and 1050 read TEMP_ADD_SIGN_RESULT, 1042 reads
        // TEMP_SIGNDOC_INIT_RESULT and is always SIGN with empty auth data, 3004 reads the server
        // form of TEMP_SIGNINIT_RESULT, and all others read the client form. The matching entry
        // must already exist before this method runs.
        if (requestCode == 1036 || requestCode == 1050) {
            AddSignResult addSignResult = JsonUtil.fromJson(SessionStore.tempStore.get("TEMP_ADD_SIGN_RESULT"),
                    AddSignResult.class);
            algo = addSignResult.getAlgo();
            signType = addSignResult.getSignType();
            authData = addSignResult.getAuthData();
        } else if (requestCode == 1042) {
            algo = JsonUtil.fromJson(SessionStore.tempStore.get("TEMP_SIGNDOC_INIT_RESULT"), SignDocInitResult.class).getAlgo();
            signType = "SIGN";
            authData = "";
        } else if (requestCode == 3004) {
            SignInitResult serverSignInitResult = JsonUtil.fromJson(SessionStore.tempStore.get("TEMP_SIGNINIT_RESULT"),
                    SignInitResult.class);
            algo = serverSignInitResult.getAlgo();
            signType = serverSignInitResult.getSignType();
            authData = serverSignInitResult.getAuthData();
        } else {
            SignInitResult signInitResult = JsonUtil.fromJson(SessionStore.tempStore.get("TEMP_SIGNINIT_RESULT"),
                    SignInitResult.class);
            algo = signInitResult.getAlgo();
            signType = signInitResult.getSignType();
            authData = signInitResult.getAuthData();
        }
        try {
            String keyId;
            // Here any type other than SIGN picks the AUTH cert, e.g. algo "RSA" and type "AUTH"
            // read "_RSA_AUTH_CERT"; an algo with neither name reads the empty key, which should
            // come back blank and end with 0x12100000.
            if (algo.contains("RSA")) {
                keyId = signType.equalsIgnoreCase("SIGN") ? "_RSA_SIGN_CERT" : "_RSA_AUTH_CERT";
            } else if (algo.contains("SM2")) {
                keyId = signType.equalsIgnoreCase("SIGN") ? "_SM2_SIGN_CERT" : "_SM2_AUTH_CERT";
            } else {
                keyId = "";
            }
            if (HexUtil.isBlank(CertStore.of(activity).read(activity.msspId, keyId))) {
                throw new SignetException("0x12100000", "参数异常 :无匹配算法的证书");
            }
        } catch (SignetException exception) {
            AuthResults.report(exception, activity.handler);
            return;
        }
        // APP_POLICY must already be stored in ConfigStore as JSON; an item matches when its algo
        // is a substring of the request's algo and its sign type is equal ignoring case.
        AppPolicy appPolicy = JsonUtil.fromJson(ConfigStore.readConfig(activity, "APP_POLICY"), AppPolicy.class);
        for (PolicyItem policyItem : appPolicy.getItems()) {
            if (!policyItem.getScene().equalsIgnoreCase("COORDINATION") || !algo.contains(policyItem.getAlgo())
                    || !signType.equalsIgnoreCase(policyItem.getSignType())) {
                continue;
            }
            if (policyItem.getAuthMode().equalsIgnoreCase("USE_PIN")) {
                try {
                    // If this read throws, the error is reported and fingerIv keeps its empty
                    // start value.
                    fingerIv = CertStore.of(activity).read(activity.msspId, "_FINGER_IV");
                } catch (SignetException exception) {
                    AuthResults.report(exception, activity.handler);
                }
                // A saved fingerprint IV means the fingerprint path was set up earlier, so
                // fingerprint authentication is used instead of the keyboard.
                if (!HexUtil.isBlank(fingerIv)) {
                    // fingerprint data saved
                    AuthPopups.authenticateFingerprint(activity, activity.handler, activity.msspId);
                } else {
                    boolean showReset = false;
                    // The keyboard's reset option is shown unless the request is 1051 or 1052, or
                    // KEYBOARD_RESET_SHOW equals Constants.DISABLED ignoring case.
                    if ((activity.reqCode != 1051 && activity.reqCode != 1052)
                            && !ConfigStore.readConfig(activity, "KEYBOARD_RESET_SHOW").equalsIgnoreCase(Constants.DISABLED)) {
                        showReset = true;
                    }
                    if (activity.reqCode == 3003) {
                        AuthResults.send(2119, activity.extras.getString("BUNDLE_KEY_PIN"), activity.handler);
                    } else {
                        // 3004 with a non-empty PIN in the extras sends it to the handler as
                        // message 2119 instead of showing the keyboard; all other codes open the
                        // keyboard and return.
                        if (activity.reqCode != 3004 || TextUtils.isEmpty(activity.extras.getString("BUNDLE_KEY_PIN"))) {
                            AuthPopups.showKeyboard(activity, showReset, activity.handler);
                            return;
                        }
                        AuthResults.send(2119, activity.extras.getString("BUNDLE_KEY_PIN"), activity.handler);
                    }
                }
            } else {
                // Any auth mode other than USE_PIN shows the auth data in a confirm popup.
                AuthPopups.showConfirmPopup(activity, authData, activity.handler, AuthPopups.Mode.confirmMode);
            }
            // Only the first matching policy item is applied.
            break;
        }
    }

    /**
     * Opens the bundled olduser.html page with a request for one identity item, code "SF". The
     * page and bridge are built here when none exists, in the same way as showWebPage. The web
     * client is set before loadUrl so that it sees this load and receives the JSON.
     */
    final void showOldUserPage() {
        AuthItem authItem = new AuthItem();
        authItem.setCode("SF");
        authItem.setLabel("身份证");
        AuthItem[] authItems = new AuthItem[1];
        authItems[0] = authItem;
        AuthRequest authRequest = new AuthRequest();
        authRequest.setItems(authItems);
        String json = JsonUtil.toJson(authRequest);
        if (webView == null) {
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            layoutParams.alpha = 1.0F;
            window.setAttributes(layoutParams);
            WebPageView JSContentView = new WebPageView(this, reqCode);
            setContentView(JSContentView);
            //find web view
            findWebView(JSContentView);
            AuthResults.attach(webView, this);
            jsBridge = new WebBridge(this, webView, callback, handler);
            webView.addJavascriptInterface(this, jsInterfaceName);
        }
        webView.setWebViewClient(new OldUserWebClient(this, json));
        webView.loadUrl("file:///android_asset/CossPages/olduser.html");
    }

    /**
     * 1012 checks identity through the OCR plugin, and every other code uses the old-user page.
     */
    static void startIdentityCheck(SignetCossApiActivity activity) {
        if (activity.reqCode == 1012) {
            activity.startOcr();
            return;
        }
        activity.showOldUserPage();
    }

    /**
     * start cert request
     */
    final void startCertRequest() {
        // Fetches the app config on a worker thread; the task reports back through this activity's
        // handler.
        Thread getAppConfigThread = new Thread(new GetAppConfigTask(this, this.handler));
        getAppConfigThread.start();
    }

    /**
     * 本地无证书
     */
    final void finishNoLocalCert() {
        // Same code and message that checkLocalCert reports when the cert read is blank.
        SessionStore.sessionData.put("ERR_CODE", "0x14300001");
        SessionStore.sessionData.put("ERR_MSG", "本地无证书");
        callback.onFinish();
        this.finish();
    }

    /**
     * Ends the request with 0x81400003, whose message says that the cert is not yet generated and
     * asks the user to wait for it to be imported.
     */
    static void finishCertNotReady(SignetCossApiActivity activity) {
        SessionStore.sessionData.put("ERR_CODE", "0x81400003");
        SessionStore.sessionData.put("ERR_MSG", "证书尚未生成,请等待证书导入");
        callback.onFinish();
        activity.finish();
    }

    /**
     * camera permission
     */
    final void checkCameraPermission() {
        // Request code 256 brings a permission answer back to handlePermissionResult, which starts
        // the scan or reports 0x14200008.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 256);
            } else {
                startQrScan();
            }
        } else {
            startQrScan();
        }
    }

    /**
     * Loads the QR class by name at runtime and calls its useQrFuncInvoke(Context, Handler) with a
     * SignHandler that receives the outcome; any failure is reported through the handler.
     */
    private void startQrScan() {
        try {
            SignHandler qrHandler = new SignHandler(this);
            Class<?> qrClass = Class.forName("cn.org.bjca.signet.component.qr.activity.a");
            Object qrInstance = qrClass.newInstance();
            Class[] qrParamTypes = new Class[2];
            qrParamTypes[0] = Context.class;
            qrParamTypes[1] = Handler.class;
            Method useQrFunc = qrClass.getDeclaredMethod("useQrFuncInvoke", qrParamTypes);
            useQrFunc.setAccessible(true);
            useQrFunc.invoke(qrInstance, this, qrHandler);
        } catch (Exception e) {
            AuthResults.report(new SignetException(e.toString()), handler);
        }
    }

    /**
     * Called by page JavaScript on the WebView's bridge thread, not the UI thread; the data and
     * the name of the JavaScript callback are handed to AuthResults.dispatch with this page's
     * bridge.
     */
    @JavascriptInterface
    public final void cossrequest(String api_code, String api_data, String js_callback) {
        AuthResults.dispatch(jsBridge, api_data, js_callback);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For codes that are keys of permissionMap, the current grant state of that permission is
        // checked again rather than relying on resultCode, and that state goes to
        // handlePermissionResult.
        if (KeyFlags.permissionMap.keySet().contains(requestCode)) {
            try {
                handlePermissionResult(requestCode, ContextCompat.checkSelfPermission(this, KeyFlags.permissionMap.get(requestCode)));
            } catch (SignetException e) {
                AuthResults.report(e, handler);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Each requestPermissions call in this class asks for exactly one permission, so the
            // single result sits at index 0; an empty array counts as a denial.
            handlePermissionResult(requestCode, grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED);
        } catch (SignetException e) {
            AuthResults.report(e, handler);
        }
    }

    /**
     * Continues the flow that asked for a permission. 256 (camera) starts the QR scan. 16777475
     * (storage) runs checkLocalCert for 1051, startCertDownload for 1050 and startLiveCheck for
     * any other code. 16777474 runs dispatchRequest. A denial throws, and each caller reports it
     * through the handler. Any other request code is ignored.
     */
    private void handlePermissionResult(int requestCode, int result) throws SignetException {
        if (requestCode == 256) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                //qr scan
                startQrScan();
            } else {
                throw new SignetException("0x14200008", "摄像头权限未开启");
            }
        } else if (requestCode == 16777475) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                switch (reqCode) {
                    case 1051:
                        checkLocalCert();
                        break;
                    case 1050:
                        startCertDownload();
                        break;
                    default:
                        startLiveCheck();
                        break;
                }
            } else {
                throw new SignetException("0x14200008", "存储权限未开启");
            }
        } else if (requestCode == 16777474) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                dispatchRequest();
            } else {
                throw new SignetException("0x14200009", "设备信息权限未开启");
            }
        }
    }

    final void findWebView(ViewGroup jsContentView) {
        // Only direct children are scanned, and the last WebView found wins; when none is found,
        // webView keeps its earlier value.
        for (int i = 0; i < jsContentView.getChildCount(); i++) {
            View child = jsContentView.getChildAt(i);
            if (child instanceof WebView) {
                this.webView = (WebView) child;
            }
        }
    }

    /**
     * Starts the task that uses the PIN: SignFinishTask for 1031 and for every code not listed,
     * SignDocTask for 1042, and OfflineSignTask with the extras for 1051.
     */
    final void submitPin(String pin) {
        if (reqCode == 1031) {
            new Thread(new SignFinishTask(this, pin, handler)).start();
        } else if (reqCode == 1042) {
            new Thread(new SignDocTask(this, pin, handler)).start();
        } else if (reqCode == 1051) {
            Thread offlineThread = new Thread(new OfflineSignTask(SignetCossApiActivity.this, handler, extras, pin));
            offlineThread.start();
        } else {
            if (reqCode == 1078 || reqCode == 1079) {
                // For 1078 and 1079 the PIN is kept in the session, where the six-character check
                // in requestUserPin can find it.
                SessionStore.sessionData.put("USER_PIN", pin);
            }
            new Thread(new SignFinishTask(this, pin, handler)).start();
        }
    }

    /**
     * waiting for cert
     */
    final void startWaitingTask() {
        // Runs when the cert status is WAITING; the task reports back through the handler.
        Thread thread = new Thread(new CertRequestTask2(this, this.handler));
        thread.start();
    }

    /**
     * Loads the live check plugin by name and calls startLiveCheckInvoke(Context, int, Handler).
     * int.class must be the primitive type so that getDeclaredMethod matches that signature.
     * liveActionNumber is 0 unless request 1064 set it.
     */
    private void startLiveCheck() {
        ResultHandler2 liveCheckHandler = new ResultHandler2(this);
        try {
            Class<?> liveCheck = Class.forName("cn.org.bjca.livecheckplugin.LiveCheckApi");
            Object liveCheckObj = liveCheck.newInstance();
            Class[] classes = new Class[3];
            classes[0] = Context.class;
            classes[1] = int.class;
            classes[2] = Handler.class;
            Method startLiveCheckMethod = liveCheck.getDeclaredMethod("startLiveCheckInvoke", classes);
            startLiveCheckMethod.setAccessible(true);
            startLiveCheckMethod.invoke(liveCheckObj, this, liveActionNumber, liveCheckHandler);
        } catch (Exception exception) {
            AuthResults.report(new SignetException(exception.toString()), handler);
        }
    }

    final void checkStorageAndRun() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without storage permission, the request goes out with code 16777475, and
            // handlePermissionResult resumes the same flow after a grant.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 16777475);
            } else {
                // Only 1050 and 1051 continue from here, and other codes do nothing.
                if (reqCode == 1050) {
                    startCertDownload();
                } else if (reqCode == 1051) {
                    checkLocalCert();
                }
            }
        } else {
            if (reqCode == 1050) {
                startCertDownload();
            } else if (reqCode == 1051) {
                checkLocalCert();
            }
        }
    }

    /**
     * start cert download
     */
    private void startCertDownload() {
        // 1050 starts ChallengeSignTask once storage access is available; its result returns
        // through the handler.
        Thread downloadCertTask = new Thread(new ChallengeSignTask(this, handler));
        downloadCertTask.start();
    }
}
