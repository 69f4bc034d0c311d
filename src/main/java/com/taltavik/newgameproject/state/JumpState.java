/*
 * Plays a turn animation and runs a timer, 2.6 units after a long run and 1.2 otherwise. Speed is
 * eased with the player's slip speed. Without isSlidingAlt the state hands over to Run on its
 * first frame. Otherwise it switches to an idle animation once the turn ends, and returns to Run
 * or Idle when the timer fires, Run while an intro or outro flag is on.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.collision.GeometryUtils;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.SceneController;

public class JumpState extends MoveState {
    private static JumpState instance = null;

    private FrameTimer jumpTimer;
    /**
     * Set by the end of turnAnim and cleared on exit; it decides when the idle or holding
     * animation replaces the turn.
     */
    private boolean attackReady;

    public JumpState() {
        stateId = 917;
    }

    public static void clearInstance() {
        instance = null;
    }

    public static State getInstance() {
        if (instance == null)
            instance = new JumpState();
        return instance;
    }

    public static void clearInstance2() {
        instance = null;
    }

    @Override
    public float easeSpeed(float thrust) {
        // With zero thrust, velocity goes through zeroIfSmall at the slip rate; otherwise it is
        // interpolated toward the thrust at that rate.
        lerpRate = PlayerController.slipSpeed;
        if (thrust == 0) return GeometryUtils.zeroIfSmall(activeState.velocity.x, lerpRate);
        return GeometryUtils.interpolate(activeState.velocity.x, thrust, lerpRate);
    }

    @Override
    public void enter(int prevState) {
        // After a long run (ranTwoSeconds) the timer lasts 2.6 instead of 1.2. The RunState flags are
        // reset once read.
        if (RunState.ranTwoSeconds) jumpTimer = new FrameTimer(2.6f);
        else jumpTimer = new FrameTimer(1.2f);
        activeState.animator.configure(AnimationIds.turnAnim, false, 1);
        jumpTimer.start();
        RunState.resetFlags();
    }

    @Override
    public State next() {
        State next = super.next();
        if (next == null)
            next = chooseNextState();
        return next;
    }

    @Override
    public void onEvent(int event) {
        if (event == AnimationIds.turnAnim) attackReady = true;
    }

    @Override
    public void exit() {
        attackReady = false;
    }

    public State chooseNextState() {
        // Without isSlidingAlt, Run is returned before any timer tick or animation change.
        if (!PlayerController.isSlidingAlt)
            return RunState.getInstance();
        else {
            if (SceneController.showOutro || SceneController.showIntro)
                activeState.animator.configure(AnimationIds.getMoveAnim(), false, -1);
            if (attackReady && activePlayer != null)
                activeState.animator.configure(AnimationIds.idleHoldingAnim, false, -1);
            else if (attackReady) activeState.playIdleAnim();
            if (jumpTimer.tick() && (SceneController.showOutro || SceneController.showIntro))
                return RunState.getInstance();
            else if (jumpTimer.tick()) return IdleState.getInstance();
        }
        return null;
    }
}
