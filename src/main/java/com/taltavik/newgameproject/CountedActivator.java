/*
 * A level object that, once touched by an actor of typeId 100, stops all sounds, pauses the player
 * controller, enemies and camera, and plays an intro animation. The activation then flows:
 * canInteract leads to activate2 and activateIn; onSignal(activateIn) starts the inner
 * TutorialObject and loops the idle animation; updateState sees the inner object finish and plays
 * activateOut; onSignal(activateOut) unpauses everything and starts resetTimer, whose tick clears
 * isActivated. Activations are capped by maxActivations. The count is kept in the instance, in a
 * static per-session map, or in Storage, chosen by the "activationCountType" extra.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.Actor;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.levelselect.HelpScreen;
import com.taltavik.newgameproject.state.PlayerController;

public class CountedActivator extends Actor {
    // where the activation count is kept: per level, per session or in storage
    private static final int ACTIVATION_SHARED = 2;
    /**
     * Chosen by any "activationCountType" other than "level" or "session"; the count is saved in
     * Storage under "AS_tutActiCount_" plus the animation extra.
     */
    private static final int ACTIVATION_LOCAL = 3;
    /**
     * Chosen by "level" (also the default); the count lives only in this instance's field,
     * starting at 0.
     */
    private static final int ACTIVATION_GLOBAL = 4;

    /**
     * boneBase and boneCollision are both looked up as "bone", so they are the same bone;
     * titleBone places the label and attachBone is used by clampToAttach and the debug marker.
     */
    private Bone boneBase, boneCollision, titleBone, attachBone;

    /**
     * Started when the outro ends; its tick lets the activator be triggered again.
     */
    private FrameTimer resetTimer;
    /**
     * While true, render skips the skeleton, the inner object and the label; it is false from
     * activate2 until the activateOut signal.
     */
    private boolean inactive;

    private String animationName, countKey;
    private int activationCount, maxActivations;
    /**
     * Static, so every session-type activator with the same animation key shares one count;
     * resetStatics replaces it.
     */
    private static MapWrapper<String, Integer> activationCounts;
    private int activationType;

    /**
     * Set by any activation; cleared by every constructor and by resetStatics.
     */
    public static boolean anyActivated;
    private float labelWidth, labelScale;

    private float collisionScaleX, collisionScaleY;

    private TutorialObject innerActivator;

    public CountedActivator(float x, float y, float[] scale, MapWrapper<String, String> extras) {

        // Every new activator clears anyActivated; the shared count map is only created when missing.
        anyActivated = false;
        if (activationCounts == null) activationCounts = new MapWrapper<>();

        resetTimer = new FrameTimer(5);
        inactive = true;

        position = new Vector3(x, y);
        typeId = 402;
        layer = this;
        isFlipped = true;

        // This must follow the map creation above, because session-type config reads the shared
        // map.
        readConfig(extras);

        // Constants.init runs before the shared atlas and skeleton data are read on the next line.
        Constants.init();
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.spineAtlas, Constants.spineSkeletonData));
        boneBase = animator.spineActor.skeleton.findBone("bone");
        boneCollision = animator.spineActor.skeleton.findBone("bone");
        titleBone = animator.spineActor.skeleton.findBone("title");
        attachBone = animator.spineActor.skeleton.findBone("attach");

        // The inner object is placed at the base bone's world position plus this actor's position;
        // updateInnerPosition repeats this each frame.
        float realX = boneBase.getWorldX() + position.x;
        float realY = boneBase.getWorldY() + position.y;

        this.scaleX = scale[0];
        this.scaleY = scale[1];

        innerActivator = new TutorialObject(realX, realY, scale, extras);

        behaviour = new SkeletonCollider(animator.spineActor.skeleton);
        behaviour.setLayer("interactableLayer");
        // One update before the first frame so the collider has a shape to test.
        animator.update();
        behaviour.update();
    }

    public static void resetStatics() {
        anyActivated = false;
        activationCounts = new MapWrapper<>();
    }

    private void playStartAnimation() {
        animator.configure(AnimationIds.activateIn, false, 1);
    }

    /**
     * Keeps the inner object on the base bone, 15 units further along y.
     */
    private void updateInnerPosition() {
        float realX = boneBase.getWorldX() + position.x;
        float realY = boneBase.getWorldY() + position.y;

        innerActivator.setPosition2(realX, realY + 15);
    }

    private void updateState() {
        if (SceneController.isShowing() && !SceneController.endActive) hideInner();

        // While the idle loop plays, the code waits for the inner object to finish and then plays
        // the outro. At any other time, the reset timer is ticked.
        if (animator.currentAnimation == AnimationIds.activeIdle) {
            if (innerActivator.isFinished()) {
                animator.configure(AnimationIds.activateOut, false, 1);
            }
        } else if (resetTimer.tick()) {
            // Clearing isActivated lets canInteract fire again, provided the maximum is not yet
            // reached.
            isFlipped = false;
            isActivated = false;
            resetTimer.stop();
        }
    }

    /**
     * Pulls the actor back so the attach bone does not pass the camera's bottom edge. For example,
     * an attach y of 620 with a bottom of 600 moves position.y by -20.
     */
    private void clampToAttach() {
        float attachY = attachBone.getWorldY() + position.y;

        float delta = attachY - CameraManager.getBottom();

        if (delta > 0) {
            position.y -= delta;
        }
    }

    /**
     * Stops sounds, resets scene flags, freezes the player controller, enemies and camera, and
     * resets the inner object before the intro starts. Setting inactive to false makes render show
     * the activator.
     */
    private void activate2() {
        SoundManager.stopAllSounds();
        SceneController.resetFlags();

        PlayerController.isPaused = true;
        Enemy.frozen = true;

        CameraManager.pause();
        innerActivator.resetObject();

        playStartAnimation();

        inactive = false;
        isFlipped = true;
    }

    /**
     * Level-type counts are saved nowhere and stay only in this instance.
     */
    private void saveActivationCount() {
        if (activationType == ACTIVATION_LOCAL) {
            Storage.write("AS_tutActiCount_" + countKey, activationCount + "");
        } else if (activationType == ACTIVATION_SHARED) {
            activationCounts.put(countKey, activationCount);
        }
    }

    private boolean isMaxReached() {
        // With the default maximum of 1, the first activation makes the count 1, and further
        // triggers are refused.
        return activationCount >= maxActivations;
    }

    private void drawLabel(PolygonSpriteBatch batch, Vector3 camPos) {
        // The label is centered on the title bone horizontally and by half the font's cap height
        // vertically, then drawn in the colour 253, 232, 61, 255.
        float labelX = titleBone.getWorldX() + position.x - labelWidth / 2;
        float labelY = titleBone.getWorldY() + position.y - ThreadUtil.hudFont.getCapHeight() / 2;

        ThreadUtil.hudFont.drawScaled(animationName, batch, (int) (labelX - camPos.x), (int) (labelY - camPos.y), 253, 232, 61, 255, labelScale);
    }

    public void hideInner() {
        innerActivator.finish();
    }

    /**
     * True while the inner object is set to dismiss on trigger and has not yet finished.
     */
    public boolean isActivationFinished() {
        return innerActivator.isDismissOnTrigger() && !innerActivator.isFinished();
    }

    @Override
    public void update() {
        updateInnerPosition();
        innerActivator.update();
        updateState();

        // Both scales are set again every frame before animator.update, so the new world transform
        // and collider use them.
        boneCollision.setScale(collisionScaleX, collisionScaleY);
        animator.spineActor.skeleton.getRootBone().setScale(scaleX, scaleY);

        animator.update();
        behaviour.update();
    }

    @Override
    public void onSignal(int signalType) {
        // Signals arrive from SpineActor when a counted animation ends. The intro is configured
        // with one loop, so it signals once; the idle loop uses -1 and never signals.
        if (signalType == AnimationIds.activateIn) {
            innerActivator.playAnimation();

            animator.configure(AnimationIds.activeIdle, false, -1);
        } else if (signalType == AnimationIds.activateOut) {
            CameraManager.resume();
            resetTimer.start();
            inactive = true;

            PlayerController.isPaused = false;
            Enemy.frozen = false;
        }
    }

    @Override
    public void onSignalValue(int type, float value, String extra) {

    }


    @Override
    public void render(PolygonSpriteBatch batch, Vector3 cameraPositionOffset) {
        // The skeleton, the inner object and the label are drawn only during an activation.
        if (!inactive) {
            SpineActor.drawWithOffset(batch, animator.spineActor.skeleton, cameraPositionOffset);
            innerActivator.render(batch, cameraPositionOffset);

            drawLabel(batch, cameraPositionOffset);
        }

        // The collider is drawn whether or not the activator is active.
        behaviour.draw(batch, cameraPositionOffset);

        if (DebugManager.enabled) {
            Bitmap.drawOffset(batch, attachBone.getWorldX() + position.x, attachBone.getWorldY() + position.y, cameraPositionOffset);
        }
    }

    @Override
    public boolean canInteract(Actor source) {
        boolean result = false;

        // Only a typeId 100 source, while not already activated and below the maximum, starts an
        // activation. The method returns false in every case.
        if (source.typeId == 100 && !isActivated && !isMaxReached()) {
            source.canInteract(this);
            clampToAttach();
            activate2();
            isActivated = true;
            anyActivated = true;

            // The count goes up only after a successful activation, and it is saved at once for
            // session and storage types.
            activationCount++;
            saveActivationCount();
        }

        return result;
    }

    @Override
    public void deallocate() {

    }

    public void readConfig(MapWrapper<String, String> extras) {

        String typeString = extras.getOrDefault("activationCountType", "level");
        if (typeString.equals("level")) {
            activationType = ACTIVATION_GLOBAL;
        } else if (typeString.equals("session")) {
            activationType = ACTIVATION_SHARED;
        } else {
            activationType = ACTIVATION_LOCAL;
        }
        // Defaults to 1 when the extra is absent.
        maxActivations = Integer.parseInt(extras.getOrDefault("activationMaxCount", "1"));
        if (activationType == ACTIVATION_LOCAL) {
            countKey = extras.get("animation");
            // The stored string defaults to "0"; a null result leaves the count at 0.
            String localCount = Storage.read("AS_tutActiCount_" + countKey, "0");
            if (localCount != null) {
                activationCount = Integer.parseInt(localCount);
            }
        }
        if (activationType == ACTIVATION_SHARED) {
            countKey = extras.get("animation");
            // An unseen key leaves the count at 0 for this instance.
            if (activationCounts.containsKey(countKey))
                activationCount = activationCounts.get(countKey);
        }

        animationName = HelpScreen.controlLabel(extras.get("animation"));
        // The width is measured once here, so drawLabel can center the text each frame without
        // measuring it again.
        labelWidth = ThreadUtil.hudFont.measureWidth(animationName);
        labelScale = 1.0f;
        labelWidth *= labelScale;

        // Collision bone scale defaults to 0.3 horizontally and 1 vertically.
        collisionScaleX = Float.parseFloat(extras.getOrDefault("collisionScaleX", "0.3"));
        collisionScaleY = Float.parseFloat(extras.getOrDefault("collisionScaleY", "1"));
    }

}
