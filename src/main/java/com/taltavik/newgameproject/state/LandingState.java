/*
 * Plays the landing animation once, then loops the fall animation. It ignores input and keeps the
 * horizontal speed as it was, since resetSpeed and computeSpeed do nothing. After the MoveState
 * step it moves to Shoot on solid ground, to Idle when stunned, or to Fall when an intro or outro
 * flag is on, and otherwise stays. FallState skips its own entry setup when it comes from this
 * state.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.collision.GeometryUtils;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.SceneController;

public class LandingState extends MoveState {
    private static LandingState instance = null;

    public LandingState() {
        stateId = 919;
    }

    public static void resetStatic() {
        instance = null;
    }

    public static LandingState getInstance() {
        if (instance == null)
            instance = new LandingState();

        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    @Override
    public float easeSpeed(float thrust) {
        // Velocity is moved toward the thrust with moveTowards at the current lerpRate, where the
        // other move states use interpolate or zeroIfSmall.
        return GeometryUtils.moveTowards(activeState.velocity.x, thrust, lerpRate);
    }

    @Override
    protected void handleInput() {

    }

    @Override
    public void enter(int prevState) {
        activeState.animator.configure(AnimationIds.landingAnim, false, 1);
    }

    @Override
    public State next() {
        State next = super.next();
        return next == null ? chooseNextState() : next;
    }

    @Override
    public void onEvent(int event) {
        // Once the one-shot landing animation ends, the fall animation loops until chooseNextState
        // leaves.
        if (event == AnimationIds.landingAnim) activeState.animator.configure(AnimationIds.fallAnim, false, -1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void resetSpeed() {
    }

    public State chooseNextState() {
        // Solid ground is checked first, so a stunned player who lands still goes to Shoot.
        return activeState.isSolid ? ShootState.getInstance() :
                PlayerController.isStunned ? IdleState.getInstance() :
                        !SceneController.showIntro && !SceneController.showOutro ? null : FallState.getInstance();
    }

    @Override
    public void computeSpeed() {

    }

}
