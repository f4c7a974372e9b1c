/*
 * Lazily built singleton wrapping one ThreadPoolExecutor for background work, created on the first
 * getInstance call with the application instance as its context. The context is held weakly and
 * used only to show a Toast on the main thread when a task is rejected. Rejected tasks are not
 * run.
 */
package com.elviro.annetconsultation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 本地线程池
 */
public class ThreadPoolManager {
    private final WeakReference<Context> contextRef;
    private static final int coreCount = Runtime.getRuntime().availableProcessors();
    /**
     * Core size is the processor count minus one, clamped to 2 to 4, and the maximum is twice the
     * count; 8 processors give 4 core and 16 maximum threads, and 4 processors give 3 and 8.
     */
    private static final int corePoolSize = Math.max(2, Math.min(coreCount - 1, 4));
    private static final int maxPoolSize = coreCount * 2;
    private static final long keepAliveTime = 120L;
    /**
     * Capacity 16. Once core threads are busy, new tasks wait here. Extra threads up to the
     * maximum start only when the queue is full, and past that point tasks are rejected.
     */
    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(16);
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "LocalThread #" + threadCounter.getAndIncrement());
        }
    };
    /**
     * Static but assigned by the constructor, so it is null until getInstance has run once.
     */
    private static ExecutorService executor;
    /**
     * volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile ThreadPoolManager instance;

    private ThreadPoolManager(Context context) {
        this.contextRef = new WeakReference<>(context);

        initExecutor();
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager(CCPApplication.getInstance());
                }
            }
        }
        return instance;
    }

    private void initExecutor() {
        ThreadPoolExecutor localExecutor = new ThreadPoolExecutor(corePoolSize,
                maxPoolSize, keepAliveTime,
                TimeUnit.SECONDS, taskQueue,
                threadFactory,
                new RejectedTaskHandler());
        // Core threads also stop after 120 idle seconds, so an idle pool shrinks to no threads.
        localExecutor.allowCoreThreadTimeOut(true);
        executor = localExecutor;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * 任务拒绝处理程序
     */
    private class RejectedTaskHandler implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // Rejection runs on the submitting thread, which may have no looper, so the Toast is
            // posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(contextRef.get(), "当前执行的任务过多，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
