/*
 * Keeps the extension layer's shared state in public static fields and routes app lifecycle
 * callbacks to a list of ExtensionListener objects. init validates the id dictionary and logs it,
 * then stores context, host and the dictionary. It creates an empty listener list, bumps a
 * persisted launch counter and sets up the modules. It finishes with processLaunchIntent, which
 * pushes consent, starts ads and analytics, reports whether the device is rooted and forwards any
 * notification extra. Until init runs, listeners is null, so every notify method returns without
 * calling anyone.
 */
package com.taltavik.riextensions;

import android.app.Activity;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.CrashSaviourListener;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.modules.optional.OptionalModule;
import com.taltavik.riextensions.notifications.Notifications;
import com.taltavik.riextensions.service.Service;
import com.taltavik.riextensions.utilities.Bootstrap;
import com.taltavik.riextensions.utilities.DeviceUtils;
import com.taltavik.riextensions.utilities.EventParams;
import com.taltavik.riextensions.utilities.Log2;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class ExtensionManager {
    public static Object context = null;
    public static Object host = null;

    public static String adServerUrl = "http://adserver.example/adManager/adapi2.php";
    public static int timeoutMs = 6000;
    /**
     * Null before init; each init call replaces it with a new empty list, dropping listeners added
     * earlier.
     */
    public static ArrayList<ExtensionListener> listeners = null;
    public static EventParams idsDictionary = null;
    public static JSONObject config;
    /**
     * Set by notifyExit and cleared again by init.
     */
    public static boolean exiting = false;
    /**
     * Set true by notifyResume and false by notifyPause.
     */
    public static boolean resumed = false;
    public static CrashSaviourListener crashListener;
    public static int launchCount = 0;
    public static boolean consentGiven = false;
    /**
     * Stays -1 until init copies the value from DeviceUtils.getStartupCode().
     */
    public static int startupCode = -1;

    public static void notifyBackKey(Object resume) {
        Log2.log("ExtensionManager#onBackKey()");

        if (listeners == null || listeners.size() == 0) return;
        // One try wraps the whole loop, so if a listener throws, those after it are not called;
        // the error is printed, not rethrown.
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onBackKey(resume);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void notifyEvent(int event, int flags, Object data) {
        // The default locale is forced to English here, and also in notifyStart, notifyPause,
        // notifyResume and init, so later number and text formatting follows English rules.
        Locale.setDefault(Locale.ENGLISH);
        if (listeners == null || listeners.size() == 0) return;
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onEvent(event, flags, data);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void notifyExit(Object resume) {
        Log2.log("ExtensionManager#onExit()");
        // The flag and Analytics.onExit come before the empty-list check, so they run even when no
        // listener is registered.
        exiting = true;
        Analytics.onExit();

        if (listeners == null || listeners.size() == 0) return;
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onExit(resume);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void notifyPause(Object resume) {
        Log2.log("ExtensionManager#onPause()");
        Locale.setDefault(Locale.ENGLISH);
        resumed = false;
        if (listeners == null || listeners.size() == 0) return;
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onPause(resume);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void notifyResume(Object resume) {
        Log2.log("ExtensionManager#onResume()");
        Locale.setDefault(Locale.ENGLISH);
        resumed = true;
        if (listeners == null || listeners.size() == 0) return;
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onResume(resume);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void notifyStart() {
        Log2.log("ExtensionManager#onStart()");
        Locale.setDefault(Locale.ENGLISH);
        if (listeners == null || listeners.size() == 0) return;
        try {
            for (int i = 0; i < listeners.size(); i++) listeners.get(i).onStart();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void notifyStop() {
        Log2.log("ExtensionManager#onStop()");
        if (listeners == null || listeners.size() == 0) return;
        try {
            for (int i = 0; i < listeners.size(); i++) listeners.get(i).onStop();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The same flag goes to ads, notifications and analytics, keeping the three modules in
     * agreement.
     */
    private static void applyConsent(boolean consent) {
        AdManager.setConsent(consent);
        Notifications.setConsent(consent);
        Analytics.setConsent(consent);
        Log2.log("Consent set ");
    }

    public static void init(Object context, EventParams idsDict, Object host) {
        Locale.setDefault(Locale.ENGLISH);

        // A null dictionary is rejected before any static field changes, so a failed init leaves
        // earlier state in place.
        if (idsDict == null)
            throw new InvalidParameterException("ExtensionManager-> idsDict can not be null");

        Log2.log("IDS DICTIONARY==========================================================>");
        Object[] keys = idsDict.keys();
        for (int i = 0; i < keys.length; i++) {
            Log2.log("" + keys[i] + " ==> " + idsDict.get(keys[i]));
        }
        Log2.log("==========================================================================>");

        ExtensionManager.context = context;
        ExtensionManager.host = host;
        ExtensionManager.idsDictionary = idsDict;


        startupCode = DeviceUtils.getStartupCode();

        listeners = new ArrayList<ExtensionListener>();
        exiting = false;


        // A missing property reads as "0"; a value that does not parse falls back to 0, so the
        // count restarts at 1.
        try {
            Log2.log("LaunchCount in Extension " + DeviceUtils.getProperty("launchCount", "0"));
            launchCount = Integer.parseInt(DeviceUtils.getProperty("launchCount", "0"));
        } catch (Exception e) {
            launchCount = 0;
            Log2.log("EXCEPTION IN LAUNCH COUNT" + e.getMessage());
            e.printStackTrace();
        }

        // Incremented and written back on every init; the first launch stores 1.
        launchCount++;
        DeviceUtils.setProperty("launchCount", launchCount + "");
        try {
            // Loads the AsyncTask class early; any failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable t) {
        }

        initModules(idsDict);
        processLaunchIntent(context, idsDict);
    }

    private static void initModules(EventParams idsDict) {
        // setup and prepare are not guarded, so an exception from either escapes init before the
        // launch intent is processed. The modules below are each guarded, so an absent class is
        // printed and skipped.
        AdManager.setup();
        AdManager.prepare();

        try {
            DeviceUtils.initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Bootstrap.initialize();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

        try {
            OptionalModule.initialize();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

        try {
            Service.initialize();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

    }

    public static void processLaunchIntent(Object activity, EventParams idsDict) {
        // Both branches pass consentGiven, which is false unless set before this call.
        if (consentGiven) applyConsent(consentGiven);
        else applyConsent(consentGiven);


        try {
            AdManager.start();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        try {
            Analytics.start();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

        try {
            EventParams ep = new EventParams();
            ep.put("_RIE_isRooted", DeviceUtils.isRooted());
            // A failure building or sending this event is printed and does not stop notification
            // handling.
            Analytics.logEvent("RIE_isRooted", ep, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            String message = null;
            try {
                // The argument is cast to Activity. When the intent has no extras, the
                // NullPointerException is caught and message stays null, and null is still passed
                // on. A non-Activity argument makes the cast fail and is caught by the outer
                // handler.
                message = ((Activity) activity).getIntent().getExtras().getString("notification");
            } catch (NullPointerException e) {
                // launched without notification extras
            }
            Notifications.processNotification(message);
        } catch (Exception e) {
            Log2.log("Exception while processing notification");
            e.printStackTrace();
        }
    }
}
