package com.elviro.annetconsultation;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 文件的 Uri，交给相机等其他应用读写：Android 7 起经应用的 FileProvider（清单中的 ".zhihuMatisseFileProvider"），
 * 之前为 file: Uri。
 */
public class FileProviderUtil {

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".zhihuMatisseFileProvider", file);
        }
        return Uri.fromFile(file);
    }
}
