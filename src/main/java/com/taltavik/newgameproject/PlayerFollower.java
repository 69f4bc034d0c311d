/*
 * Defines a collectible actor that plays an idle Spine animation at its spawn point and is removed
 * when its 12-second idle timer runs out, unless it is caught first. Once 10 seconds have elapsed
 * it blinks, toggling visibility on a short timer inside a longer one; render skips drawing while
 * hidden. It is caught when an actor of type 100 touches it while it is not following, or when
 * following brings it within 10 units of GamePlayView.player. Being caught plays the collected
 * animation once and pins the follower to the player's position on every update.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;

public class PlayerFollower extends Actor {
    public boolean following;
    private boolean caught;
    private boolean blinking;
    private FrameTimer blinkOn;
    private FrameTimer blinkOff;
    private boolean hidden2;
    /**
     * Lifetime timer started in resetBlink; when it ticks true the follower is removed, and
     * blinking begins at 10 elapsed seconds.
     */
    private FrameTimer idleTimer = new FrameTimer(12.0f);

    public PlayerFollower(float x, float y) {
        this.typeId = 102;
        this.position = new Vector3(x, y);
        this.animator = new SkeletonEntity(this, new SpineActor(this, Constants.followerAtlas, Constants.followerSkeletonData));
        this.animator.configure(AnimationIds.followerIdle, false, -1);
        this.behaviour = new BoxCollider(this);
        this.resetBlink();
        this.velocity = new Vector3(0.0f, 0.1f);
        this.layer = this;
    }

    private void resetBlink() {
        this.blinking = false;
        // A blink cycle lasts blinkOn's 2 seconds, with visibility flipped each time the
        // 0.15-second blinkOff reports a tick.
        this.blinkOn = new FrameTimer(2.0f);
        this.blinkOff = new FrameTimer(0.15f);
        this.idleTimer.start();
    }

    private void startBlink() {
        // The guard stops the timers restarting on every update; after a cycle ends, the next
        // update past 10 seconds starts another, so blinking repeats until removal.
        if (!this.blinking) {
            this.blinking = true;
            this.blinkOn.start();
            this.blinkOff.start();
        }
    }

    private void updateBlink() {
        if (this.blinkOff.tick()) {
            this.hidden2 = !this.hidden2;
        }
        if (this.blinkOn.tick()) {
            this.blinking = false;
            this.blinkOff.stop();
            this.blinkOn.stop();
            // Ending visible means a finished cycle never leaves the follower hidden.
            this.hidden2 = false;
        }
    }

    public void startFollowing() {
        // Runs once, because caught stays true, so repeated contacts do not replay the collected
        // animation; it also cancels any blink in progress and unhides.
        if (!this.caught) {
            this.hidden2 = false;
            this.blinkOff.stop();
            this.blinkOn.stop();
            this.caught = true;
            this.animator.configure(AnimationIds.followerCollected, false, 1);
        }
    }

    @Override
    public void update() {
        // Once caught, the idle timer is no longer ticked, so the follower cannot time out.
        if (this.caught) {
            this.position.x = GamePlayView.player.position.x;
            this.position.y = GamePlayView.player.position.y;
        } else {
            if (this.idleTimer.tick()) {
                this.markedForRemoval = true;
            }
            if (this.idleTimer.getElapsedSeconds() >= 10.0f) {
                this.startBlink();
            }
            if (this.blinking) {
                this.updateBlink();
            }
        }
        if (this.following) {
            // Interpolates 10 percent of the way toward the player on each axis every update.
            this.position.x = GeometryUtils.interpolate(this.position.x, GamePlayView.player.position.x, 0.1f);
            this.position.y = GeometryUtils.interpolate(this.position.y, GamePlayView.player.position.y, 0.1f);
            // A squared distance under 100 means closer than 10 units; offsets of 6 and 7 give 85
            // and trigger the catch.
            if (GeometryUtils.squaredDistanceBetween(this.position, GamePlayView.player.position) < 100.0f) {
                this.startFollowing();
            }
        }
        // The scale is applied to the root bone before the animation advances, so this frame uses
        // it.
        this.animator.spineActor.skeleton.getRootBone().setScale(this.speedScale);
        this.animator.update();
        this.behaviour.update();
    }

    @Override
    public void onSignal(int activatorId) {
        this.markedForRemoval = true;
    }

    @Override
    public void onSignalValue(int activatorId, float signalValue, String activatorName) {
        // Every value signal schedules command 5, whatever its arguments.
        GamePlayView.scheduleCommand(5);
    }

    @Override
    public void render(PolygonSpriteBatch batch, Vector3 cameraOffset) {
        // While hidden, neither the skeleton nor the collider is drawn, but debug edges still are.
        if (!this.hidden2) {
            SpineActor.drawWithOffset(batch, this.animator.spineActor.skeleton, cameraOffset);
            this.behaviour.draw(batch, cameraOffset);
        }
        this.renderDebugEdges(batch, cameraOffset);
    }

    @Override
    public boolean canInteract(Actor actor) {
        if (!this.following && actor.typeId == 100) {
            this.startFollowing();
        }
        // Always false; contact is used only as a trigger.
        return false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
