// Stand-in for androidx.core's ContextCompat, which the served PDF viewer (com.github.mhiew:android-pdf-viewer,
// DefaultScrollHandle) calls: the androidx.core AAR can't join the support-library resources here (aapt finds
// its attributes defined twice), so only the one member the viewer calls is given, on the platform API.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
