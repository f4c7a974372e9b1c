package app.auth.callback;

/**
 * Marks the tasks that SignetCossApiActivity runs on a worker thread and that answer through its
 * handler.
 */
public interface TaskCallback {
}
