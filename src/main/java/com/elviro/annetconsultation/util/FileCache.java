/*
 * Keeps a size-bounded on-disk cache under the app cache directory through one instance created
 * when the class loads. Callers register entries with addFile, which records a use order and a
 * per-key access count. When asked, addFile also adds the file's length to a running total and
 * posts a trim to a Handler. The trim keeps the total within a capacity tied to free external
 * storage: it first deletes files whose folder key is not tracked, then evicts keys chosen by age
 * and count, and finally writes the counts to an index file. Size updates lock the instance, while
 * the count map serves as the lock during pruning and eviction.
 */
package com.elviro.annetconsultation.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.elviro.annetconsultation.util2.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileCache implements Serializable {
    /**
     * Its Handler is built at class load too, so it binds to the Looper of the loading thread,
     * which must have one.
     */
    private final static FileCache instance = new FileCache();
    /**
     * Key to number of recorded uses; isUnused treats a key as the path part between the user
     * folder and a file's own folder.
     */
    private final Map<String, Integer> accessCounts;
    /**
     * Keys ordered oldest use first; touchEntry moves a reused key to the end.
     */
    private final List<String> accessOrder;
    private final String cacheDir;
    private Double totalSize;
    private String userDir;
    private Message pendingMessage;
    private final Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            // Code 500 rebuilds the total from disk before a full trim; code 501 trims while
            // protecting the key just added.
            switch (msg.what) {
                case 500:
                    totalSize = 0.0;
                    measureCache();
                    trimCache("");
                    break;
                case 501:
                    String url = (String) msg.obj;
                    trimCache(url);
                    break;
            }
        }
    };
    private FileCache() {
        accessCounts = new HashMap<>();
        accessOrder = new ArrayList<>();
        cacheDir = AppPaths.getCacheDir() + File.separator;
        totalSize = 0.0;
        userDir = "";
        // Leaves both tables empty and the total at zero; nothing is read back from the index file
        // here.
        reset();
    }
    private final void addSize(long x) {
        synchronized (this) {
            totalSize = totalSize + x;
        }
    }
    private final void sendCacheMessage(int code, String url) {
        FileCache cache = instance;
        // Trims run on the Handler's thread rather than the caller's; pendingMessage only keeps
        // the last message sent.
        cache.pendingMessage = Message.obtain();
        cache.pendingMessage.what = code;
        cache.pendingMessage.obj = url;
        cache.handler.sendMessage(cache.pendingMessage);
    }
    private final void subtractSize(long size) {
        synchronized (this) {
            totalSize = totalSize - size;
            // Clamped at zero, so deleting files that were never counted cannot drive the total
            // negative.
            if (totalSize < 0.0) totalSize = 0.0;
        }
    }
    private double getAvailableStorage() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Free bytes on external storage, as the available block count times the block size.
        return (double) availableBlocks * blockSize;
    }
    /**
     * Adds the length of every file under source; empty subdirectories found on the way (level
     * above 0) are deleted, but never the starting directory.
     */
    private void measureSize(File source, int level) {
        if (source.isFile()) {
            addSize(source.length());
        } else if (source.isDirectory()) {
            File[] fs = source.listFiles();
            if ((fs == null || fs.length == 0) && level != 0) {
                source.delete();
            } else {
                for (int i = 0; i < fs.length; ++i) {
                    measureSize(fs[i], level + 1);
                }
            }
        }
    }
    private void measureCache() {
        measureSize(new File(cacheDir), 0);
    }
    private final Double getTotalSize() {
        Double size = 0.0;
        synchronized (this) {
            size = totalSize;
        }
        return size;
    }
    /**
     * Takes the path part between the user folder and the file's last separator, and reports the
     * file unused when that part is not a key. With cacheDir /c/ and userDir u, /c/u/p7/a.jpg
     * gives p7 and /c/u/p7/x/a.jpg gives p7/x; a file directly in /c/u/ has no such part and is
     * kept.
     */
    private boolean isUnused(String url) {
        String cacheHeader = cacheDir + userDir + File.separator;
        int beginIndex = url.indexOf(cacheHeader) + cacheHeader.length();
        int endIndex = url.lastIndexOf(File.separator);
        boolean result = false;
        if (endIndex > beginIndex) {
            String pageIndex = url.substring(beginIndex, endIndex);
            if (accessCounts.get(pageIndex) == null) result = true;
        }
        return result;
    }
    private final void touchEntry(String url) {
        synchronized (accessOrder) {
            int pos = accessOrder.indexOf(url);
            if (pos >= 0) {
                accessOrder.remove(pos);
                accessOrder.add(url);
            } else {
                accessOrder.add(url);
            }
        }
    }
    /**
     * A new key starts at 1; an existing key rises only when accessed is true, so re-adding with
     * accessed false leaves its count alone.
     */
    private final void recordAccess(String url, boolean accessed) {
        synchronized (accessCounts) {
            Integer count = accessCounts.get(url);
            if (count == null) {
                accessCounts.put(url, 1);
            } else if (accessed) {
                accessCounts.remove(url);
                accessCounts.put(url, ++count);
            }
        }
    }
    private void reset() {
        accessCounts.clear();
        accessOrder.clear();
        totalSize = 0.0;
    }
    public static boolean addFile(String url, String dataPath, boolean measureSize, boolean accessed) {
        // Returns false and records nothing for an empty url. With measureSize, an existing file
        // at dataPath adds its length and posts a trim that protects url; a missing file adds
        // nothing and posts no trim.
        if (instance.accessCounts == null || url.isEmpty()) return false;
        instance.touchEntry(url);
        instance.recordAccess(url, accessed);
        if (measureSize) {
            File file = new File(dataPath);
            if (file.exists()) {
                instance.addSize(file.length());
                instance.sendCacheMessage(501, url);
            }
        }
        return true;
    }
    public static boolean deleteFile(String url) {
        if (instance.accessCounts == null || url.isEmpty()) return false;
        // Treats url as a file path, subtracting the file's length before deleting it; the key
        // tables are left unchanged.
        File file = new File(url);
        if (file.exists()) {
            instance.subtractSize(file.length());
            file.delete();
        }
        return true;
    }
    public static boolean clearCache() {
        FileCache cache = instance;
        // Removes the whole cache directory, root included, then empties both tables and the
        // total; it returns true even when the directory did not exist.
        File dir = new File(cache.cacheDir);
        if (dir.exists()) {
            cache.deleteRecursively(dir, 0);
            cache.reset();
        }
        return true;
    }
    /**
     * Subtracts each file's length as it deletes; a directory is removed after its contents, the
     * starting one included.
     */
    private void deleteRecursively(File source, int level) {
        if (source.isFile()) {
            long size = source.length();
            subtractSize(size);
            source.delete();
        } else if (source.isDirectory()) {
            File[] fs = source.listFiles();
            if ((fs == null || fs.length == 0) && level > 0) {
                source.delete();
            } else {
                for (int i = 0; i < fs.length; ++i) {
                    deleteRecursively(fs[i], level + 1);
                }
                source.delete();
            }
        }
    }
    /**
     * Deletes the files isUnused rejects, then any directory above level 0 left empty; trimCache
     * starts at level 1, so the user folder itself is removed if nothing remains in it.
     */
    private void removeUnusedFiles(File source, int level) {
        if (source.isFile()) {
            if (isUnused(source.getPath())) {
                subtractSize(source.length());
                source.delete();
            }
        } else if (source.isDirectory()) {
            File[] fs = source.listFiles();
            if ((fs == null || fs.length == 0) && level > 0) {
                source.delete();
            } else {
                for (int i = 0; i < fs.length; ++i) {
                    removeUnusedFiles(fs[i], level + 1);
                }
                fs = source.listFiles();
                if ((fs == null || fs.length == 0) && level > 0 ) {
                    source.delete();
                }
            }
        }
    }
    private void trimCache(String url) {
        final double USABLE_STORAGE = 1024.0 * 1024.0 * 1024.0;
        double maximium = getAvailableStorage();
        // Capacity is 1 GiB, or half the free space when less than that is free: 600 MiB free
        // gives 300 MiB.
        double capability = maximium < USABLE_STORAGE ? maximium / 2.0 : USABLE_STORAGE;
        // With a user folder set, every other top-level folder and every loose file except the
        // index file ImgCache.dat is deleted.
        if (!userDir.isEmpty()) {
            File root = new File(cacheDir);
            File[] files = root.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; ++i) {
                    if (files[i].isDirectory()) {
                        if (!files[i].getName().equals(userDir))
                            deleteRecursively(files[i], 1);
                    } else {
                        if (!files[i].getName().equals("ImgCache.dat")) {
                            long size = files[i].length();
                            subtractSize(size);
                            files[i].delete();
                        }
                    }
                }
            }
        }
        int minLevel = 5;
        // An empty url means a full pass from code 500, which always prunes stale keys and unused
        // files.
        if (url.isEmpty()) {
            removeMissingEntries();
            removeUnusedFiles(new File(cacheDir + userDir + File.separator ), 1);
        }
        double currentSize = getTotalSize();
        // Eviction goes on until the total has dropped by a third of capacity from its size at
        // this check: with 300 MiB capacity and 350 MiB in use, at least 100 MiB must go.
        if (currentSize > capability) {
            removeMissingEntries();
            removeUnusedFiles(new File(cacheDir + userDir + File.separator), 1);
            // freed space is measured against the size before this trim started
            double freeSize = currentSize - getTotalSize();
            double freeSpace = capability / 3.0;
            while (freeSize < freeSpace) {
                synchronized (accessCounts) {
                    String bestSuggestion = "";
                    // With two or more ordered keys the choice is among the three oldest, a
                    // missing count taken as 0. The oldest goes when the next two are both used
                    // more, unless it is url and more than two keys exist. Otherwise a used third
                    // key is preferred when more than three keys exist, then the second. Order
                    // [a,b,c,d] with counts 5,2,1 evicts c; url is never picked in second or third
                    // place.
                    if (accessOrder.size() > 1) {
                        String key1 = accessOrder.get(0);
                        bestSuggestion = key1;
                        String key2 = accessOrder.get(1);
                        String key3 = "";
                        if (accessOrder.size() > 2)
                            key3 = accessOrder.get(2);
                        Integer count1 = accessCounts.containsKey(key1) ? accessCounts.get(key1) : 0;
                        Integer count2 = accessCounts.containsKey(key2) ? accessCounts.get(key2) : 0;
                        Integer count3 = 0;
                        if (!key3.isEmpty())
                            count3 = accessCounts.containsKey(key3) ? accessCounts.get(key3) : 0;
                        if (Math.min(count2, count3) > count1) {
                            if (url.equals(key1) && accessOrder.size() > 2) bestSuggestion = key2;
                        } else if (count3 <= count2) {
                            if (count3 <= 0 || accessOrder.size() <= 3 || url.equals(key3)) {
                                if (count2 > 0 && accessOrder.size() > 2 && !url.equals(key2))
                                    bestSuggestion = key2;
                            } else {
                                bestSuggestion = key3;
                            }
                        } else if (accessOrder.size() > 2 && !url.equals(key2)) {
                            bestSuggestion = key2;
                        }
                    } else {
                        // With fewer than two ordered keys, any counted key used at most minLevel
                        // times, other than the oldest key or url, is evicted. If none qualifies,
                        // the limit rises by 5 and the scan repeats, ending once no other key is
                        // left.
                        String fs = accessOrder.size() > 0 ?
                                accessOrder.get(0) : url;
                        boolean availableWanted = false;
                        Iterator<Map.Entry<String, Integer>> it = accessCounts.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, Integer> item = it.next();
                            if (item.getValue() <= minLevel && !item.getKey().equals(fs)) {
                                availableWanted = true;
                                bestSuggestion = item.getKey();
                                break;
                            }
                        }
                        if (!availableWanted) {
                            if (accessCounts.size() <= (accessCounts.containsKey(fs) ? 1 : 0)) break;
                            minLevel += 5;
                        }
                    }
                    if (!bestSuggestion.isEmpty()) {
                        accessOrder.remove(bestSuggestion);
                        accessCounts.remove(bestSuggestion);
                        // The key's folder under the user folder is deleted, and the freed amount
                        // is recomputed against the same starting size.
                        String bestPath = cacheDir + userDir + File.separator + bestSuggestion + File.separator;
                        File file = new File(bestPath);
                        deleteRecursively(file, 1);
                        freeSize = currentSize - getTotalSize();
                    }
                }
            }
        }
        // The index is rewritten after every trim, whether or not anything was evicted.
        saveIndex();
    }
    /**
     * Drops keys whose folder no longer exists and deletes empty folders while keeping their keys;
     * keys are gathered first because removing them during the key-set iteration would throw
     * ConcurrentModificationException.
     */
    private void removeMissingEntries() {
        synchronized (accessCounts) {
            ArrayList<String> misses = new ArrayList<String>();
            Iterator<String> it = accessCounts.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String folder = cacheDir + userDir + File.separator + key;
                File item = new File(folder);
                if (!item.exists()) misses.add(key);
                else {
                    File[] fs = item.listFiles();
                    if (fs == null || fs.length == 0) item.delete();
                }
            }
            int counts = misses.size();
            for (int i = 0; i < counts; ++i)
                accessCounts.remove(misses.get(i));
            misses.clear();
        }
    }
    /**
     * Overwrites ImgCache.dat with key@count; pairs in HashMap order, such as p7@3;q2@1;, in the
     * platform default charset; write errors are printed and otherwise ignored.
     */
    private void saveIndex() {
        String index = "";
        synchronized (accessCounts) {
            for (Map.Entry<String, Integer> item : accessCounts.entrySet()) {
                index += item.getKey() + "@" + item.getValue() + ";";
            }
        }
        try {
            String fullPath = cacheDir + "ImgCache.dat";
            File temp = new File(fullPath);
            if (!temp.exists()) temp.createNewFile();
            FileOutputStream fos = new FileOutputStream(temp);
            try {
                byte[] bytes = index.getBytes();
                fos.write(bytes);
            } finally {
                fos.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
