/*
 * Base for states in which the player rides another actor along a path. enter calls startRide,
 * which freezes player control and adopts the target's path; applyMovement moves only after a
 * subclass sets the shared pending flag, and a hit pauses movement until the slideHit animation
 * event. handleInput and computeSpeed are empty, so the player cannot steer while riding.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.collision.Actor;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.RotatingCannon;
import com.taltavik.newgameproject.SoundManager;

public abstract class PlatformState extends MoveState {
    /**
     * target and pending are static, so every platform state and DismountState.setTarget share
     * them; exit and reset clear both.
     */
    protected static Actor target;
    public static boolean pending;
    /**
     * Assigned only for a RotatingCannon target, so other rides keep whatever value was last set,
     * 10 at first.
     */
    public float range = 10.0f;
    private boolean damaged;

    private void startRide() {

        PlayerController.isFrozen = true;
        if (target instanceof RotatingCannon) {
            range = (((RotatingCannon) target).getFireVelocity());
        }
        // With a path the player adopts it and restores position before sliding; without one only
        // the animation is set and activeState.path is left as it was. Both branches clear
        // pending.
        if (target.path != null) {
            ((State) this).activeState.path = target.path;
            ((State) this).activeState.restorePosition();
            ((State) this).activeState.animator.configure(AnimationIds.slide, true, -1);
            pending = false;
            return;
        }
        ((State) this).activeState.animator.configure(AnimationIds.slide, true, -1);
        pending = false;
    }

    @Override
    public void onTransitionFrom(State prev) {
        // A pending launch command is scheduled again with LaunchState's saved tilt and boost
        // unless the previous state's id is 922, and the launched flag is then cleared.
        if (LaunchState.launched && prev.stateId != 922) {
            GamePlayView.scheduleCommandWithState(LaunchState.savedTilt, LaunchState.savedBoost);
            LaunchState.launched = false;
        }
    }

    @Override
    protected void handleInput() {

    }
    @Override
    public void computeSpeed() {

    }
    public static void reset() {
        target = null;
        pending = false;
    }

    @Override
    public void enter(int firstEntryType) {

        startRide();
    }

    @Override
    public void onEvent(int eventType) {

        // The end of the hit animation clears damaged and returns to the slide, letting
        // moveWithTarget run again.
        if (eventType == AnimationIds.slideHit) {
            damaged = false;
            ((State) this).activeState.animator.configure(AnimationIds.slide, false, -1);
        }
    }

    public void onHit(Actor hitSource) {

        damaged = true;
        ((State) this).activeState.animator.configure(AnimationIds.slideHit, false, 1);
        ((State) this).activeState.health = ((State) this).activeState.health - hitSource.zIndex;
        // Health drops by the hit source's zIndex: health 3 and zIndex 1 leave 2 and play the hurt
        // sound, while zIndex 3 leaves 0 and no sound plays.
        if (((State) this).activeState.health > 0) {
            SoundManager.playSound(AnimationIds.hurtSound.intValue());
        }
    }

    @Override
    public void exit() {
        SoundManager.stopSound(AnimationIds.slideSound.intValue());
        PlayerController.isFrozen = false;
        damaged = false;
        pending = false;
        ((State) this).activeState.path = null;
        target = null;
        ((State) this).activeState.animator.spineActor.setAlpha(1.0f);
    }

    /**
     * Does nothing while damaged, so the rider holds position between onHit and the slideHit
     * event.
     */
    public void moveWithTarget() {
        // Each step takes a direction from the path into velocity and scales it by range on
        // both axes. Facing follows the sign of the horizontal part.
        if (!damaged) {
            ((State) this).activeState.velocity = ((State) this).activeState.path.update(((State) this).activeState.position, ((State) this).activeState.velocity, range, 2);
            ((State) this).activeState.position.x += ((State) this).activeState.velocity.x * range;
            ((State) this).activeState.position.y += ((State) this).activeState.velocity.y * range;
            PlayerController.facingDirection = GeometryUtils.signOf(((State) this).activeState.velocity.x);
        }

    }

    @Override
    protected void applyMovement() {

        if (pending) {
            moveWithTarget();
        }
    }

}
