// Stand-in for Bugly (com.tencent.bugly:crashreport_upgrade, served, but its init reports to Bugly's servers,
// which can't be reached from here, and its hot patches need Tinker, which no registry serves): crash reports,
// upgrades and hot patches are outside services, so a plain stand-in: nothing is reported, downloaded or patched.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    public static void init(Context context, String appId, boolean isDebug) {
    }
}
