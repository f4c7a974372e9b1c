// Stand-in for Tinker, the hot-patch engine that Bugly's upgrade SDK (crashreport_upgrade 1.6.1, served) drives: Tinker
// is served by no registry, and patching a running app can't happen here. Bugly's own Tinker glue
// (com.tencent.bugly.beta.tinker) is replaced by these stand-ins, which install nothing and apply no patch, so
// Beta.installTinker() and Bugly.init run; scripts/android-res.sh drops the served classes of the same names.
package com.tencent.bugly.beta.tinker;

import com.tencent.tinker.entry.ApplicationLike;

public class TinkerApplicationLike extends ApplicationLike {
    /** There is no patched application here. */
    public static ApplicationLike getTinkerPatchApplicationLike() {
        return null;
    }
}
