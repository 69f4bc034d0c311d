/*
 * Defines an on-screen countdown watch built from two Spine skeletons at a fixed position: a watch
 * skeleton and a dance skeleton whose mainBone drives the watch's mainBone. The constructor sets
 * the watch's time scale from the dance animation's length and the given duration. start2 and stop
 * turn updates on and off. While running, each update subtracts one 60 Hz frame in milliseconds
 * from remainingTime and starts the dance once it drops under 9000. It then copies the dance
 * bone's scale, rotation and position onto the watch bone. Drawing happens only in renderOverlay,
 * when visible and the current screen id is not 401.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;

public class WatchAnimator extends Actor {
    /**
     * A zero offset makes renderOverlay draw both skeletons at their own coordinates, unaffected
     * by the camera.
     */
    Vector3 drawOffset = new Vector3(0.0f, 0.0f, 0.0f);

    private boolean visible;
    private SkeletonEntity watchSkeleton;
    public float speedA;
    public Bone handBone;
    public Bone hourBone;
    /**
     * Milliseconds left, starting at the duration and reduced by 16.666 on each running update,
     * with no lower bound.
     */
    public float remainingTime;
    private boolean running;
    private boolean dancing;

    public WatchAnimator(int duration) {
        this.typeId = 356;
        this.position = new Vector3(750.0f, 100.0f);
        Constants.loadWatchAssets(false);
        this.watchSkeleton = new SkeletonEntity(this, new SpineActor(this, Constants.watchAtlas, Constants.watchSkeletonData));
        this.watchSkeleton.configure(PlatformUtils.hashAndStore("watch"), true, -1);
        this.animator = new SkeletonEntity(this, new SpineActor(this, Constants.watchDanceAtlas, Constants.watchDanceSkeletonData));
        this.animator.configure(PlatformUtils.hashAndStore("watchDance"), true, -1);
        animator.update();
        this.speedA = duration;
        this.remainingTime = speedA;
        this.running = false;
        this.dancing = false;
        // Example: a 2-second dance animation and a duration of 60000 give 2 * 1000 / 60000, about
        // 0.0333, which is doubled to about 0.0667 for the watch.
        float timeScale = this.animator.spineActor.animationState.getTracks().get(0).getAnimationEnd() * 1000.0f / this.speedA;
        this.watchSkeleton.spineActor.setTimeScale(timeScale * 2.0f);
        // Both skeletons need a bone named mainBone; findBone returns null otherwise, and update
        // would then fail on the null bone.
        this.handBone = this.watchSkeleton.spineActor.skeleton.findBone("mainBone");
        this.hourBone = this.animator.spineActor.skeleton.findBone("mainBone");
    }

    private void advanceDance() {
        this.animator.update();
    }

    public void start2() {
        this.running = true;
    }

    public float getRemainingTime() {
        return this.remainingTime;
    }

    public void stop() {
        this.running = false;
    }

    @Override
    public void update() {
        if (this.running) {
            // 16.666 is one frame at 60 frames per second in milliseconds; 9016 falls to about
            // 8999.3 and starts the dance.
            this.remainingTime = (float) (this.remainingTime - 16.666);
            if (this.remainingTime < 9000.0f) {
                // Nothing in this class clears dancing, so once under 9000 the dance keeps
                // advancing for the rest of the run.
                this.dancing = true;
            }
            this.watchSkeleton.update();
            if (this.dancing) {
                this.advanceDance();
            }
            // keep the watch bone in step with the dance skeleton's bone
            this.handBone.setScale(this.hourBone.getScaleX(), this.hourBone.getScaleY());
            this.handBone.setRotation(this.hourBone.getRotation());
            // The y coordinate is negated when the world position is copied onto the watch bone.
            this.handBone.setPosition(this.hourBone.getWorldX(), -this.hourBone.getWorldY() - 0.0f);
        }
    }

    @Override
    public void onSignal(int activatorId) {
    }

    @Override
    public void onSignalValue(int activatorId, float signalValue, String activatorName) {
    }

    @Override
    public void onMessage(int messageType, GameObject sender) {
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        if (!this.visible) {
            return;
        }
        // Nothing is drawn while the screen with id 401 is current.
        if (GamePlayView.currentScreen != null && GamePlayView.currentScreen.screenId == 401) {
            return;
        }
        // The dance skeleton is drawn first, so the watch skeleton appears on top.
        SpineActor.drawWithOffset(batch, this.animator.spineActor.skeleton, this.drawOffset);
        SpineActor.drawWithOffset(batch, this.watchSkeleton.spineActor.skeleton, this.drawOffset);
    }

    @Override
    public void render(PolygonSpriteBatch batch, Vector3 cameraOffset) {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean collidesWith(Bounds bounds) {
        // Reports a collision with any bounds.
        return true;
    }

    @Override
    public boolean canInteract(Actor actor) {
        return false;
    }

    @Override
    public void deallocate() {
    }
}
