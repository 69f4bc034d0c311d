/*
 * Runs the player's run state as one shared instance that is created lazily. On entry it picks a
 * run animation, and on foot messages it spawns dust with step sounds. next() defers first to
 * MoveState's own transition. Only when that yields null does it refresh the animation, advance
 * the half-, two- and four-second timers into the public static flags, and call chooseNextState.
 * enter starts those timers and exit stops them, so the flags only accumulate while running.
 * findFootBones must run before foot messages arrive, since onMessage reads both bones.
 */
package com.taltavik.newgameproject.state;

import com.esotericsoftware.spine.Bone;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.SceneController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpineEffect;
import com.taltavik.newgameproject.hud.GlideHudContainer;

public class RunState extends MoveState {
    /**
     * Built on the first getInstance call; resetAll and clearInstance drop it so the next call
     * builds a fresh state.
     */
    private static RunState instance = null;
    /**
     * Set by updateTimerFlags when the matching timer fires and read by chooseNextState. Being
     * static, they outlive the instance and are cleared only by resetFlags or resetAll.
     */
    public static boolean ranHalfSecond = false;
    public static boolean ranTwoSeconds = false;
    public static boolean ranFourSeconds = false;
    /**
     * Set by handleInput during an intro or outro with no carried player. enter clears it, and
     * chooseNextState turns it into WalkState or TurnState.
     */
    private boolean pendingRun;
    /**
     * True while the ten-frame grace timer runs after a shot-time entry; it stops chooseNextState
     * from returning FallState while not solid.
     */
    private boolean wasRunning;
    private FrameTimer halfSecondTimer;
    private FrameTimer twoSecondTimer;
    private FrameTimer fourSecondTimer;
    private FrameTimer randomTimer;
    private Bone aimFootBone;  //bone35
    private Bone leftFootBone; //bone34

    private RunState() {
        stateId = 905;
        halfSecondTimer = new FrameTimer(0.5f);
        twoSecondTimer = new FrameTimer(2.0f);
        fourSecondTimer = new FrameTimer(4.0f);
        randomTimer = new FrameTimer(FrameTimer.framesToSeconds(10));
    }

    /**
     * Clears the three duration flags but keeps the instance, unlike resetAll.
     */
    public static void resetFlags() {
        ranHalfSecond = false;
        ranTwoSeconds = false;
        ranFourSeconds = false;
    }
    public static void resetAll() {
        ranHalfSecond = false;
        ranTwoSeconds = false;
        ranFourSeconds = false;
        instance = null;
    }
    public static RunState getInstance() {
        if (instance == null) instance = new RunState();
        return instance;
    }
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Starts all three duration timers; enter calls this so timing begins with the run.
     */
    private void tickTimers() {
        twoSecondTimer.start();
        halfSecondTimer.start();
        fourSecondTimer.start();
    }
    /**
     * Priority order: Chingzilla run, then pushing a wall, then a run start after land or stand,
     * then the animation from getRunAnim. The run start is updated at once, and onEvent swaps it
     * for the getRunAnim animation when its event fires.
     */
    private void playStepAnimation() {
        if (PlayerController.isChingzilla) {
           activeState.animator.configure(AnimationIds.chingzillaRunAnim, false, -1);
        } else if (PlayerController.hitWallThisFrame) {
           activeState.animator.configure(AnimationIds.pushWallAnim, false, -1);
        } else if (activeState.animator.currentAnimation == AnimationIds.landAnim ||
                activeState.animator.currentAnimation == AnimationIds.standAnim) {
            activeState.animator.configure(AnimationIds.runStartAnim, false, 1);
            activeState.animator.update();
        } else {
            activeState.animator.configure(AnimationIds.getRunAnim(), false, -1);
        }
    }

    /**
     * A longer timer stops the shorter ones when it fires: at two seconds the half-second timer
     * stops, and at four both shorter ones stop. This method only ever sets flags to true.
     */
    private void updateTimerFlags() {
        if (halfSecondTimer.tick()) {
            ranHalfSecond = true;
        }

        if (twoSecondTimer.tick()) {
            halfSecondTimer.stop();
            ranTwoSeconds = true;
        }

        if (fourSecondTimer.tick()) {
            twoSecondTimer.stop();
            halfSecondTimer.stop();
            ranFourSeconds = true;
        }
    }

    @Override
    public void enter(int eventId) {
        // Entering from event 904 while ShootState.fireInProgress holds starts the grace timer;
        // any other entry stops it and clears wasRunning.
        if (eventId == 904 && ShootState.fireInProgress) {
            randomTimer.start();
            wasRunning = true;
        } else {
            randomTimer.stop();
            wasRunning = false;
        }

        pendingRun = false;

        // With a carried player the carry run plays. Otherwise a locked scene slows the skeleton
        // to 0.9 time scale before the step animation is chosen.
        if (activePlayer != null) {
            activeState.animator.configure(AnimationIds.carryRunAnim, false, -1);
        } else {
            if (SceneController.isLocked()) {
                activeState.animator.spineActor.setTimeScale(0.9F);
               playStepAnimation();
            } else {
               playStepAnimation();
            }
        }

        tickTimers();

        GlideHudContainer.clearHud();
    }

    @Override
    public void onMessage(int eventId, float timeFromFrame, String msg) {
        // Event 32 places dust at aimFootBone and event 31 at leftFootBone. The spot is the player
        // position plus the bone's world offset, raised by 40; position (100, 50) with bone (12,
        // -30) gives (112, 60).
        if (eventId == 32) {
            PlayerController.spawnDustBurst();
            float xDiffA = aimFootBone.getWorldX();
            float xPosA = RunState.activeState.position.x + xDiffA;
            float yPosA = (aimFootBone.getWorldY() + RunState.activeState.position.y) + 40;
            DebugManager.logDevice("Player Rotation ANgle1 " + RunState.activeState.rotation);
            // The effect's rotation is negated when facingDirection is -1, so the dust matches the
            // body's tilt on either facing.
            SpineEffect.create(SpineEffect.dustId,
                    xPosA, yPosA,
                    1,
                    RunState.activeState,
                    false,
   PlayerController.facingDirection == -1 ? -RunState.activeState.rotation : RunState.activeState.rotation,                    3.0f,
                    255, 255, 255, 255);
            SoundManager.playSound(AnimationIds.stepSound.intValue());
        }
        if (eventId == 31) {
            PlayerController.spawnDustBurst();
            float xDiffA = leftFootBone.getWorldX();
            float xPosA = RunState.activeState.position.x + xDiffA;
            float yPosA = (leftFootBone.getWorldY() + RunState.activeState.position.y) + 40;

            DebugManager.logDevice("Player Rotation ANgle2 " + RunState.activeState.rotation);
            SpineEffect.create(SpineEffect.dustId,
                    xPosA, yPosA,
                    1,
                    RunState.activeState,
                    false,
PlayerController.facingDirection == -1 ? -RunState.activeState.rotation : RunState.activeState.rotation,                        3.0f,
                    255, 255, 255, 255);
            SoundManager.playSound(AnimationIds.stepSound.intValue());
        }
    }


    @Override
    public State next() {
        // A non-null result from MoveState.next wins and skips all run bookkeeping for this frame.
        State nextState = super.next();
        if (nextState == null) {
            // In a locked scene, unless sliding, the step animation is re-picked every frame at
            // 0.9 time scale.
            if (SceneController.isLocked() && !activeState.isSliding) {
                 playStepAnimation();
                activeState.animator.spineActor.setTimeScale(0.9F);
            }

            // Wall contact switches to the push animation; once contact ends, the push animation
            // is replaced by the step animation.
            if (PlayerController.hitWallThisFrame && !PlayerController.isChingzilla) {
                 activeState.animator.configure(AnimationIds.pushWallAnim, false, -1);
            } else if (activeState.animator.currentAnimation == AnimationIds.pushWallAnim) {
                 playStepAnimation();
            }
            // The grace window closes when the random timer fires, after which losing ground can
            // lead to FallState.
            if (wasRunning && randomTimer.tick()) {
                wasRunning = false;
                randomTimer.stop();
            }
            onInit();
            updateTimerFlags();

            nextState = chooseNextState();
        }
        return nextState;
    }

    @Override
    public void onEvent(int eventId) {
        if (activeState.animator.currentAnimation == AnimationIds.runStartAnim) {
         playStepAnimation();
        }
    }

    @Override
    public void exit() {
        twoSecondTimer.stop();
        halfSecondTimer.stop();
        fourSecondTimer.stop();
        PlayerStateManager.jumpTimer.stop();
    }

    /**
     * Throws if either bone is absent, so a skeleton without them fails here rather than later
     * inside onMessage.
     */
    public void findFootBones() {
        aimFootBone = activeState.animator.spineActor.skeleton.findBone("bone35");
        leftFootBone = activeState.animator.spineActor.skeleton.findBone("bone34");

        if (aimFootBone == null)
            throw new RuntimeException("Could not find foot bone35");

        if (leftFootBone == null)
            throw new RuntimeException("Could not find foot bone34");
    }

    @Override
    protected void handleInput() {
        // In an outro facing right or an intro facing left, normal input is skipped. Without a
        // carried player the run is marked pending; with one, speed and velocity.x are
        // zeroed.
        if ((SceneController.showOutro && PlayerController.facingRight) || (SceneController.showIntro && !PlayerController.facingRight)) {
            if (activePlayer == null) {
                this.pendingRun = true;
            } else {
                this.targetSpeed = 0;
                activeState.velocity.x = 0;
            }

        } else {
            super.handleInput();
        }
    }
    @Override
    public void computeSpeed() {
        // When locked and sliding, speed follows the slope as 2.6 times the cosine of slopeAngle,
        // e.g. 2.6 at 0 degrees and 1.3 at 60 degrees.
        if (SceneController.isLocked() && activeState.isSliding) {
            this.targetSpeed = 2.6f * GeometryUtils.cosDegrees(activeState.slopeAngle);
        } else {
            super.computeSpeed();
        }
    }

    /**
     * Checked in priority order; the first match wins, and null keeps the player running.
     */
    public State chooseNextState() {
        if (PlayerController.isBlocked2) return SkidState.getInstance();
        if (!activeState.isSolid && !wasRunning) return FallState.getInstance();
        if (PlayerController.isSlipping && !PlayerController.isChingzilla) return BrakeState.getInstance();

        // Jumps only outside intro and outro, while isSlidingAlt holds and the run has lasted at
        // least half a second.
        if (!SceneController.showOutro && !SceneController.showIntro && PlayerController.isSlidingAlt && (ranHalfSecond || ranTwoSeconds)) {
            return JumpState.getInstance();
        }

        boolean chingzillaWithEdge = !PlayerController.isChingzilla && PlayerController.edgeAhead && !SceneController.showIntro && !SceneController.showOutro;
        // Idle when velocity.x is 0, or when a non-Chingzilla player has an edge ahead
        // outside intro and outro.
        if (!(activeState.velocity.x != 0 && !chingzillaWithEdge)) return IdleState.getInstance();
        // A pending run goes to TurnState only after two seconds with a carried player, otherwise
        // to WalkState.
        if (pendingRun) return ranTwoSeconds && activePlayer != null ? TurnState.getInstance() : WalkState.getInstance();
        return null;
    }
}
