/*
 * Answers questions about the device and the app through the Android context in
 * ExtensionManager.context, which each call looks up again rather than caching. Screen size comes
 * from display metrics read by initialize, or from the system display before that. Design size is
 * read from GameManager instead. Version lookups turn any failure into a fixed fallback, and
 * properties share one private SharedPreferences file. Feature flags are parsed from
 * ExtensionManager.config, and runOnUiThread moves work onto Android's main thread.
 */
package com.taltavik.riextensions.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.taltavik.collision.GameManager;
import com.taltavik.riextensions.ExtensionManager;

import java.io.File;

import org.json.JSONArray;

/**
 * Device facts, the UI thread and the extension's saved properties, all through Android on the
 * context given to ExtensionManager.init.
 */
public class DeviceUtils {
    /**
     * Name of the one SharedPreferences file that getProperty and setProperty both use for every
     * key.
     */
    private static final String PREFERENCES = "riextensions";
    /**
     * Null until initialize runs, which metrics() takes as the cue to fall back to the system
     * display.
     */
    private static DisplayMetrics displayMetrics;

    /**
     * With no context set, the cast yields null and the caller's first Android call throws
     * NullPointerException; only getAppVersion and getStartupCode catch it.
     */
    private static Context context() {
        return (Context) ExtensionManager.context;
    }

    /**
     * Reads the display of the host once; until then the device size comes from the system
     * display.
     */
    public static void initialize() {
        displayMetrics = context().getResources().getDisplayMetrics();
    }

    private static DisplayMetrics metrics() {
        return displayMetrics != null ? displayMetrics : Resources.getSystem().getDisplayMetrics();
    }

    public static int getDeviceWidth() {
        return metrics().widthPixels;
    }

    public static int getDeviceHeight() {
        return metrics().heightPixels;
    }

    /**
     * The size the game lays itself out in, which promo positions are given in.
     */
    public static int getDesignWidth() {
        // Comes from GameManager, not the display, so it can differ from getDeviceWidth; nothing
        // here scales one to the other.
        return GameManager.screenWidth;
    }

    public static int getDesignHeight() {
        return GameManager.screenHeight;
    }

    public static String getAppVersion() {
        try {
            return packageInfo().versionName;
        } catch (Exception e) {
            // Covers an unset context as well as a package the manager can't find.
            return "";
        }
    }

    /**
     * The version code the app was started in, or -1 when the package can't be read.
     */
    public static int getStartupCode() {
        try {
            return packageInfo().versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    private static PackageInfo packageInfo() throws Exception {
        Context context = context();
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getProperty(String key, String defaultValue) {
        // The default comes back when the key is absent from the file.
        return preferences().getString(key, defaultValue);
    }

    public static void setProperty(String key, String value) {
        // apply() saves in the background, but a getProperty right after this already sees the new
        // value.
        preferences().edit().putString(key, value).apply();
    }

    private static SharedPreferences preferences() {
        return context().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both answer false.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * A build signed with test keys, or an su binary in one of the usual places, counts as rooted.
     */
    public static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        // Only whether each file exists is checked; none of them is run.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The flags under "featureFlags" in the extension's settings, or null when the settings hold
     * none.
     */
    public static boolean[] loadFeatureFlags() {
        if (ExtensionManager.config == null) {
            return null;
        }
        // optJSONArray gives null both when the key is missing and when it holds something other
        // than an array.
        JSONArray array = ExtensionManager.config.optJSONArray("featureFlags");
        if (array == null) {
            return null;
        }
        boolean[] flags = new boolean[array.length()];
        for (int i = 0; i < flags.length; i++) {
            // Entries that are neither a boolean nor a string of one read as false, so [true, 1]
            // gives {true, false}.
            flags[i] = array.optBoolean(i);
        }
        return flags;
    }

    /**
     * Runs the task on Android's UI thread: at once when called there, otherwise posted to it.
     */
    public static void runOnUiThread(Runnable task) {
        // On the main thread the task finishes before this returns; from any other thread it runs
        // later, in post order, and this returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
