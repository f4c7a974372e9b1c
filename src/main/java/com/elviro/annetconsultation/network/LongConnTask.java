/*
 * Sets up a native long connection off the main thread. doInBackground may first close a
 * connection and then create one through DcmtkJni. It caches the last successfully created
 * LongConnBean under "lastSuccessLongLink", so a repeated request for the same connection is
 * skipped while that connection is still up. The Integer it returns is a status: 500 for a null
 * bean, -5 for the skip, -1 when no creation was requested, and otherwise the native create
 * result, where 0 means success. onPostExecute maps these codes onto the callback given to
 * setCallBack, which must be set before the task completes.
 */
package com.elviro.annetconsultation.network;

import android.app.Application;
import android.os.AsyncTask;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.LongConnBean;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.util2.CacheUtil;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.NetworkUtils2;
import com.elviro.annetconsultation.util2.ToastUtils;

/**
 * Description 创建长连接后台任务
 */
public class LongConnTask<Params>
        extends AsyncTask<LongConnBean, Void, Integer> {

    /**
     * 回调接口
     */
    private ResponseCallBack callBack;

    /**
     * Description 后台执行,执行长连接创建
     *
     * @param longConnBeans 传人的长连接对象
     * @return java.lang.Integer
     */
    @Override
    protected Integer doInBackground(LongConnBean... longConnBeans) {

        // Only the first argument is read; calling with no arguments throws
        // ArrayIndexOutOfBoundsException instead of returning 500.
        LongConnBean currentLongConnBean = longConnBeans[0];
        // 500 is the code onPostExecute reports as the null-bean failure.
        if (currentLongConnBean == null) return 500;

        boolean isCloseLongConnFirst = currentLongConnBean.isCloseLongConn();
        boolean isNeedCreateLongConn = currentLongConnBean.isOpenLongConn();

        LogUtils.logWithNewline(currentLongConnBean.toString());

        //上次成功创建的长连接
        LongConnBean lastSuccessLongLinkObj = (LongConnBean) CacheUtil.get("lastSuccessLongLink");

        // This comparison runs before any close, so a request for the same, still-connected
        // connection returns -5 even when it also asks to close first.
        if (lastSuccessLongLinkObj == null) {
            LogUtils.logMessage("上一次成功的长连接为空，重新创建");

        }else if(CommonUtil.isSameLongConn(currentLongConnBean,lastSuccessLongLinkObj)) {

            if (NetworkUtils2.isLongConnectionConnected()) {
                LogUtils.logMessage("和上次创建的是同一个长连接，不需要再次创建");
                // onPostExecute reports -5 to the callback as a success, not a failure.
                return -5;

            } else {
                LogUtils.logMessage("虽然和上次成功创建的长连接是同一个，但是长连接已断开，需要重新创建");
            }


        }else{
            LogUtils.logMessage("不同于上次创建的长连接，重新创建");
        }

        DcmtkJni dcmtkJni = new DcmtkJni();
        // The current time in milliseconds serves as the connection number, and the close and
        // create calls share this one value in each run.
        String connectNo = System.currentTimeMillis() + "";


        if (isCloseLongConnFirst) {
            long closeStart = System.currentTimeMillis();
            int closeLongConnRes = dcmtkJni.CloseLongConn(currentLongConnBean.getStrToken(), connectNo);
            long closeEnd = System.currentTimeMillis();
            LogUtils.logMessage("关闭长连接：" + CommonUtil.getErrorMessage(closeLongConnRes) + "\t耗时：" + (closeEnd - closeStart) + "毫秒");
        }

        // Stays -1 when the bean does not ask to open a connection, which onPostExecute then
        // reports through failCallBack.
        int longConnRes = -1;

        if (isNeedCreateLongConn) {
            long createStart = System.currentTimeMillis();
            longConnRes = dcmtkJni.CreateLongConn(currentLongConnBean.getStrSvrIp(),
                    currentLongConnBean.getnSvrPort(),
                    currentLongConnBean.getStrToken(),
                    connectNo,
                    currentLongConnBean.getStrOrgCode(),
                    currentLongConnBean.getStrUserID(),
                    CommonUtil.getUniqueUserId()
            );
            long createEnd = System.currentTimeMillis();

            // Caching on success and removing on failure means the cache only ever holds a
            // connection that was actually created, so a failed attempt is retried in full next
            // time.
            if (longConnRes == 0) {
                //储存当前长连接对象，做为下次创建的对比条件
                CacheUtil.put(currentLongConnBean,"lastSuccessLongLink");
            }else{
                CacheUtil.remove("lastSuccessLongLink");
            }
            LogUtils.logMessage("创建长连接：" + CommonUtil.getErrorMessage(longConnRes) + "\t耗时：" + (createEnd - createStart) + "毫秒");
        }
        return longConnRes;
    }

    /**
     * Description 网络请求错误提示
     *
     * @return android.os.AsyncTask<params, java.lang.Void, java.lang.Integer>
     */
    public final AsyncTask<LongConnBean, Void, Integer> executeWithNetworkCheck(LongConnBean... params) {
        // When there is no network it only shows a toast; the task still starts.
        Application application = CCPApplication.getInstance();
        if (!NetworkUtils2.isNetworkAvailable(application.getApplicationContext())) {
            ToastUtils.showToast("网络请求失败");
        }
        return super.execute(params);
    }

    /**
     * Description 根据创建结果通知回调
     *
     * @return void
     */
    @Override
    protected void onPostExecute(Integer integer) {
        //传入的长连接对象为空
        if (500 == integer) {
            // The 500 and -5 codes are handled before the null-callback check, and each notifies
            // only when a callback exists.
            if (null != callBack) {
                callBack.failCallBack("传入的长连接对象不能为空：" + integer);
            }
            return;
        }
        //本次长连接和上次长连接一致
        if(-5 ==  integer){
            if (null != callBack) {
                callBack.successCallBack("和上次创建的是同一个长连接，不需要再次创建！");
            }
            return;
        }

        // For every other code, a missing callback only logs. 0 goes to successCallBack, and any
        // other value goes to failCallBack with the code appended.
        if (null == callBack) {
            LogUtils.logMessage("此处切换长连接不需要回调！");
            return;
        }

        if (integer == 0) {

            callBack.successCallBack("创建长连接成功！");

        } else {
            callBack.failCallBack("创建长连接失败！" + integer);

        }
    }

    /**
     * Description 设置回调对象
     *
     * @return void
     */
    public void setCallBack(ResponseCallBack callBack) {
        // The callback is read only in onPostExecute, so setting it any time before the task
        // completes is enough.
        this.callBack = callBack;
    }
}
