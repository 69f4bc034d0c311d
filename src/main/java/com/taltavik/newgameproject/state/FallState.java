/*
 * Handles the player in the air. Entry sets the fall type and, unless it comes from LandingState
 * (919), picks an ease rate, an animation and a half-unit timer. Each frame the inherited
 * MoveState step runs first; if it picks no state, this class ticks the timer, may swap the
 * animation and routes the landing. The order of checks is skid when blocked, then power-up, shoot
 * or idle on solid ground, then idle when stunned. Static inFallMode and the timer queries are
 * shared with other code through the singleton.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.collision.GameManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.SceneController;
import com.taltavik.newgameproject.SpineEffect;

public class FallState extends MoveState {
    private static FallState instance = null;

    /**
     * Selects the slower ease rate of 0.01 instead of 0.05 on entry; exit and resetStatic clear
     * it.
     */
    public static boolean inFallMode;

    /**
     * Both speeds are scaled by GameManager.screenHeight, so they scale with the tick setting.
     */
    public static final float bigFallSpeed = 0.8f * GameManager.screenHeight;
    public static final float smallFallSpeed = 0.1f * GameManager.screenHeight;

    /**
     * Entry always sets this to BIG_FALL through getDefaultFallType, so the ground branch of
     * chooseNextState then picks ShootState.
     */
    private FallType fallType;
    private FrameTimer fallTimer;


    enum FallType {
        VERY_SMALL_FALL,
        SMALL_FALL,
        BIG_FALL
    }

    public static boolean isFallTimerActive() {
        return !getInstance().fallTimer.isRunning();
    }

    public static int getFallTimerFrames() {
        return getInstance().fallTimer.getFrame();
    }

    public static float getFallSpeedCap() {
        return 30f;
    }

    public static FallType getDefaultFallType() {
        return FallType.BIG_FALL;
    }

    private FallState() {
        stateId = 901;
        fallTimer = new FrameTimer(0.5f);
    }

    public static void resetStatic() {
        inFallMode = false;
        instance = null;
    }

    public static FallState getInstance() {
        if (instance == null)
            instance = new FallState();

        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    private void playLandAnim() {
        // Holding a player shows the holding fall animation. Otherwise the plain fall animation
        // plays, unless an attack animation is running.
        if (activePlayer != null) activeState.animator.configure(AnimationIds.fallHoldingAnim, false, -1);
        else if (!activeState.isAttackAnim()) playIdleAnim();
    }

    private void tickFallTimer() {
        // The timer is stopped as soon as it fires, so it fires at most once per entry.
        if (fallTimer.tick())
            fallTimer.stop();
    }

    private void playSpecialAnim() {
        if (PlayerController.isBlocked2) activeState.animator.configure(AnimationIds.fallAnim, false, -1);
    }

    private void playIdleAnim() {
        activeState.animator.configure(AnimationIds.fallAnim, false, -1);
    }

    @Override
    public void enter(int prevState) {
        fallType = getDefaultFallType();
        // coming from the landing state keeps the current animation and timer
        if (prevState != 919) {
            if (inFallMode) lerpRate = 0.01f;
            else lerpRate = 0.05f;
            playLandAnim();
            fallTimer.start();
        }
    }

    @Override
    public State next() {
        State next = super.next();
        if (next == null) {
            onInit();
            tickFallTimer();
            playSpecialAnim();
            next = chooseNextState();
        }
        return next;
    }

    @Override
    public void onEvent(int event) {
        // When any jump or landing animation finishes, the looping fall animation takes over.
        if (event == AnimationIds.jumpRiseAnim || event == AnimationIds.jumpPeakAnim || event == AnimationIds.jumpTurnAnim || event == AnimationIds.jumpStartAnim || event == AnimationIds.landingAnim)
            playIdleAnim();
    }

    @Override
    public void exit() {
        inFallMode = false;
        fallType = null;
    }

    public State chooseNextState() {
        State next = null;

        if (PlayerController.isBlocked2) {
            next = SkidState.getInstance();
        } else if (activeState.isSolid) {
            if (PlayerStateManager.isLocked)
                next = PowerUpState.getInstance();
            else if (SceneController.showIntro || SceneController.showOutro) {
                // The landing effect is placed at half the body height above the position: y 100
                // with height 40 puts it at y 120.
                SpineEffect.create(SpineEffect.playerLandId, activeState.position.x, activeState.position.y + activeState.behaviour.getHeight() / 2f, 1, activeState, false, 0, 1, 255, 255, 255, 255);
                next = ShootState.getInstance();
            } else {
                next = fallType == FallType.VERY_SMALL_FALL ? IdleState.getInstance() : ShootState.getInstance();
            }
        } else {
            // In the air the state stays (null), unless the player is stunned, in which case the
            // result is Idle.
            next = PlayerController.isStunned ? IdleState.getInstance() : null;
        }
		return next;
	}
}
