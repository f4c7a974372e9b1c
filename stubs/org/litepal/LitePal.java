// Stand-in for LitePal (org.litepal; served by no registry). The app only initializes it and has three beans
// extend LitePalSupport; it stores nothing through LitePal, so the stand-in keeps the context and no more.
package org.litepal;

import android.content.Context;

public class LitePal {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}
