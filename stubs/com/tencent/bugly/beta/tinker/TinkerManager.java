// Stand-in for Tinker, the hot-patch engine that Bugly's upgrade SDK (crashreport_upgrade 1.6.1, served) drives: Tinker
// is served by no registry, and patching a running app can't happen here. Bugly's own Tinker glue
// (com.tencent.bugly.beta.tinker) is replaced by these stand-ins, which install nothing and apply no patch, so
// Beta.installTinker() and Bugly.init run; scripts/android-res.sh drops the served classes of the same names.
// The members Bugly calls: a patch is never installed (isTinkerManagerInstalled is false); a downloaded patch
// is reported back to the listener as failed to apply.
package com.tencent.bugly.beta.tinker;

import android.content.Context;

import com.tencent.tinker.lib.service.PatchResult;

import java.io.File;

public class TinkerManager {
    public interface TinkerListener {
        void onDownloadSuccess(String msg);

        void onDownloadFailure(String msg);

        void onPatchStart();

        void onApplySuccess(String msg);

        void onApplyFailure(String msg);

        void onPatchRollback();
    }

    public interface TinkerPatchResultListener {
        void onPatchResult(PatchResult result);
    }

    private static final TinkerManager instance = new TinkerManager();
    private TinkerListener listener;

    public static TinkerManager getInstance() {
        return instance;
    }

    public static void installTinker(Object applicationLike) {
    }

    public static void installTinker(Object applicationLike, Object loadReporter, Object patchReporter,
                                     Object patchListener, TinkerPatchResultListener resultListener, Object upgradePatch) {
    }

    public static void setPatchRestartOnScreenOff(boolean restart) {
    }

    public static boolean isTinkerManagerInstalled() {
        return false;
    }

    public static void loadArmLibrary(Context context, String libName) {
        System.loadLibrary(libName);
    }

    public static boolean loadLibraryFromTinker(Context context, String relativePath, String libName) {
        return false;
    }

    public File getPatchDirectory(Context context) {
        return new File(context.getFilesDir(), "tinker");
    }

    public void setTinkerListener(TinkerListener listener) {
        this.listener = listener;
    }

    public static String getTinkerId() {
        return null;
    }

    public static String getNewTinkerId() {
        return null;
    }

    public void applyPatch(Context context, String patchFile) {
        applyPatch(patchFile, true);
    }

    public void applyPatch(String patchFile, boolean isUpgrade) {
        if (listener != null) {
            listener.onApplyFailure("hot patches can't be applied here");
        }
    }

    public void cleanPatch(boolean killProcess) {
    }

    public void onDownloadSuccess(String patchFile, boolean isUpgrade) {
        if (listener != null) {
            listener.onDownloadSuccess(patchFile);
        }
        applyPatch(patchFile, isUpgrade);
    }

    public void onDownloadFailure(String msg) {
        if (listener != null) {
            listener.onDownloadFailure(msg);
        }
    }

    public void onPatchRollback(boolean killProcess) {
        if (listener != null) {
            listener.onPatchRollback();
        }
    }
}
