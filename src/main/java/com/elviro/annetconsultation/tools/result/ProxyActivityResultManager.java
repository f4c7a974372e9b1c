/*
 * Routes activity results through one headless fragment attached to the host activity, so callers
 * receive a callback instead of overriding onActivityResult. Each public overload turns its
 * argument into a FragmentActivity. getOnResultFragment then finds or adds the shared fragment,
 * and the call is forwarded to it, either to start an activity or only to register a callback.
 */
package com.elviro.annetconsultation.tools.result;

import android.app.Fragment;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class ProxyActivityResultManager {

    /**
     * The result code comes before the request code here, the reverse of the platform's
     * onActivityResult.
     */
    public static interface OnResultCallback {
        void onActivityResult(int resultCode, int requestCode, Intent data);
    }

    /**
     * This fixed tag lets later calls find and reuse the proxy fragment this class added, instead
     * of adding another.
     */
    private static final String TAG = "OnResultFragmentTag";


    /**
     * commitAllowingStateLoss avoids an exception if the activity has already saved its state.
     * executePendingTransactions attaches the fragment at once, so it can start activities and a
     * later lookup by tag finds it.
     */
    private static ProxyActivityResultFragment getOnResultFragment(FragmentActivity activity) {
        ProxyActivityResultFragment proxyActivityResultFragment = (ProxyActivityResultFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (proxyActivityResultFragment == null) {
            proxyActivityResultFragment = new ProxyActivityResultFragment();
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .add(proxyActivityResultFragment, TAG)
                    .commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return proxyActivityResultFragment;

    }

    /**
     * startActivityResult for fragment, can be used in Fragment,
     */
    public static void startActivityForResult(Fragment fragment, Intent intent, int requestCode, OnResultCallback onResultCallback) {
        // The platform fragment's activity is cast, so its host must be a FragmentActivity.
        startActivityForResult((FragmentActivity) (fragment.getActivity()), intent, requestCode, onResultCallback);
    }

    /**
     * startActivityResult for fragment, can be used in Fragment,
     */
    public static void startActivityForResult(android.support.v4.app.Fragment fragment, Intent intent, int requestCode, OnResultCallback onResultCallback) {
        startActivityForResult((fragment.getActivity()), intent, requestCode, onResultCallback);
    }

    /**
     * startActivityResult for activity, can be used in Activity;
     */
    public static void startActivityForResult(FragmentActivity activity, Intent intent, int requestCode, OnResultCallback onResultCallback) {
        getOnResultFragment(activity).startActivityForResult(intent, requestCode, onResultCallback);
    }

    /**
     * listen the result for fragment, can be used in Fragment
     */
    public static void listenerResult(Fragment fragment, int requestCode, OnResultCallback onResultCallback) {
        listenerResult((FragmentActivity) (fragment.getActivity()), requestCode, onResultCallback);
    }

    /**
     * listen the result for fragment, can be used in Fragment
     */
    public static void listenerResult(android.support.v4.app.Fragment fragment, int requestCode, OnResultCallback onResultCallback) {
        listenerResult((fragment.getActivity()), requestCode, onResultCallback);
    }

    /**
     * listen the result for activity, can be used in Activity
     */
    public static ProxyActivityResultFragment listenerResult(FragmentActivity activity, int requestCode, OnResultCallback onResultCallback) {
        // This only registers the callback and starts nothing; the second lookup finds the
        // fragment just added.
        getOnResultFragment(activity).listenerResult(requestCode, onResultCallback);
        return getOnResultFragment(activity);
    }


}
