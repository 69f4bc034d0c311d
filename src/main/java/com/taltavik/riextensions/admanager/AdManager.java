/*
 * Tracks each placement in a state map: no entry, CACHING after cache, READY once fill runs on the
 * UI thread and the placement is allowed, and removed when shown or not allowed. Placements cached
 * before start wait in CACHING, and start dispatches fill for each of them. All map access holds
 * the class lock, and listener calls are made after that lock is released. Disabling ads leaves
 * only labels beginning with "video" able to fill or read as ready.
 */
package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.DeviceUtils;
import com.taltavik.riextensions.utilities.Log2;

import java.util.HashMap;

/**
 * The game's ad placements ("start", "middle", "end", the rewarded "video1" and "video2", native
 * "nativeAd1" ...). Stand-in for the ad network, which is not to be had here: a placement asked to
 * cache is filled on the UI thread, a shown placement is used up, and each change is reported to
 * the listener. Requests made before start are filled when the network starts. While ads are
 * disabled only the rewarded video placements fill.
 */
public class AdManager {
    private static final int CACHING = 1;
    private static final int READY = 2;

    /**
     * Maps a label to CACHING or READY; a label with no entry is in neither state, and only then
     * can cache add it again.
     */
    private static HashMap<String, Integer> placements = new HashMap<String, Integer>();
    private static AdListener listener;
    private static boolean started = false;
    private static boolean enabled = true;
    private static boolean consent = false;

    /**
     * Drops every placement and returns to the not-started state; fill runnables already posted
     * then find no entry and return.
     */
    public static void setup() {
        placements = new HashMap<String, Integer>();
        started = false;
    }

    /**
     * The network's defaults until the game and the player's consent answer otherwise.
     */
    public static void prepare() {
        enabled = true;
        consent = false;
    }

    public static void setConsent(boolean consent) {
        AdManager.consent = consent;
    }

    /**
     * fill only posts to the UI thread, so nothing is filled inside this loop and the map does not
     * change while it is iterated; READY placements are left alone.
     */
    public static void start() {
        started = true;
        Log2.log("AdManager started, personalised ads " + consent);
        synchronized (AdManager.class) {
            for (String placement : placements.keySet()) {
                if (placements.get(placement) == CACHING) {
                    fill(placement);
                }
            }
        }
    }

    public static void setListener(AdListener listener) {
        AdManager.listener = listener;
    }

    public static void enableAds() {
        enabled = true;
    }

    public static void disableAds() {
        enabled = false;
    }

    /**
     * "video1" passes even while ads are disabled, whereas "start" passes only while enabled.
     */
    private static boolean isAllowed(String placement) {
        return enabled || placement.startsWith("video");
    }

    /**
     * An existing entry, CACHING or READY, makes this a no-op, so repeated calls never queue a
     * second fill.
     */
    public static synchronized void cache(String placement) {
        if (placements.get(placement) != null) {
            return;
        }
        placements.put(placement, CACHING);
        if (started) {
            fill(placement);
        }
    }

    private static void fill(final String placement) {
        DeviceUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean filled;
                synchronized (AdManager.class) {
                    // Between posting and running, the entry may have been removed by show or
                    // setup, or filled by an earlier run; only a placement still CACHING goes on.
                    if (placements.get(placement) == null || placements.get(placement) != CACHING) {
                        return;
                    }
                    // A placement that is not allowed is dropped rather than kept, so a later
                    // cache call can request it again once ads are enabled.
                    filled = isAllowed(placement);
                    if (filled) {
                        placements.put(placement, READY);
                    } else {
                        placements.remove(placement);
                    }
                }
                Log2.log("AdManager " + placement + (filled ? " ready" : " not filled"));
                if (listener != null) {
                    if (filled) {
                        listener.onAdDownloadEvent(placement);
                    } else {
                        listener.onAdDownloadFailed(placement);
                    }
                }
            }
        });
    }

    /**
     * Rechecks isAllowed, so a READY non-video placement reads not ready while ads are disabled,
     * yet stays READY in the map and reads ready again once ads are enabled.
     */
    public static synchronized boolean isReady(String placement) {
        return placements.get(placement) != null && placements.get(placement) == READY && isAllowed(placement);
    }

    public static synchronized boolean isCaching(String placement) {
        return placements.get(placement) != null && placements.get(placement) == CACHING;
    }

    /**
     * Shows a ready placement, which uses it up; the listener then hears that it is gone.
     */
    public static void show(String placement) {
        // The check and the removal share one lock, so two callers cannot both use up the same
        // placement; afterwards the label is free for cache again.
        synchronized (AdManager.class) {
            if (!isReady(placement)) {
                return;
            }
            placements.remove(placement);
        }
        Log2.log("AdManager showing " + placement);
        if (listener != null) {
            listener.onAdDownloadFailed(placement);
        }
    }

    /**
     * A game event the network may place ads on; it goes to the log.
     */
    public static void sendEvent(String event) {
        Log2.log("AdManager event " + event);
    }
}
