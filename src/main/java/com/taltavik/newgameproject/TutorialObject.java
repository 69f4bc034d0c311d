/*
 * Defines a tutorial animation, hidden at first, configured from a string map: loop count, Spine
 * folder, animation name, and whether it dismisses automatically or waits for the player. In auto
 * mode, a signal finishes and hides it without playing. In player mode, the first signal activates
 * CannonEffects and shows the animation with a loop count of -1. After that trigger, finish plays
 * a click, deactivates CannonEffects and hides it again. The configured values are saved after
 * construction and restored by resetObject, which returns the object to an untriggered,
 * unfinished, hidden state.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugErrors;
import com.taltavik.newgameproject.overlay.CannonEffects;

public class TutorialObject extends Actor {
    private MapWrapper<String, String> params;
    private boolean hidden3 = true;
    private int loopCount;
    private int dismissMode;
    private int dismissCount;
    private boolean triggered;
    private int animationId;
    private boolean finished;
    private String folderPath;
    /**
     * Used on every update as the root bone's x and y scale, so it needs at least two entries.
     */
    private float[] position3;
    private int savedLoopCount;
    private int savedDismissMode;
    private int savedDismissCount;
    private String savedFolder;
    private int savedAnimation;

    public TutorialObject(float x, float y, float[] variant, MapWrapper<String, String> mapWrapper) {
        this.params = mapWrapper;
        this.position = new Vector3(x, y);
        this.position3 = variant;
        this.readConfig(mapWrapper);
        // Built after readConfig because the skeleton is loaded from folderPath.
        if (this.animator == null) {
            this.animator = new SkeletonEntity(this, new SpineActor(this.folderPath, "skeleton", 0.2f, this));
        }
        // The snapshot is taken after readConfig, so it includes the player-mode override of
        // loopCount.
        this.saveState();
    }

    private void saveState() {
        this.savedLoopCount = this.loopCount;
        this.savedDismissMode = this.dismissMode;
        this.savedDismissCount = this.dismissCount;
        this.savedFolder = this.folderPath;
        this.savedAnimation = this.animationId;
    }

    private void restoreState() {
        this.loopCount = this.savedLoopCount;
        this.dismissMode = this.savedDismissMode;
        this.dismissCount = this.savedDismissCount;
        this.folderPath = this.savedFolder;
        this.animationId = this.savedAnimation;
    }

    private void readConfig(MapWrapper<String, String> mapWrapper) {
        // Non-numeric loopCount or dismissCount values throw NumberFormatException during
        // construction.
        this.loopCount = Integer.parseInt(mapWrapper.getOrDefault("loopCount", "3"));
        this.dismissMode = this.parseDismissMode(mapWrapper);
        this.dismissCount = Integer.parseInt(mapWrapper.getOrDefault("dismissCount", "1"));
        this.folderPath = "Images/GameObjects/Tutorial/" + mapWrapper.getOrDefault("folder", "Scene");
        // The name is hashed to an int id; lookupHash turns it back into the name for error
        // reports.
        int animation = PlatformUtils.hashAndStore(mapWrapper.getOrDefault("animation", "doubleJump"));
        this.animationId = animation;
        // In player mode dismissCount replaces loopCount, so dismissCount 2 gives a loop count of
        // 2 whatever loopCount says.
        if (this.dismissMode == 2) {
            this.loopCount = this.dismissCount;
        }
    }

    private int parseDismissMode(MapWrapper<String, String> mapWrapper) {
        String mode = mapWrapper.getOrDefault("dismiss", "player");
        // Only the exact string auto gives mode 1; anything else, including the default player,
        // gives mode 2.
        return mode.equals("auto") ? 1 : 2;
    }

    public void playAnimation() {
        this.hidden3 = false;
        // A missing animation is reported instead of thrown, but hidden3 has already been set to
        // false by then.
        try {
            this.animator.configure(this.animationId, true, this.loopCount);
        } catch (IllegalArgumentException illegalArgumentException) {
            DebugErrors.reportError("Tutorial animation not found: " + PlatformUtils.lookupHash(this.animationId));
        }
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void finish() {
        // Only a triggered, unfinished tutorial can finish, so this runs once per trigger and does
        // nothing in auto mode, where triggered stays false.
        if (this.triggered && !this.finished) {
            ThreadUtil.playClickSound();
            CannonEffects.deactivate();
            this.finished = true;
            this.hidden3 = true;
            // Clears the shared CountedActivator flag when the tutorial ends.
            CountedActivator.anyActivated = false;
        }
    }

    public boolean isDismissOnTrigger() {
        return this.dismissMode == 2;
    }

    @Override
    public void update() {
        if (this.animator != null) {
            // The scale is reapplied on every update before the animation advances.
            this.animator.spineActor.skeleton.getRootBone().setScale(this.position3[0], this.position3[1]);
            this.animator.update();
        }
    }

    @Override
    public void onSignal(int activatorId) {
        // Auto mode finishes on the first signal without playing; player mode starts the animation
        // on the first signal and ignores later ones because triggered is then true.
        if (this.dismissMode == 1) {
            this.finished = true;
            this.hidden3 = true;
        } else if (this.dismissMode == 2 && !this.triggered) {
            this.triggered = true;
            CannonEffects.activate();
            this.loopCount = -1;
            this.playAnimation();
        }
    }

    @Override
    public void onSignalValue(int activatorId, float signalValue, String activatorName) {
    }

    @Override
    public void onMessage(int messageType, GameObject sender) {
    }

    @Override
    public void render(PolygonSpriteBatch batch, Vector3 cameraOffset) {
        if (this.animator != null && !this.hidden3) {
            SpineActor.drawWithOffset(batch, this.animator.spineActor.skeleton, cameraOffset);
        }
    }

    @Override
    public boolean canInteract(Actor actor) {
        return false;
    }

    public void setPosition2(float x, float y) {
        this.position.x = x;
        this.position.y = y;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void resetObject() {
        // restoreState then overwrites loopCount and dismissMode with the saved values, so the
        // object returns to its constructed configuration, untriggered, unfinished and hidden.
        this.loopCount = 0;
        this.triggered = false;
        this.finished = false;
        this.hidden3 = true;
        this.dismissMode = -1;
        this.restoreState();
    }
}
