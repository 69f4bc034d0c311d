/*
 * Runs a promotional Spine animation that can pin a native ad view to a skeleton bone. handleClick
 * hit-tests the skeleton and calls updateAnimation, which plays an intro or calls
 * startPromoAnimation. That method plays the ad animation, finds the bone and shows the first
 * native ad at the bone on the UI thread. onSignal chains the intro into the ad, then the ad into
 * an idle or pending animation. onSignalValue runs JSON actions keyed by animation event name. All
 * state is static and shared.
 */
package com.taltavik.collision;

import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.ActorListener;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.NativeAd;
import com.taltavik.riextensions.admanager.promo.PromoAnimationBase;
import com.taltavik.riextensions.admanager.promo.PromoSettings;
import com.taltavik.riextensions.notifications.Notifications;
import com.taltavik.riextensions.utilities.DeviceUtils;
import com.taltavik.riextensions.utilities.Log2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoAnimation extends PromoAnimationBase implements ActorListener, PromoAnimationBase.PromoListener
{
    private static Bone bone;
    private static SkeletonCollider hitTester;
    private static FrameTimer timer;
    private static String pendingAnimation;
    private static boolean adPending;
    /**
     * Only the first entry of tracks is shown or hidden in this class.
     */
    public static ArrayList<NativeAd> tracks;
    private static boolean active;
    public static SpineActor animState;
    private static float scaleX;
    private static float scaleY;
    private static boolean boneReady;
    private static boolean boneLost;
    
    /**
     * Chooses the click's effect by comparing the current animation id with hashed names. During
     * pendingAnimation it plays the intro once, moving the skeleton to the click when the root
     * bone's world x is not 0, or starts the ad directly if there is no intro. During the ad
     * animation, when hide and idle animations are both set, it loops idle and hides the ad.
     * Otherwise a click on an attachment named with "boundingbox2" sets boneLost and hides the ad.
     */
    private static void updateAnimation(final float x, final float y) {
        if (PromoAnimation.pendingAnimation != null && PromoAnimation.animState.animationId == PlatformUtils.hashAndStore(PromoAnimation.pendingAnimation)) {
            if (PromoAnimation.config.introAnimation != null) {
                PromoAnimation.animState.playAnimationByName(PromoAnimation.config.introAnimation, 1);
                if (PromoAnimation.animState.skeleton.getRootBone().getWorldX() != 0.0f) {
                    PromoAnimation.animState.skeleton.setPosition(x, y);
                }
            }
            else {
                startPromoAnimation();
            }
        }
        else if (PromoAnimation.animState.animationId == PlatformUtils.hashAndStore(PromoAnimation.config.adAnimation)) {
            if (PromoAnimation.config.hideAnimation != null && PromoAnimation.config.idleAnimation != null) {
                PromoAnimation.animState.playAnimationByNameLooped(PromoAnimation.config.idleAnimation, true);
                PromoAnimation.tracks.get(0).hide();
                PromoAnimation.adPending = false;
            }
            else if (PromoAnimation.hitTester != null && PromoAnimation.hitTester.attachmentNameAt(x, y).contains("boundingbox2")) {
                PromoAnimation.boneLost = true;
                PromoAnimation.tracks.get(0).hide();
            }
        }
    }
    
    public static void logPromo(final String message) {
        Log2.log("PromoAnimationClient >>> " + message);
    }
    
    /**
     * org.json's getString throws a checked JSONException when the key is missing; rethrow passes
     * it on unchanged without a throws clause.
     */
    public static void playAnimationFromJson(final JSONObject action) {
        try {
            final String animation = action.getString("animation");
            PromoAnimation.animState.playAnimationByNameLooped(animation, true);
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }
    
    public static boolean isActive() {
        return PromoAnimation.active;
    }
    
    /**
     * True only when the promo is active or enabled, has a promo index and config, and the point
     * hits the skeleton. A native-ad promo also needs its bone ready; a plain promo needs nothing
     * more. Each true path breaks out of the labelled block before handled is cleared.
     */
    public static boolean handleClick(final int x, final int y) {
        boolean handled = true;
        check: {
            if ((isActive() || PromoSettings.enabled) && PromoAnimation.promoIndex != -1 && PromoAnimation.config != null) {
                if (PromoAnimation.hitTester != null && PromoAnimation.hitTester.containsPoint(x, y)) {
                    if (PromoAnimation.config.showsNativeAd && PromoAnimation.bone != null && PromoAnimation.boneReady) {
                        ThreadUtil.playClickSound();
                        updateAnimation((float)x, (float)y);
                        break check;
                    }
                    if (!PromoAnimation.config.showsNativeAd) {
                        logPromo("Promo anim clicked");
                        PromoAnimation.onPromoClicked();
                        break check;
                    }
                }
            }
            handled = false;
        }
        return handled;
    }
    
    /**
     * adDuration takes precedence over adLoopCount; with both 0, no animation starts and bone
     * keeps its earlier value.
     */
    private static void startPromoAnimation() {
        if (PromoAnimation.config.adDuration != 0) {
            PromoAnimation.animState.playAnimationByNameLooped(PromoAnimation.config.adAnimation, false);
            PromoAnimation.bone = PromoAnimation.animState.skeleton.findBone(PromoAnimation.config.adBoneName);
            PromoAnimation.timer = new FrameTimer(PromoAnimation.config.adDuration);
            PromoAnimation.timer.start();
        }
        else if (PromoAnimation.config.adLoopCount != 0) {
            PromoAnimation.animState.playAnimationByName(PromoAnimation.config.adAnimation, PromoAnimation.config.adLoopCount);
            PromoAnimation.bone = PromoAnimation.animState.skeleton.findBone(PromoAnimation.config.adBoneName);
        }
        // Shows the ad at adWidth by adHeight and at the bone's world position plus offset, all
        // multiplied by the device/design ratios. If the ad, bone or config is missing, it clears
        // adPending and boneReady and sets boneLost.
        DeviceUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PromoAnimation.tracks != null && PromoAnimation.tracks.size() > 0 && PromoAnimation.tracks.get(0) != null && PromoAnimation.bone != null && PromoAnimationBase.config != null) {
                    PromoAnimation.tracks.get(0).show(PromoAnimationBase.config.adHeight * PromoAnimation.scaleY, PromoAnimationBase.config.adWidth * PromoAnimation.scaleX, (PromoAnimation.bone.getWorldX() + PromoAnimationBase.config.adOffsetX) * PromoAnimation.scaleX, (PromoAnimation.bone.getWorldY() + PromoAnimationBase.config.adOffsetY) * PromoAnimation.scaleY);
                    PromoAnimation.adPending = true;
                }
                else {
                    PromoAnimation.adPending = false;
                    PromoAnimation.boneReady = false;
                    PromoAnimation.boneLost = true;
                }
            }
        });
        // Set before the runnable runs, so adPending reads true until the UI thread may clear it.
        PromoAnimation.adPending = true;
        AdManager.cache("nativeAd" + PromoAnimation.config.adId);
    }
    
    @Override
    public void onSignal(final int trackIndex) {
        if (PromoAnimation.animState.animationId == PlatformUtils.hashAndStore(PromoAnimation.config.adAnimation) && PromoAnimation.config.adLoopCount != 0) {
            if (PromoAnimation.pendingAnimation != null) {
                PromoAnimation.animState.playAnimationByNameLooped(PromoAnimation.pendingAnimation, true);
            }
            else {
                PromoAnimation.animState.playAnimationByNameLooped(PromoAnimation.config.idleAnimation, true);
            }
            PromoAnimation.tracks.get(0).hide();
            PromoAnimation.adPending = false;
        }
        if (PromoAnimation.config.introAnimation != null && PromoAnimation.animState.animationId == PlatformUtils.hashAndStore(PromoAnimation.config.introAnimation)) {
            startPromoAnimation();
        }
    }
    
    @Override
    public void onSignalValue(final int trackIndex, final float time, final String eventName) {
        logPromo("Animation Event : " + eventName);
        try {
            final JSONArray actions = PromoAnimation.animationEvents.get(eventName);
            for (int i = 0; i < actions.length(); ++i) {
                final JSONObject action = actions.getJSONObject(i);
                final String type = action.getString("type");
                if (type.equals("change_animation")) {
                    playAnimationFromJson(action);
                }
                else if (!type.equals("sound") || ThreadUtil.soundEnabled) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Notifications.perform(action, false);
                        }
                    }).start();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public void onFinished() {
    }
    
    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable leaves unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }
    
    static {
        PromoAnimation.adPending = false;
        // A 1920-wide device with a 960 design width gives 2; the float cast makes the division
        // floating point.
        PromoAnimation.scaleX = (float)DeviceUtils.getDeviceWidth() / DeviceUtils.getDesignWidth();
        PromoAnimation.scaleY = (float)DeviceUtils.getDeviceHeight() / DeviceUtils.getDesignHeight();
        PromoAnimation.boneReady = false;
        PromoAnimation.boneLost = false;
    }
}
