/*
 * Saves one object with Java serialization to "<key>.dat" in the application's cache directory,
 * reads it back, or deletes it. All three methods build the same path, so the same key must be
 * used throughout. Errors are logged rather than thrown.
 */
package com.elviro.annetconsultation.utils;

import com.elviro.annetconsultation.CCPApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheDataUtil {

    public static void saveCacheData(Object object, String cacheStr) {
        // Overwrites any earlier file with the same key; if the object is not Serializable,
        // writeObject throws and the error is only logged.
        File cacheFile = new File(CCPApplication.getInstance().getCacheDir(), cacheStr + ".dat");
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(cacheFile))) {
            oos.writeObject(object);
            oos.close();
            LogUtil.info(object.getClass().getSimpleName() + "序列化成功----" + cacheStr);
        } catch (Exception ex) {
            LogUtil.info(ex);
        }
    }

    public static Object getCacheData(String cacheStr) {
        File cacheFile = new File(CCPApplication.getInstance().getCacheDir(), cacheStr + ".dat");
        Object o = null;
        try (FileInputStream fis = new FileInputStream(cacheFile); ObjectInputStream ois = new ObjectInputStream(fis)) {
            // Yields null when the file is missing or unreadable or its class cannot be loaded, so
            // callers must null-check before casting.
            o = ois.readObject();
        } catch (Exception ex) {
            LogUtil.info(ex);
        }
        return o;
    }

    /**
     * 删除缓存文件
     * @param cacheStr 要删除的缓存dat名称
     */
    public static void deleteCacheData(String cacheStr) {
        File cacheFile = new File(CCPApplication.getInstance().getCacheDir(), cacheStr + ".dat");
        // A missing file is ignored; only an existing one logs success or failure.
        if (cacheFile.exists()) {
            boolean flag = cacheFile.delete();
            if (flag) {
                LogUtil.info(cacheStr + "----" + "删除成功");
            } else {
                LogUtil.info(cacheStr + "----" + "删除失败");
            }
        }
    }
}
