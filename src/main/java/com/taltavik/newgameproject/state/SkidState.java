/*
 * A singleton state with id 925, entered from PlayerStateManager.handleTarget when isBlocked2 is
 * set. enter zeroes velocity, resets the jump count and plays ANIM_JUMP. When startDone is set, it
 * also sets velocity.y to -7, and each tick repeats that while no turn is pending. On ticks where
 * MoveState.next returns null, next adjusts moveScaleX and moveScaleY, chooses an animation, and
 * leaves for FallState once isBlocked2 clears. handleInput requests a turn when facing against the
 * intro or outro direction, and onMessage performs the flip while the turn animation is current.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.collision.GeometryUtils;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.SceneController;

public class SkidState extends MoveState
{
    private static SkidState instance = null;
    /**
     * Set by handleInput and cleared on enter, on a completed flip and on exit.
     */
    private boolean turnRequested;

    public SkidState() {
        stateId = 925;
    }

    public static void clearInstance() {
        instance = null;
    }

    public static SkidState getInstance() {
        if (instance == null) {
            instance = new SkidState();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void enter(int n) {
        activeState.velocity.x = 0.0f;
        activeState.velocity.y = 0.0f;
        activeState.resetJumpCount();
        this.turnRequested = false;
        if (SceneController.startDone) {
            activeState.animator.configure(AnimationIds.ANIM_JUMP, false, 1);
            activeState.velocity.y = -7.0f;
        } else {
            activeState.animator.configure(AnimationIds.ANIM_JUMP, false, 1);
        }
    }

    @Override
    public void onMessage(int n, float f, String s) {
        // The flip happens on any message while ANIM_TURN is current. Both facing fields are
        // inverted together so they stay consistent.
        if (activeState.animator.currentAnimation == AnimationIds.ANIM_TURN) {
            PlayerController.facingRight = !PlayerController.facingRight;
            PlayerController.facingDirection = -PlayerController.facingDirection;
            this.turnRequested = false;
        }
    }

    @Override
    public State next() {
        State nextState = super.next();
        if (nextState == null) {
            // While velocity.y is positive, moveScaleX goes through interpolate with 0.05 and 0.2;
            // otherwise it is fixed at 0.5. FallState2.enter restores both scales to 1 when coming
            // from 925.
            if (activeState.velocity.y > 0.0f) {
                PlayerController.moveScaleX = GeometryUtils.interpolate(PlayerController.moveScaleX, 0.05f, 0.2f);
            } else {
                PlayerController.moveScaleX = 0.5f;
            }
            PlayerController.moveScaleY = GeometryUtils.interpolate(PlayerController.moveScaleY, 0.1f, 0.1f);
            if (this.turnRequested) {
                activeState.animator.configure(AnimationIds.ANIM_TURN, false, 1);
            } else if (SceneController.startDone) {
                activeState.animator.configure(AnimationIds.ANIM_JUMP, false, 1);
                activeState.velocity.y = -7.0f;
            } else if ((activeState.velocity.x != 0.0f || activeState.animator.currentAnimation == AnimationIds.ANIM_JUMP) && activeState.animator.currentAnimation != AnimationIds.ANIM_JUMP) {
                activeState.animator.configure(AnimationIds.getMoveAnimation(), false, -1);
            }
            nextState = this.nextState();
        }
        return nextState;
    }

    @Override
    public void onEvent(int n) {
    }

    @Override
    public void exit() {
        this.turnRequested = false;
    }

    public State nextState() {
        State nextState = null;
        if (!PlayerController.isBlocked2) {
            // The jump count is set to 1 before leaving so FallState starts from a single-jump
            // count.
            activeState.jumpCount = 1;
            nextState = FallState.getInstance();
        }
        return nextState;
    }

    @Override
    protected void handleInput() {
        // Example: during the outro while facing right, or during the intro while facing left, a
        // turn is requested and MoveState's input handling is skipped for that call.
        if (SceneController.showOutro && PlayerController.facingRight || SceneController.showIntro && !PlayerController.facingRight) {
            this.turnRequested = true;
        } else {
            super.handleInput();
        }
    }
}
