/*
 * Routes activity results to callbacks through a proxy fragment attached to the activity under the
 * fixed tag "OnResultFragmentTag". Every entry point first finds or creates that fragment. It then
 * either registers a callback for a request code, or starts an Intent through the fragment
 * together with its callback. A single fragment instance serves all requests made from one
 * activity.
 */
package com.elviro.annetconsultation.tools.result;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class ActivityResultHelper {
    public interface OnResultCallback {
        void onResult(int requestCode, int resultCode, Intent intent);
    }

    //获取或创建结果代理fragment
    private static ProxyActivityResultFragment getOrCreateResultFragment(FragmentActivity activity) {
        ProxyActivityResultFragment fragment = (ProxyActivityResultFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("OnResultFragmentTag");
        if (fragment == null) {
            fragment = new ProxyActivityResultFragment();
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state. executePendingTransactions runs it at once, so the next tag lookup finds
            // this fragment instead of creating a second one.
            fragmentManager.beginTransaction()
                    .add(fragment, "OnResultFragmentTag")
                    .commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    /**
     * 注册结果回调并返回代理fragment
     * @param activity FragmentActivity
     * @param requestCode int
     * @param callback OnResultCallback
     * @return ProxyActivityResultFragment
     */
    public static ProxyActivityResultFragment requestForResult(FragmentActivity activity,
                                                               int requestCode,
                                                               OnResultCallback callback) {
        getOrCreateResultFragment(activity).setResultCallback(requestCode, callback);
        // This second lookup returns the same fragment, because the first call already attached it
        // synchronously.
        return getOrCreateResultFragment(activity);
    }

    //启动一个带resultCallBack的activity
    public static void startForResultFromFragment(Fragment fragment,
                                                 Intent intent,
                                                 int requestCode,
                                                 OnResultCallback callback) {
        // fragment.getActivity() is null while the fragment is detached, so this must be called
        // while the fragment is attached to an activity.
        startForResult(fragment.getActivity(), intent, requestCode, callback);
    }

    //启动一个带requestCode 的activity，并预设回调，
    public static void startForResult(FragmentActivity activity,
                                      Intent intent,
                                      int requestCode,
                                      OnResultCallback callback) {
        getOrCreateResultFragment(activity).startForResult(intent, requestCode, callback);
    }
}
