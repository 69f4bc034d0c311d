/*
 * Keeps a static Preferences reference, which Storage.init sets to its game preferences.
 */
package com.taltavik.bitmap;

import com.badlogic.gdx.Preferences;

public class StorageHolder {

    private static Preferences preferences;

    public static void setPreferences(Preferences preferences) {
        StorageHolder.preferences = preferences;
    }
}
