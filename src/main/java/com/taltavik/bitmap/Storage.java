/*
 * Reads and writes string settings through two libGDX Preferences files named after the platform,
 * one shared and one with a "_local" suffix; init must run before read or write.
 */
package com.taltavik.bitmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.ThreadUtil;

import java.util.HashSet;

public class Storage {


    public static Preferences gamePrefs;
    public static Preferences localPrefs;
    public static HashSet<String> localKeys;

    public static String read(String key, String defaultValue) {

        // The local value wins; if it is absent the game value is used, and if that is absent too,
        // defaultValue.
        String gamePref = gamePrefs.getString(key, defaultValue);
        String localPref = localPrefs.getString(key, gamePref);
        DebugManager.logLevel("STORAGE READ: key: " + key + ", value retrieved: " + localPref, (short) 64);
        return localPref;

    }


    public static void init() {
        localKeys = new HashSet<String>();
        // Spaces in the platform name become underscores in both preference file names.
        String systemId = GameApp.instance.platform.getName().replace(" ", "_");
        gamePrefs = Gdx.app.getPreferences("com.taltavik." + systemId);
        localPrefs = Gdx.app.getPreferences("com.taltavik." + systemId + "_local");
        StorageHolder.setPreferences(gamePrefs);
    }


    public static void write(String key, String value) {
        if (PlatformUtils.isAndroid() && !ThreadUtil.isPremium && !ThreadUtil.isVideoPlaying) {
        }

        DebugManager.logLevel("STORAGE SAVE: key: " + key + ", value: " + value, (short) 64);

        // Only keys listed in localKeys go to the local file; each write is flushed at once.
        if (localKeys.contains(key)) {
            localPrefs.putString(key, value);
            localPrefs.flush();
        } else {
            gamePrefs.putString(key, value);
            gamePrefs.flush();
        }
    }


}
