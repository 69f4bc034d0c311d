/*
 * Handles walking. Entry from SlideState (905) after a long run plays a turn animation with a
 * short timer; other entries play the walk animation. Either way the RunState run flags are
 * cleared. Animation messages during the walk and the end of a turn flip the facing direction. The
 * first animation event sets moving, after which the state goes to Brake, Idle, Slide or Run. A
 * stunned player's row and column offsets drift toward hitbox-based targets each frame.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.collision.GeometryUtils;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.SceneController;

public class WalkState extends MoveState {
    private static WalkState instance = null;

    /**
     * This is always 1 before use, so the timer lengths are 0.5 and 0.3 as written.
     */
    private float walkSpeed;
    private FrameTimer walkTimer;
    /**
     * Set by the first animation event; until then chooseNextState returns null, and exit clears
     * it.
     */
    private boolean moving;

    public WalkState() {
        stateId = 918;
    }

    public static void resetStatic() {
        instance = null;
    }

    public static WalkState getInstance() {
        if (instance == null)
            instance = new WalkState();

        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    private void startWalkTimer() {
        walkSpeed = 1f;
        if (RunState.ranFourSeconds || PlayerController.isSlidingAlt) {
            com.taltavik.debug.DebugManager.logDevice("playerWalkingForVeryLongTime");
            walkTimer = new FrameTimer(0.5f * walkSpeed);
        } else if (RunState.ranTwoSeconds) {
            com.taltavik.debug.DebugManager.logDevice("playerWalkingForLongTime 2");
            walkTimer = new FrameTimer(0.3f * walkSpeed);
        } else {
            com.taltavik.debug.DebugManager.logDevice("playerWalking");
            walkTimer = new FrameTimer(0.3f * walkSpeed);
        }
        walkTimer.start();
    }

    /**
     * The run flags are cleared on every entry, after enter has read them.
     */
    private void resetFlags() {
        RunState.ranTwoSeconds = false;
        RunState.ranHalfSecond = false;
        RunState.ranFourSeconds = false;
    }

    private void lerpOffsets() {
        if (PlayerController.isStunned) {
            // The int cast truncates toward zero, so any fractional progress from interpolate is
            // lost each frame.
            activeState.rowIndex = (int) GeometryUtils.interpolate(activeState.rowIndex, -activeState.hitboxHeight, 0.1f);
            activeState.colIndex = (int) GeometryUtils.interpolate(activeState.colIndex, activeState.hitboxWidth, 0.1f);
        }
    }

    @Override
    public float easeSpeed(float thrust) {
        lerpRate = 0.05f;
        if (thrust == 0) {
            return GeometryUtils.zeroIfSmall(activeState.velocity.x, lerpRate);
        } else {
            return GeometryUtils.interpolate(activeState.velocity.x, thrust, lerpRate);
        }
    }

    @Override
    public void enter(int prevState) {
        // isChingzilla always takes the plain walk animation, even after a long run.
        if (!PlayerController.isChingzilla && prevState == 905 && (RunState.ranTwoSeconds || RunState.ranFourSeconds || PlayerController.isSlidingAlt)) {
            com.taltavik.debug.DebugManager.logDevice("Enter...Eneter");
            activeState.animator.configure(AnimationIds.turnAnim, true, 1);
            startWalkTimer();
        } else activeState.animator.configure(AnimationIds.walkAnim, true, 1);
        resetFlags();

    }

    @Override
    public void onMessage(int event, float eventFrame, String event_str) {
        if (activeState.animator.currentAnimation == AnimationIds.walkAnim) {
            // During the walk animation, every message flips facing, whatever its event id.
            PlayerController.facingRight = !PlayerController.facingRight;
            PlayerController.facingDirection = -PlayerController.facingDirection;
        }
    }

    @Override
    public State next() {
        State next = super.next();
        if (next == null) {
            lerpOffsets();
            next = chooseNextState();
        }

        return next;
    }

    @Override
    public void onEvent(int event) {
        moving = true;

        // Every event sets moving, but only the end of turnAnim also flips facing.
        if (event == AnimationIds.turnAnim) {
            PlayerController.facingRight = !PlayerController.facingRight;
            PlayerController.facingDirection = -PlayerController.facingDirection;
        }
    }

    @Override
    public void exit() {
        moving = false;

        if (walkTimer != null)
            walkTimer.stop();
    }

    public State chooseNextState() {
        // With moving set, the order is Brake (slipping and not isChingzilla), then Idle (zero
        // velocity), then Slide (isSlidingAlt), and otherwise Run.
        return moving ? PlayerController.isSlipping && !PlayerController.isChingzilla ? BrakeState.getInstance() :
                activeState.velocity.x == 0 ? IdleState.getInstance() :
                        PlayerController.isSlidingAlt ? SlideState.getInstance() :
                                RunState.getInstance() :
                null;
    }

    @Override
    public void resetSpeed() {
        // The target speed is 1 only while the turn animation plays; at every other time it is 0.
        if (activeState.animator.currentAnimation != AnimationIds.turnAnim) targetSpeed = 0;
        else targetSpeed = 1;
    }

    @Override
    protected void handleInput() {
        if ((SceneController.showOutro && PlayerController.facingRight) || (SceneController.showIntro && !PlayerController.facingRight)) {
            // Facing right during an outro, or left during an intro, bypasses normal input
            // handling.
            easeSpeed(0.05f);
        } else {
            super.handleInput();
        }
    }
}
