// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
// A sent file stays where the sender had it: its uuid is that path, its url a file: url, and a download copies it.
package com.tencent.imsdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class IMFiles {
    private IMFiles() {
    }

    static String url(String path) {
        return path == null || path.isEmpty() ? "" : new File(path).toURI().toString();
    }

    static void copy(String from, String to, TIMCallBack cb) {
        TIMManager.post(() -> {
            File src = from == null ? null : new File(from);
            if (src == null || !src.isFile()) {
                cb.onError(6004, "file not found");
                return;
            }
            File dst = new File(to);
            if (dst.getParentFile() != null) {
                dst.getParentFile().mkdirs();
            }
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                cb.onError(6004, e.toString());
                return;
            }
            cb.onSuccess();
        });
    }
}
