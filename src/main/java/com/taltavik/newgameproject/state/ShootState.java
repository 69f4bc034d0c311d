/*
 * A singleton state with id 904 for firing. enter picks one of five animations based on whether an
 * actor is carried, the intro or outro scene flags, and FallState's timer. It then spawns a
 * SpineEffect at half the behaviour height above the position and clears the glide HUD. Message 24
 * subtracts a fall-timer-scaled boost from velocity.y; any other message spawns dust. An event
 * sets wantsNext, which next turns into RunState during intro or outro and IdleState otherwise.
 * Without it, fast slipping leads to BrakeState.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.SceneController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpineEffect;
import com.taltavik.newgameproject.hud.GlideHudContainer;

public class ShootState extends MoveState
{
    /**
     * Reset on each enter and set only when message 24 applies a boost.
     */
    public static boolean fireInProgress;
    private static ShootState instance;
    private boolean wantsNext;

    private ShootState() {
        stateId = 904;
    }

    public static void clearStatics() {
        fireInProgress = false;
        instance = null;
    }

    public static State getInstance() {
        if (instance == null) {
            instance = new ShootState();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void enter(int n) {
        fireInProgress = false;
        if (activePlayer != null) {
            if (SceneController.showIntro || SceneController.showOutro) {
                activeState.animator.configure(AnimationIds.ANIM_CARRY_SHOOT_MOVING, false, 1);
            } else {
                activeState.animator.configure(AnimationIds.ANIM_CARRY_SHOOT, false, 1);
            }
        } else if (SceneController.showIntro || SceneController.showOutro) {
            activeState.animator.configure(AnimationIds.ANIM_SHOOT_MOVING, false, 1);
        } else if (FallState.isFallTimerActive()) {
            SoundManager.playSound(AnimationIds.SOUND_CHARGED_SHOT);
            activeState.animator.configure(AnimationIds.ANIM_SHOOT_CHARGED, false, 1);
        } else {
            activeState.animator.configure(AnimationIds.ANIM_SHOOT, false, 1);
        }
        
        SpineEffect.create(SpineEffect.playerLandId, activeState.position.x, activeState.position.y + activeState.behaviour.getHeight() / 2.0f, 1, activeState, false, 0.0f, 1.0f, 255, 255, 255, 255);
        GlideHudContainer.clearHud();
    }

    @Override
    public void onMessage(int n, float n2, String s) {
        if (n == 24) {
            float fallTimerFrames = FallState.getFallTimerFrames();
            float fallSpeedCap = FallState.getFallSpeedCap();
            // Fraction of the fall timer against the cap. Example: 6 frames with a cap of 20 gives
            // 0.3, so velocity.y drops by 3.3. With 3 frames the fraction is 0.15, below 0.2, so
            // no boost. An active timer forces 1.0, a drop of 11.
            float n3 = fallTimerFrames / fallSpeedCap;
            if (FallState.isFallTimerActive()) {
                SoundManager.playSound(AnimationIds.SOUND_CHARGED_SHOT);
                n3 = 1.0f;
            }
            if (!(n3 < 0.2f)) {
                ShootState.fireInProgress = true;
                activeState.velocity.y -= n3 * 11.0f;
            }
            return;
        }
        PlayerController.spawnDustBurst();
    }

    @Override
    public State next() {
        State nextState;
        // Only the moving variants let MoveState.next pick a transition first; standing shots go
        // straight to onInit and nextState.
        if (activeState.animator.currentAnimation == AnimationIds.ANIM_SHOOT_MOVING || activeState.animator.currentAnimation == AnimationIds.ANIM_CARRY_SHOOT_MOVING) {
            nextState = super.next();
            if (nextState != null) {
                return nextState;
            }
        }
        this.onInit();
        nextState = this.nextState();
        return nextState;
    }

    @Override
    public void onEvent(int n) {
        this.wantsNext = true;
    }

    @Override
    public void exit() {
        this.wantsNext = false;
    }

    public State nextState() {
        // A pending wantsNext takes priority over the brake check.
        if (this.wantsNext) {
            State state;
            if (SceneController.showIntro || SceneController.showOutro) {
                state = RunState.getInstance();
            } else {
                state = IdleState.getInstance();
            }
            return state;
        }
        // Example: slipping with slipX -9 qualifies because |-9| > 8, provided the player is
        // neither stunned nor Chingzilla.
        if (PlayerController.isSlipping && Math.abs(PlayerController.slipX) > 8.0f && !PlayerController.isStunned && !PlayerController.isChingzilla) {
            return BrakeState.getInstance();
        }
        return null;
    }
}
