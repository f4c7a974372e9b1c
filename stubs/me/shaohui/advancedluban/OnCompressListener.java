// Stand-in for AdvancedLuban (me.shaohui.advancedluban 1.3.x; jcenter-only, served by no registry).
package me.shaohui.advancedluban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
