/*
 * Callers register a callback under a request code, as an ActivityResultHelper or a
 * ProxyActivityResultManager callback, and start the screen from this fragment. onActivityResult
 * looks up that code in both maps and fires each callback it finds, once. The fragment is retained
 * across configuration changes, so the maps last until the result comes back.
 */
package com.elviro.annetconsultation.tools.result;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

/**
 * A fragment without a view, added to an activity to start screens for a result and hand each
 * result to the callback registered under its request code (both callback kinds are kept).
 */
public class ProxyActivityResultFragment extends Fragment {

    /**
     * There is one map per callback type, keyed by request code. A code can hold one callback of
     * each type, and a new registration under the same code replaces the old one.
     */
    private final SparseArray<ActivityResultHelper.OnResultCallback> helperCallbacks = new SparseArray<>();
    private final SparseArray<ProxyActivityResultManager.OnResultCallback> managerCallbacks = new SparseArray<>();

    public ProxyActivityResultFragment() {
        // Retained so the registered callbacks are not lost when the host activity is recreated
        // before the result arrives.
        setRetainInstance(true);
    }

    public void setResultCallback(int requestCode, ActivityResultHelper.OnResultCallback callback) {
        helperCallbacks.put(requestCode, callback);
    }

    public void startForResult(Intent intent, int requestCode, ActivityResultHelper.OnResultCallback callback) {
        setResultCallback(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    public void listenerResult(int requestCode, ProxyActivityResultManager.OnResultCallback callback) {
        managerCallbacks.put(requestCode, callback);
    }

    public void startActivityForResult(Intent intent, int requestCode, ProxyActivityResultManager.OnResultCallback callback) {
        listenerResult(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultHelper.OnResultCallback helperCallback = helperCallbacks.get(requestCode);
        if (helperCallback != null) {
            // Each callback is removed before it runs, so it fires only once, and a later result
            // for the same code finds nothing.
            helperCallbacks.remove(requestCode);
            helperCallback.onResult(requestCode, resultCode, data);
        }
        ProxyActivityResultManager.OnResultCallback managerCallback = managerCallbacks.get(requestCode);
        if (managerCallback != null) {
            managerCallbacks.remove(requestCode);
            // The manager callback gets resultCode before requestCode, the reverse of the helper
            // callback's argument order.
            managerCallback.onActivityResult(resultCode, requestCode, data);
        }
    }
}
