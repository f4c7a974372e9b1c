// The app's own additions to Volley (com.android.volley 1.2.1 is served; the app was built on a patched copy):
// this class takes the place of the served toolbox.Volley and gives the 4-argument newRequestQueue the app calls.
// scripts/android-res.sh drops the served class of the same name so this one is used.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.io.File;

public class Volley {
    private static final String DEFAULT_CACHE_DIR = "volley";

    /**
     * A queue on the given stack (a HurlStack when null) with a disk cache in the app's cache folder.
     * @param start whether to start the queue now (the app passes false and starts it itself)
     * @param maxDiskCacheBytes the cache's size; -1 for Volley's default
     */
    public static RequestQueue newRequestQueue(Context context, HttpStack stack, boolean start, int maxDiskCacheBytes) {
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), DEFAULT_CACHE_DIR);
        // A BaseHttpStack (HurlStack) goes in as it is: the older HttpStack path needs Apache HttpClient, which is not here.
        BasicNetwork network = stack == null ? new BasicNetwork(new HurlStack())
                : stack instanceof BaseHttpStack ? new BasicNetwork((BaseHttpStack) stack) : new BasicNetwork(stack);
        DiskBasedCache cache = maxDiskCacheBytes <= -1 ? new DiskBasedCache(cacheDir) : new DiskBasedCache(cacheDir, maxDiskCacheBytes);
        RequestQueue queue = new RequestQueue(cache, network);
        if (start) {
            queue.start();
        }
        return queue;
    }
}
