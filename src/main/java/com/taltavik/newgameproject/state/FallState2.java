/*
 * A singleton movement state with id 903 that gives the player an upward launch on entry and then
 * waits to hand off to a falling or idle state. enter lets playLandingAnimation pick an animation,
 * then sets velocity.y from that animation, the jump count and a stored slope speed. A non-null
 * landingEffect replaces that with a fixed stronger launch. PlayerStateManager.handleTarget sets
 * landingEffect and isHeavyLanding before switching here, and exit clears them. next lets
 * MoveState.next decide first and only falls back to nextState when that returns null.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.collision.Actor;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.SoundManager;

public class FallState2 extends MoveState
{
    private static FallState2 instance;
    /**
     * When non-null at enter, this replaces the computed launch with velocity.y -18, or -16 for
     * typeIds 281, 263 and 280.
     */
    public static Actor landingEffect;
    /**
     * Chooses lerpRate on enter: 0.01 when true, 0.05 otherwise.
     */
    public static boolean isHeavyLanding;
    /**
     * Slope speed recorded on a first jump and added to the launch on later entries. It lives on
     * the singleton, so it carries over between entries until resetInstance drops the instance.
     */
    private float savedVelocity;

    public static void clearStatics() {
        landingEffect = null;
        isHeavyLanding = false;
    }

    // Maps the vertical speed from the range [-13, 0] onto [-16, -12]
    public static float interpolateFallSpeed() {
        // Reads the shared activeState. Example: velocity.y -6.5 gives 6.5/13*4-16 = -14. Values
        // outside the range extrapolate: -26 gives -20.
        return (activeState.velocity.y - -13.0f) / (0.0f - -13.0f) * (-12.0f - -16.0f) + -16.0f;
    }

    public FallState2() {
        stateId = 903;
    }

    public static State getInstance() {
        if (instance == null) {
            instance = new FallState2();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Three cases. Carrying an actor (activePlayer non-null), a second or later jump (jumpCount >
     * 1), or a first jump. Only the first-jump branch sets isInvulnerable2, starts knockbackTimer
     * and records slopeSpeed into savedVelocity.
     */
    private void playLandingAnimation() {
        if (activePlayer != null) {
            SoundManager.playSound(AnimationIds.SOUND_JUMP);
            activeState.animator.configure(AnimationIds.ANIM_CARRY_JUMP, true, -1);
        } else if (activeState.jumpCount > 1) {
            SoundManager.playSound(AnimationIds.SOUND_DOUBLE_JUMP);
            if (PlatformUtils.randomInt(2) == 0) {
                activeState.animator.configure(AnimationIds.ANIM_DOUBLE_JUMP, true, 1);
            } else {
                activeState.animator.configure(AnimationIds.ANIM_DOUBLE_JUMP_ALT, true, 1);
            }
        } else {
            activeState.isInvulnerable2 = true;
            activeState.knockbackTimer.start();
            this.savedVelocity = activeState.slopeSpeed;
            // No sound is played for the standing jump here. enter plays it when the current
            // animation is one of these two.
            if (activeState.velocity.x == 0.0f) {
                if (PlatformUtils.randomInt(2) == 0) {
                    activeState.animator.configure(AnimationIds.ANIM_JUMP, true, 1);
                } else {
                    activeState.animator.configure(AnimationIds.ANIM_JUMP_ALT, true, 1);
                }
            } else {
                SoundManager.playSound(AnimationIds.SOUND_JUMP);
                activeState.animator.configure(AnimationIds.ANIM_RUN_JUMP, true, 1);
            }
        }
    }

    private void clearAirFlag() {
        // hasJumped is cleared only once vertical velocity is zero or positive.
        if (activeState.velocity.y >= 0.0f && activeState.hasJumped) {
            activeState.hasJumped = false;
        }
    }

    @Override
    public void enter(int previousStateId) {
        float newVelocityY = -13.0f;
        if (isHeavyLanding) {
            lerpRate = 0.01f;
        } else {
            lerpRate = 0.05f;
        }
        // 925 is SkidState's id. SkidState.next changes moveScaleX and moveScaleY, so both are
        // restored to 1 here, and the jump is counted as the first.
        if (previousStateId == 925) {
            PlayerController.moveScaleX = 1.0f;
            PlayerController.moveScaleY = 1.0f;
            activeState.jumpCount = 1;
        }
        this.playLandingAnimation();

        // Standing first jump: launch is -13 plus the slope speed, e.g. slopeSpeed 2 gives
        // velocity.y -11.
        if (activeState.animator.currentAnimation == AnimationIds.ANIM_JUMP || activeState.animator.currentAnimation == AnimationIds.ANIM_JUMP_ALT) {
            SoundManager.playSound(AnimationIds.SOUND_JUMP);
            activeState.jumpCount = 1;
            activeState.isSolid = false;
            newVelocityY = -13.0f;
            activeState.velocity.y = newVelocityY + activeState.slopeSpeed;
            this.savedVelocity = activeState.slopeSpeed;
        } else {
            activeState.isSolid = false;
            // Repeat jump: if velocity.y is already positive, use the full -13. Otherwise use
            // interpolateFallSpeed, e.g. velocity.y 0 gives -12. savedVelocity is added in both
            // cases.
            if (activeState.jumpCount > 1) {
                if (activeState.velocity.y > 0.0f) {
                    newVelocityY = -13.0f;
                } else {
                    newVelocityY = FallState2.interpolateFallSpeed();
                }
                activeState.velocity.y = newVelocityY + this.savedVelocity;
            } else {
                // For a running first jump, savedVelocity was just set in playLandingAnimation. In
                // the carrying case it still holds the value from an earlier entry.
                activeState.velocity.y = -13.0f + this.savedVelocity;
            }
        }
        if (FallState2.landingEffect != null) {
            activeState.velocity.y = -18.0f;
            if (landingEffect.typeId == 281 || landingEffect.typeId == 263 || landingEffect.typeId == 280) {
                activeState.velocity.y = -16.0f;
            }
        }
    }

    @Override
    public void onMessage(int n, float f, String s) {
    }

    @Override
    public State next() {
        // clearAirFlag, onInit and nextState run only on ticks where MoveState.next chose no
        // transition.
        State nextState = super.next();
        if (nextState == null) {
            this.clearAirFlag();
            this.onInit();
            nextState = this.nextState();
        }
        return nextState;
    }

    @Override
    public void exit() {
        // Clearing the statics means a later entry not routed through handleTarget uses the normal
        // launch and lerpRate.
        activeState.rowIndex = 0;
        activeState.colIndex = 0;
        FallState2.isHeavyLanding = false;
        landingEffect = null;
        activeState.hasJumped = false;
    }

    /**
     * Positive velocity.y with the player not stunned goes to FallState with inFallMode set.
     * Positive velocity.y while stunned goes to Idle only when velocity.x is zero. Otherwise Idle
     * requires not stunned and isSolid; enter clears isSolid, so it must be set again elsewhere.
     */
    public State nextState() {
        if (activeState.velocity.y > 0.0f) {
            if (!PlayerController.isStunned) {
                FallState.inFallMode = true;
                return FallState.getInstance();
            }
            if (activeState.velocity.x == 0.0f) {
                return IdleState.getInstance();
            }
        } else if (!PlayerController.isStunned && activeState.isSolid) {
            return IdleState.getInstance();
        }
        return null;
    }
}
