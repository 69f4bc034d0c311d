/*
 * Makes sure ExtensionManager.config holds a JSON object before other code reads it, then logs the
 * settings as they stand.
 */
package com.taltavik.riextensions.utilities;

import com.taltavik.riextensions.ExtensionManager;

import org.json.JSONObject;

/**
 * Starts the extension's settings (ExtensionManager.config). Stand-in for the ad server that
 * would send them, which is not to be had here: the settings start empty.
 */
public class Bootstrap {
    public static void initialize() {
        // A config that is already set is kept, so a second call does not wipe it.
        if (ExtensionManager.config == null) {
            ExtensionManager.config = new JSONObject();
        }
        Log2.log("Settings " + ExtensionManager.config);
    }
}
