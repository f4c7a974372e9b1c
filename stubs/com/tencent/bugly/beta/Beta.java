// Stand-in for Bugly (com.tencent.bugly:crashreport_upgrade, served, but its init reports to Bugly's servers,
// which can't be reached from here, and its hot patches need Tinker, which no registry serves): crash reports,
// upgrades and hot patches are outside services, so a plain stand-in: nothing is reported, downloaded or patched.
package com.tencent.bugly.beta;

import com.tencent.bugly.beta.interfaces.BetaPatchListener;

public class Beta {
    public static BetaPatchListener betaPatchListener;
    public static String strNotificationDownloading = "正在下载";

    /** No patch engine here: nothing to install. */
    public static void installTinker() {
    }
}
