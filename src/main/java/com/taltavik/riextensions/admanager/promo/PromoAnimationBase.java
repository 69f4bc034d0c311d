/*
 * Holds promo state in static fields shared across the game: the promo index, its config, and the
 * animation event actions keyed by event name. promoIndex starts at -1 and config at null until
 * they are set from outside. onPromoClicked records the current index as a "PromoClicked"
 * analytics event.
 */
package com.taltavik.riextensions.admanager.promo;

import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.utilities.EventParams;
import com.taltavik.riextensions.utilities.Log2;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * Base of the game's promo animation: the promo the ad server hands out (its settings and the
 * actions of its animation events) and the listener told when it is over. Stand-in for the
 * ad server, which is not to be had here: no promo is handed out, so promoIndex stays -1 and
 * config null.
 */
public abstract class PromoAnimationBase {
    public static int promoIndex = -1;
    public static PromoConfig config;
    /**
     * Keyed by animation event name; each value is the JSON array of actions for that event.
     */
    public static HashMap<String, JSONArray> animationEvents = new HashMap<String, JSONArray>();

    /**
     * A click on a promo that shows no native ad, recorded as an analytics event.
     */
    public static void onPromoClicked() {
        Log2.log("Promo " + promoIndex + " clicked");
        EventParams params = new EventParams();
        // Concatenating with "" turns the int into its decimal text, so the default index is
        // recorded as "-1".
        params.put("promoIndex", "" + promoIndex);
        // false marks the event as untimed; before Analytics.start it is held rather than
        // recorded.
        Analytics.logEvent("PromoClicked", params, false);
    }

    /**
     * The animations, native ad bone and ad box of a promo. Sizes and offsets are in design
     * units; adDuration is the time the ad animation loops, adLoopCount the number of times it
     * plays when no duration is given.
     */
    public static class PromoConfig {
        public boolean showsNativeAd;
        public String introAnimation;
        public String idleAnimation;
        public String adAnimation;
        public String hideAnimation;
        public String adBoneName;
        public float adDuration;
        public int adLoopCount;
        public float adWidth;
        public float adHeight;
        public float adOffsetX;
        public float adOffsetY;
        public int adId;
    }

    /**
     * Told when the promo is over.
     */
    public interface PromoListener {
        void onFinished();
    }
}
