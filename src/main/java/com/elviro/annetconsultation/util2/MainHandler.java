/*
 * Provides one process-wide Handler bound to the main looper, so runnables and messages posted
 * through it run on the UI thread; getHandler returns the same instance.
 */
package com.elviro.annetconsultation.util2;

import android.os.Handler;
import android.os.Looper;

/**
 * description： Handler帮助类，Handler放在主线程中(UI线程)
 */
public class MainHandler extends Handler {

    private static volatile MainHandler instance;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Double-checked locking: the lock lets only one handler be created, and volatile publishes it
     * fully built to other threads.
     */
    public static MainHandler getInstance() {
        if (instance == null) {
            synchronized (MainHandler.class) {
                if (instance == null) {
                    instance = new MainHandler();
                }
            }
        }
        return instance;
    }

    public static MainHandler getHandler() {
        return getInstance();
    }
}
