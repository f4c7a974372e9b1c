/*
 * Passes object caching straight to CacheDataUtil under a shorter set of names. put and save
 * store, the four readers all do the same lookup, and remove and clearCache delete. No state is
 * kept here.
 */
package com.elviro.annetconsultation.util2;

import com.elviro.annetconsultation.utils.CacheDataUtil;

/**
 * 对象缓存（应用缓存目录下的 "名称.dat"），新版调用处的名称，读写都交给 {@link CacheDataUtil}。
 * 对象须可序列化；读不到时为 null。
 */
public class CacheUtil {

    public static void put(Object object, String name) {
        CacheDataUtil.saveCacheData(object, name);
    }

    public static void save(Object object, String name) {
        put(object, name);
    }

    /**
     * The caller must cast the result to the type that was stored.
     */
    public static Object get(String name) {
        return CacheDataUtil.getCacheData(name);
    }

    public static Object getObject(String name) {
        return get(name);
    }

    public static Object read(String name) {
        return get(name);
    }

    public static Object readObject(String name) {
        return get(name);
    }

    public static void remove(String name) {
        CacheDataUtil.deleteCacheData(name);
    }

    public static void clearCache(String name) {
        remove(name);
    }
}
