/*
 * Builds the cache directory path from truncated hex text of two string literals.
 */
package cn.org.bjca.signet.coss.component.core.callback;

import app.pin.ui.HexUtil;

public interface CacheConfig {

    public final static String CACHE_DIR = "/" + HexUtil.toText("ACME".getBytes()).substring(0, 4) + "/" + HexUtil.toText("offlineSignCache".getBytes()).substring(0, 6);
}
