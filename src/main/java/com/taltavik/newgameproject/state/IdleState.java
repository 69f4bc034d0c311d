/*
 * Holds the player still, choosing an idle animation from the carrying, edge and Chingzilla flags,
 * and decides each frame whether to leave for a skid, attack, brake, walk, slide, run or fall. A
 * FrameTimer created and started on every entry gates the switch to AttackState. next zeroes
 * horizontal velocity, swaps the edge idle for a random variant once the edge is gone, eases stun
 * offsets and calls onInit before nextState.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.SceneController;
import com.taltavik.newgameproject.hud.GlideHudContainer;

public class IdleState extends State {
    private static IdleState instance = null;
    /**
     * Replaced by a new FrameTimer(10.0f) on each enter; exit stops the current one.
     */
    FrameTimer timer;

    private IdleState() {
        stateId = 902;
    }

    private void playIdleAnim(int param) {

        // Priority: carrying, then an edge ahead without Chingzilla, then Chingzilla, then the
        // default idle from activeState.
        if (activePlayer != null) {
            this.activeState.animator.configure(AnimationIds.idleCarrying, false, -1);
        } else if (PlayerController.edgeAhead && !PlayerController.isChingzilla) {
            this.activeState.animator.configure(AnimationIds.edgeIdle, false, -1);
        } else if (PlayerController.isChingzilla) {

            // Configured only when not already playing, so re-entering does not restart the
            // Chingzilla idle.
            if (this.activeState.animator.currentAnimation != AnimationIds.chingzillaIdle) {
                this.activeState.animator.configure(AnimationIds.chingzillaIdle, false, -1);
            }
        } else {
            this.activeState.playIdleAnim();
        }
    }

    public static void clearInstance() {
        instance = null;
    }

    public static State getInstance() {
        if (instance == null) {
            instance = new IdleState();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    private void maybePlayIdleVariant() {
        // A variant is picked only when neither is playing; randomInt(2) returning 0 picks
        // idleVariant, and any other value picks idleVariantAlt.
        if (this.activeState.animator.currentAnimation != AnimationIds.idleVariant && this.activeState.animator.currentAnimation != AnimationIds.idleVariantAlt) {
            if (PlatformUtils.randomInt(2) == 0) {
                this.activeState.animator.configure(AnimationIds.idleVariant, false, -1);
            } else {
                this.activeState.animator.configure(AnimationIds.idleVariantAlt, false, -1);
            }
        }

    }

    private void easeOffsets() {

        // Only while stunned are rowIndex and colIndex pulled toward 0 with factor 0.1; the int
        // cast truncates each result toward zero.
        if (PlayerController.isStunned) {
            float smoothingFactor = 0.1f;
            float targetValue = 0.0f;
            this.activeState.rowIndex = (int) GeometryUtils.interpolate(this.activeState.rowIndex, targetValue, smoothingFactor);
            this.activeState.colIndex = (int) GeometryUtils.interpolate(this.activeState.colIndex, targetValue, smoothingFactor);
        }
    }

    private boolean isPlayingJump() {
        // True only for edgeIdle, which keeps the timed switch to AttackState from firing at an
        // edge.
        return this.activeState.animator.currentAnimation == AnimationIds.edgeIdle;
    }

    @Override
    public void enter(int param) {

        timer = new FrameTimer(10.0f);
        timer.start();
        playIdleAnim(param);
        GlideHudContainer.clearHud();

    }

    @Override
    public State next() {
        // Forced to zero every frame, whatever the previous state left.
        this.activeState.velocity.x = 0.0f;

        if (this.activeState.animator.currentAnimation == AnimationIds.edgeIdle && !PlayerController.edgeAhead) {


            maybePlayIdleVariant();


        }
        easeOffsets();
        onInit();
        return nextState();
    }

    @Override
    public void exit() {
        timer.stop();
    }

    public State nextState() {
        State result = null;

        // isBlocked2 overrides every other transition.
        if (PlayerController.isBlocked2) {
            result = SkidState.getInstance();
        } else {
            // timer.tick() comes after the activePlayer check, so it is only called while nothing
            // is carried; the switch also needs no stun, no landing this frame, no edgeIdle and no
            // Chingzilla.
            if (activePlayer == null && timer.tick() && !PlayerController.isStunned && !PlayerController.landedThisFrame && !isPlayingJump() && !PlayerController.isChingzilla) {


                result = AttackState.getInstance();

            } else if (PlayerController.isSlipping && !PlayerController.isChingzilla) {
                result = BrakeState.getInstance();
            } else if (SceneController.showIntro || SceneController.showOutro) {
                if (activePlayer != null) {
                    // While carrying, a flag pointing against the facing flips facingRight and
                    // facingDirection together, so RunState always starts facing the flag's way.
                    if ((SceneController.showIntro && !PlayerController.facingRight) || (SceneController.showOutro && PlayerController.facingRight)) {
                        PlayerController.facingRight = !PlayerController.facingRight;
                        PlayerController.facingDirection = -PlayerController.facingDirection;
                    }
                    result = RunState.getInstance();
                } else {

                    // Empty-handed, a flag against the current facing leads to WalkState, e.g.
                    // showIntro while facing left; otherwise isSlidingAlt picks SlideState and the
                    // rest go to RunState.
                    if ((SceneController.showIntro && !PlayerController.facingRight)) {
                        result = WalkState.getInstance();
                    } else if ((SceneController.showOutro && PlayerController.facingRight)) {
                        result = WalkState.getInstance();
                    } else if (PlayerController.isSlidingAlt) {
                        result = SlideState.getInstance();

                    } else {
                        result = RunState.getInstance();
                    }
                }
            } else if (!this.activeState.isSolid && !PlayerController.isStunned) {
                // Falling is checked last and skipped while stunned; with no match, null keeps the
                // state.
                result = FallState.getInstance();
            }
        }

        return result;
    }
}
