package com.dalvivik.nixconnect.ui;

import com.dalvivik.nixconnect.logging.Logger;

/**
 * Logs an exception that no code caught, with the thread it ended. Needs no display, so the
 * console modes use it too.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CustomExceptionHandler";

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // This only logs. The thread still ends, and nothing is rethrown.
        Logger.getInstance().logError(TAG, "Uncaught exception in thread " + thread.getName(), ex);
    }
}
