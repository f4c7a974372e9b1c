package com.elviro.annetconsultation.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures stored on the phone (the PACS thumbnails) off the main thread and hands them back
 * on it; the last ones loaded are kept in memory (an eighth of the app's memory).
 */
public class NativeImageLoader {

    public interface NativeImageCallBack {
        void onImageLoader(Bitmap bitmap, String path);
    }

    private static final NativeImageLoader instance = new NativeImageLoader();

    private final LruCache<String, Bitmap> cache;
    private final ExecutorService pool = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private NativeImageLoader() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static NativeImageLoader getInstance() {
        return instance;
    }

    /** 缓存中有时直接回调；否则在后台解码，解码失败时不回调 */
    public void loadNativeImage(final String path, final NativeImageCallBack callBack) {
        Bitmap cached = cache.get(path);
        if (cached != null) {
            callBack.onImageLoader(cached, path);
            return;
        }
        pool.execute(() -> {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return;
            }
            cache.put(path, bitmap);
            mainHandler.post(() -> callBack.onImageLoader(bitmap, path));
        });
    }
}
