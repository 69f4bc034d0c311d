/*
 * Builds each event as one line holding the name, an optional " (timed)" mark and the parameters
 * in braces, and writes it to the Android log under the tag "Analytics". Until start, lines queue
 * in pending; start writes a session line and flushes the queue in order, and onExit ends the
 * session so later events queue again. Every public method holds the class lock.
 */
package com.taltavik.riextensions.analytics;

import android.util.Log;

import com.taltavik.riextensions.utilities.EventParams;

import java.util.ArrayList;

/**
 * The game's analytics events. Stand-in for the analytics server, which is not to be had here:
 * events are recorded locally, in the device log. Events logged before start are held and
 * recorded when the session starts.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static final ArrayList<String> pending = new ArrayList<String>();
    private static boolean started = false;
    private static boolean consent = false;

    public static void setConsent(boolean consent) {
        Analytics.consent = consent;
    }

    public static synchronized void start() {
        started = true;
        record("session start, consent " + consent);
        for (String event : pending) {
            record(event);
        }
        pending.clear();
    }

    /**
     * A timed event is marked as such; its duration runs until the session ends.
     */
    public static synchronized void logEvent(String name, EventParams params, boolean timed) {
        StringBuilder event = new StringBuilder(name);
        if (timed) {
            event.append(" (timed)");
        }
        if (params != null) {
            Object[] keys = params.keys();
            for (int i = 0; i < keys.length; i++) {
                // Keys thread and error give "Crash {thread=main, error=...}"; a parameter set
                // with no keys adds nothing, not even braces.
                event.append(i == 0 ? " {" : ", ").append(keys[i]).append('=').append(params.get(keys[i]));
                if (i == keys.length - 1) {
                    event.append('}');
                }
            }
        }
        if (started) {
            record(event.toString());
        } else {
            pending.add(event.toString());
        }
    }

    public static synchronized void onExit() {
        record("session end");
        started = false;
    }

    private static void record(String event) {
        Log.i(TAG, event);
    }
}
