/*
 * Finishes an activity after five minutes without a call to onActivity. Construction starts the
 * first countdown. Each onActivity cancels the pending FinishListener and schedules a new one.
 * shutdown cancels it and stops the executor, and after that the executor rejects any further
 * onActivity.
 */
package decode;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class InactivityTimer {

    private final ScheduledExecutorService executor;
    private final Activity activity;
    private ScheduledFuture<?> inactivityFuture = null;

    public InactivityTimer(Activity activity) {
        executor = Executors
                .newSingleThreadScheduledExecutor(new DaemonThreadFactory());
        this.activity = activity;
        onActivity();
    }

    public final void onActivity() {
        cancelInactivityTask();

        inactivityFuture = executor.schedule(
                new FinishListener(activity),
                INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    public final void shutdown() {
        cancelInactivityTask();
        executor.shutdown();
    }

    private void cancelInactivityTask() {
        if (inactivityFuture != null) {
            // cancel(true) also interrupts a FinishListener that has already started.
            inactivityFuture.cancel(true);
            inactivityFuture = null;
        }
    }

    /**
     * 5 * 60 = 300 seconds, counted again from each onActivity call.
     */
    private static final long INACTIVITY_DELAY_SECONDS = 5 * 60L;

    /**
     * Daemon threads keep a pending timer from holding the process alive.
     */
    private static final class DaemonThreadFactory implements ThreadFactory {
        @Override
        public final Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }
    }
}
