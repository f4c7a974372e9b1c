/*
 * Shows and dismisses the app's shared dialogs and also holds a few unrelated helpers (unit
 * conversion, app version lookup, random numbers, view measuring, an app-key check). Two static
 * slots hold the current dialogs: one for a horizontal progress bar and one for a custom loading
 * spinner. Each show method dismisses whatever is in its slot before replacing it, and
 * closeProgressDialog empties both. Tip dialogs are built fresh on each call and are not tracked.
 * The data tip dialogs send a server request that deletes the hospital's data account when their
 * button is pressed.
 */
package com.elviro.annetconsultation.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.android.volley.VolleyError;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.elviro.annetconsultation.view.CustomDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Random;

public class CommandTools {

    /**
     * Holds the horizontal progress bar created by showHorizontalProgressDialog; setDialogProgress
     * and closeProgressDialog work only on this instance.
     */
    private static ProgressDialog dialog;
    /**
     * Holds the spinner from showProgressDialog, so a second call can dismiss the first before
     * showing its own.
     */
    private static CustomDialog loadingDialog;

    /**
     * Returns false and does nothing unless a horizontal dialog is on screen, so callers must call
     * showHorizontalProgressDialog first.
     */
    public static boolean setDialogProgress(final int progress) {
        if (dialog != null && dialog.isShowing()) {
            dialog.setProgress(progress);
            return true;
        }
        return false;
    }


    public static void showHorizontalProgressDialog(Activity context) {
        if (null == context) {
            throw new NullPointerException(
                    "showProgressDialog context is null");
        }
        // Dismisses the old dialog before the field is overwritten; otherwise it would stay on
        // screen with no reference left to close it.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The dialog is stored even when it is not shown because the activity is finishing; later
        // calls to isShowing then return false.
        dialog = new ProgressDialog(context);
        dialog.setIcon(null);
        dialog.setTitle(null);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        // Showing a dialog on a finishing activity can throw a window error, so the show step is
        // skipped in that case.
        if (!context.isFinishing()) {
            dialog.show();
        }

    }


    /**
     * @param message dialog 显示文本
     */
    public static void showProgressDialog(Activity context, String message) {
        showProgressDialog(context, message, false);
    }


    /**
     * Shares its slot with no other method; the three-argument form is the only one that builds
     * the spinner, and the shorter overloads pass false for cancelable.
     */
    public static synchronized void showProgressDialog(Activity context, String message, Boolean canelable) {
        if (context == null) {
            throw new NullPointerException("showProgressDialog context is null");
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loadingDialog = new CustomDialog.Builder(context).setContentView(R.layout.view_loding_dialog)
                .setMessage(message)
                .setCancelable(canelable)
                .createLoadingDialog();
        if (!context.isFinishing()) {
            try {
                // Any exception from show is swallowed, so the spinner can stay referenced but
                // never appear.
                loadingDialog.show();
            } catch (Exception e) {
            }
        }

    }

    /**
     * 消息提示框 只有一个确定按钮
     */
    public static void showTipDialog(Context context, String title, String message) {
        if (context != null) {
            CustomDialog.Builder myDialog = new CustomDialog.Builder(context);
            myDialog.setContentView(R.layout.view_base_tip_dialog);
            myDialog.setPositiveButton("确定", (dialog, which) -> {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // A blank title falls back to a string resource, and a blank message becomes a single
            // space.
            myDialog.setTitle(StringUtil.StringisEmpty(title) ? StringUtil.getResourcesStr(R.string.annet_prompt) : title);
            myDialog.setMessage(StringUtil.StringisEmpty(message) ? " " : message);
            myDialog.createBaseDialog().show();

        }
    }

    /**
     * 消息提示框 只有一个确定按钮，点击后回调
     */
    public static void showTipDialog(Context context, String title, String message, ResponseCallBack callBack) {
        if (context != null) {
            CustomDialog.Builder myDialog = new CustomDialog.Builder(context);
            myDialog.setContentView(R.layout.view_base_tip_dialog);
            myDialog.setPositiveButton("确定", (dialog, which) -> {
                try {
                    // The callback runs before dismiss. If it throws, including when callBack is
                    // null, the exception is caught and this handler does not dismiss the dialog.
                    callBack.successCallBack(null);
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            myDialog.setTitle(StringUtil.StringisEmpty(title) ? StringUtil.getResourcesStr(R.string.annet_prompt) : title);
            myDialog.setMessage(StringUtil.StringisEmpty(message) ? " " : message);
            myDialog.createBaseDialog().show();

        }
    }

    /**
     * 消息提示框 只有一个按钮
     */
    public static void showTipDialog(Activity context, String title, String message, boolean setCancelable) {
        if (context != null) {
            CustomDialog.Builder myDialog = new CustomDialog.Builder(context);
            myDialog.setContentView(R.layout.view_base_tip_dialog);
            myDialog.setPositiveButton("知道了", (dialog1, which) -> {
                try {
                    dialog1.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Unlike the other overloads, the fallback title here is a literal string and not a
            // resource.
            myDialog.setTitle(StringUtil.StringisEmpty(title) ? "提示" : title);
            myDialog.setMessage(StringUtil.StringisEmpty(message) ? " " : message);
            Dialog dialog = myDialog.createBaseDialog();
            dialog.setCancelable(setCancelable);
            if (!context.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * 数据提示框 只有一个按钮，点击后删除该医院
     */
    public static void showDataTipDialog(Activity context, String title, String message, NewHospitalBean hospital, boolean setCancelable) {
        // Nothing is shown when hospital is null, because the button needs it to build the delete
        // request.
        if (context != null && hospital != null) {
            CustomDialog.Builder myDialog = new CustomDialog.Builder(context);
            myDialog.setContentView(R.layout.view_base_dialog);
            myDialog.setPositiveButton(StringUtil.getResourcesStr(R.string.commandtools_know), (dialog1, which) -> {
                try {
                    // Pressing the button only queues the delete request, and the dialog closes
                    // without waiting for the server reply.
                    deleteHospital(hospital);
                    dialog1.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            myDialog.setTitle(StringUtil.StringisEmpty(title) ? StringUtil.getResourcesStr(R.string.annet_dialog_progress) : title);
            myDialog.setMessage(StringUtil.StringisEmpty(message) ? " " : message);
            Dialog dialog = myDialog.createBaseDialog();
            dialog.setCancelable(setCancelable);
            if (!context.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * 数据提示框 只有一个按钮，点击后删除该医院
     */
    public static void showDataTipDialogNew(Activity context, String title, String message, NewHospitalBean hospital, boolean setCancelable) {
        // Does the same as showDataTipDialog: same layout, same fallbacks, and the same delete on
        // press.
        if (context != null && hospital != null) {
            CustomDialog.Builder myDialog = new CustomDialog.Builder(context);
            myDialog.setContentView(R.layout.view_base_dialog);
            myDialog.setPositiveButton(StringUtil.getResourcesStr(R.string.commandtools_know), (dialog1, which) -> {
                try {
                    deleteHospital(hospital);
                    dialog1.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            myDialog.setTitle(StringUtil.StringisEmpty(title) ? StringUtil.getResourcesStr(R.string.annet_dialog_progress) : title);
            myDialog.setMessage(StringUtil.StringisEmpty(message) ? " " : message);
            Dialog dialog = myDialog.createBaseDialog();
            dialog.setCancelable(setCancelable);
            if (!context.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * 请求服务器删除该医院的数据账号
     */
    private static void deleteHospital(final NewHospitalBean hospital) {
        // Posts the cached user id and the hospital's orgCode. The result is only logged and is
        // never reported back to the dialog or the caller.
        String url = GlobalParams.getLastVersionUrl() + "/users/deleteDataAccount";
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("userId", CacheUser.getUserId());
        mHashMap.put("orgCode", hospital.getOrgCode());

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            LogUtil.info(CommandTools.class, response.toString());
            Type jsonType = new TypeToken<ResponseMessage<Object>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            // A success log is written only when the code is "OK" and the message is exactly
            // "success"; every other reply is ignored without a log.
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                LogUtil.info("医院删除成功");
            }
        }, (VolleyError error) -> LogUtil.info(CommandTools.class, error), mHashMap);


    }


    /**
     * 医院帐号密码验证框
     *
     * @param context 当前界面上下文
     */
    public static void showLockDialog(Context context) {
        if (context != null) {
            CustomDialog.Builder myDialog = new CustomDialog.Builder(context);
            myDialog.setContentView(R.layout.view_password_edittext_dialog);
            myDialog.setPositiveButton("验 证", (dialog, which) -> {
                // The cached data token holds an MD5 digest, so the typed password is hashed the
                // same way before the two are compared.
                String dataToken = CacheUser.getDataToken();
                String editPassWord = myDialog.getPasswordText();
                //对用户输入的密码取MD5后与缓存的值比较
                String md5EditPassWord = StringUtil.getMD5(editPassWord);
                // On a match the login flag is cleared and the dialog closes. On a mismatch the
                // field is emptied, the flag is set to true, and this handler leaves the dialog
                // open.
                if (md5EditPassWord.equals(dataToken)) {
                    ToastUtil.showMessage("解锁成功");
                    CCPApplication.getInstance().setLoginFlag(false);
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showMessage("密码错误,请重新输入");
                    myDialog.setPasswordText("");
                    CCPApplication.getInstance().setLoginFlag(true);
                }
            });

            myDialog.setTitle("长时间未使用或切换医院帐号请您重新验证医院帐号密码");
            String orgName = CacheUser.getOrgName();
            if (!StringUtil.StringisEmpty(orgName)) {
                myDialog.setMessage(orgName);
            }
            // The message is the org name and account joined by a newline when both exist, only
            // the one that is present otherwise, and no message when both are empty.
            String dataAccount = CacheUser.getDataAccount();
            if (!StringUtil.StringisEmpty(dataAccount)) {
                myDialog.setMessage(StringUtil.StringisEmpty(orgName) ? dataAccount : orgName + "\n" + dataAccount);
            }
            myDialog.createPasswordDialog().show();
        }
    }


    /**
     * 显示进度窗口
     */
    public static void showProgressDialog(Activity context) {
        // Reads the default waiting text from context before the null check in the delegate runs.
        showProgressDialog(context, context.getResources().getString(R.string.commandtools_waiting));
    }

    /**
     * 关闭正在显示的等待框
     */
    public static void closeProgressDialog() {
        // Closes both slots, so it ends a horizontal progress bar and a spinner alike.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 关闭等待框并提示网络错误
     */
    public static void showNoNetWork(Context context) {
        closeProgressDialog();
        ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.net_error));
    }

    /**
     * 根据手机的分辨率dp 的单位 转成px
     */
    public static int dip2px(Context context, float dpValue, boolean b) {
        // Rounds half up for positive values; for example, 10.3 dp at density 2.0 gives 20.6 + 0.5
        // = 21.1, so the result is 21. The boolean parameter is not read.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        // If the activity is finishing, scale stays 0 and the method returns (int) 0.5, which is
        // 0.
        float scale = 0;
        if (context instanceof BaseActivity) {
            BaseActivity mActivity = (BaseActivity) context;
            if (!mActivity.isFinishing()) {
                scale = context.getResources().getDisplayMetrics().density;
            }
        } else if (context instanceof Activity) {
            Activity mActivity = (Activity) context;
            if (!mActivity.isFinishing()) {
                scale = context.getResources().getDisplayMetrics().density;
            }
        } else {
            LogUtil.info(CommandTools.class, "context instanceof BaseActivity");
            scale = context.getResources().getDisplayMetrics().density;
        }
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(float dpValue) {
        // Uses the application's resources, so no activity is needed; the density is the same as
        // in the context-based overloads.
        float scale = CCPApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率px 的单位 转成dp
     */
    public static int px2dip(float pxValue) {
        float scale = CCPApplication.getInstance().getResources().getDisplayMetrics().density;
        // Divides by density and rounds half up; for example, 25 px at density 3.0 gives 8.33 +
        // 0.5 = 8.83, so the result is 8.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2dip(BaseActivity context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * 获取当前应用版本名称
     */
    public static String getVersionName() {
        //获取packagemanager的实例
        PackageManager packageManager = CCPApplication.getInstance().getPackageManager();
        PackageInfo packInfo;
        String versionName = "";
        try {
            packInfo = packageManager.getPackageInfo(CCPApplication.getInstance().getPackageName(), 0);
            // String.valueOf turns a null versionName into the text "null" rather than returning
            // null.
            versionName = String.valueOf(packInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * 获取当前应用版本号
     */
    public static int getVersionCode() {
        //获取packagemanager的实例
        PackageManager packageManager = CCPApplication.getInstance().getPackageManager();
        PackageInfo packInfo;
        // Returns 1 if the package cannot be found.
        int versionCode = 1;
        try {
            packInfo = packageManager.getPackageInfo(CCPApplication.getInstance().getPackageName(), 0);

            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // A missing label resource makes getString throw; the catch below logs it and the
            // method returns an empty string.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception ex) {
            LogUtil.info(CommandTools.class, "getAppName ---- " + ex.getMessage());
            ex.printStackTrace();
        }
        return "";
    }


    public static int  getRandomNum(int min,int max){
        Random random = new Random();
        // Both bounds are inclusive; for example, min 3 and max 5 gives nextInt(3), so 0 to 2,
        // plus 3, which is 3 to 5. If max is less than min, the bound is not positive and nextInt
        // throws IllegalArgumentException.
        return random.nextInt(max - min + 1) + min;
    }


    public static void measureWidthAndHeight(View view) {
        // UNSPECIFIED specs let the view report its natural size, so getMeasuredWidth and
        // getMeasuredHeight can be read before the view has been laid out.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
    }


    /**
     * 区分是那个App  是否是移动屏蔽版
     */
    public static boolean isGuangDongYiDongApp() {
        // Returns true only for an exact match with one of thirteen fixed app-key names; a null
        // key matches none of them.
        if ("逸仙云医生（移动屏蔽版本）".equals(CCPApplication.getAppKey())
                || "逸仙云医生".equals(CCPApplication.getAppKey())
                || "广医五院发热门诊在线咨询".equals(CCPApplication.getAppKey())
                || "佛山四院".equals(CCPApplication.getAppKey())
                || "源城区人民医院".equals(CCPApplication.getAppKey())
                || "天爱5G云诊所".equals(CCPApplication.getAppKey())
                || "开平市中心医院".equals(CCPApplication.getAppKey())
                || "湛江第四医院".equals(CCPApplication.getAppKey())
                || "吴川第四医院".equals(CCPApplication.getAppKey())
                || "新丰人民医院".equals(CCPApplication.getAppKey())
                || "始兴县中医院".equals(CCPApplication.getAppKey())
                || "徐闻县人民医院互联网医院".equals(CCPApplication.getAppKey())
                || "苑贞门诊".equals(CCPApplication.getAppKey())
        ) {
            return true;
        }
        return false;
    }

}
