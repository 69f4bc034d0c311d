/*
 * Installs, at most once per process, a default uncaught-exception handler that logs the crash and
 * sends a "Crash" analytics event with the thread name and error text. It then passes the same
 * thread and error to whichever handler was set before.
 */
package com.taltavik.riextensions.modules.optional;

import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.utilities.EventParams;
import com.taltavik.riextensions.utilities.Log2;

/**
 * The optional crash report: an uncaught exception is logged and recorded as an analytics event
 * before it goes on to the handler that was there before.
 */
public class OptionalModule {
    private static boolean installed = false;

    public static synchronized void initialize() {
        // The flag stops a second call from wrapping the handler again, which would report every
        // crash twice.
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                // Any failure while reporting is swallowed so the earlier handler still runs; when
                // there was none, nothing more is done.
                try {
                    Log2.log("Crash in " + thread.getName() + ": " + error);
                    EventParams params = new EventParams();
                    params.put("thread", thread.getName());
                    params.put("error", String.valueOf(error));
                    Analytics.logEvent("Crash", params, false);
                } catch (Throwable ignored) {
                }
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }
}
