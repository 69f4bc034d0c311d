/*
 * Sends each message to the Android debug log under the fixed tag RIExtensions.
 */
package com.taltavik.riextensions.utilities;

import android.util.Log;

/**
 * The extension's log, written to the device log.
 */
public class Log2 {
    private static final String TAG = "RIExtensions";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
