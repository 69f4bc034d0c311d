/*
 * Handles a slide on a timer, 2.6 units after a long run and 1.2 otherwise, and eases speed with
 * the player's slip speed. Each frame the MoveState step runs first; then the order of checks is
 * Fall when airborne, Brake when slipping, Idle when stopped, Run when the timer fires, and Walk
 * when the input was blocked. During an intro or outro, facing the matching direction blocks
 * input.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.collision.GeometryUtils;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.SceneController;

public class SlideState extends MoveState {
    private static SlideState instance = null;

    private FrameTimer dashTimer;
    /**
     * Cleared on entry and set by handleInput when movement is blocked with no held player; it
     * leads to WalkState only if no earlier check in chooseNextState applies.
     */
    private boolean blocked;

    private SlideState() {
        stateId = 905;
    }

    public static void clearInstance() {
        instance = null;
    }

    public static State getInstance() {
        if (instance == null)
            instance = new SlideState();
        return instance;
    }

    public static void clearInstance2() {
        instance = null;
    }

    @Override
    public float easeSpeed(float thrust) {
        lerpRate = PlayerController.slipSpeed;
        if (thrust == 0) return GeometryUtils.zeroIfSmall(activeState.velocity.x, lerpRate);
        return GeometryUtils.interpolate(activeState.velocity.x, thrust, lerpRate);
    }

    @Override
    public void enter(int prevState) {
        blocked = false;
        // A held player gets the holding slide animation; otherwise the current move animation is
        // used.
        if (activePlayer != null) activeState.animator.configure(AnimationIds.slideHoldingAnim, false, -1);
        else activeState.animator.configure(AnimationIds.getMoveAnim(), false, -1);
        // After a long run (ranTwoSeconds) the slide lasts 2.6 instead of 1.2. The flags are left for
        // WalkState to read on entry from 905.
        if (RunState.ranTwoSeconds) dashTimer = new FrameTimer(2.6f);
        else dashTimer = new FrameTimer(1.2f);
        dashTimer.start();
    }

    @Override
    public State next() {
        State next = super.next();
        if (next == null) {
            onInit();
            next = chooseNextState();
        }
        return next;
    }

    @Override
    public void exit() {

    }

    public State chooseNextState() {
        // Each check runs only if the ones before it fail, so dashTimer.tick() is not reached
        // while the player is airborne, slipping or stopped.
        if (!activeState.isSolid) return FallState.getInstance();
        else if (PlayerController.isSlipping) return BrakeState.getInstance();
        else if (activeState.velocity.x == 0) return IdleState.getInstance();
        else if (dashTimer.tick()) return RunState.getInstance();
        else if (blocked) return WalkState.getInstance();
        return null;
    }

    @Override
    protected void handleInput() {
        // Facing right during an outro, or left during an intro, skips normal input. With no held
        // player it also marks the slide as blocked.
        if ((SceneController.showOutro && PlayerController.facingRight) || (SceneController.showIntro && !PlayerController.facingRight)) {
            if (activePlayer == null)
                blocked = true;
        } else {
            super.handleInput();
        }
    }
}
