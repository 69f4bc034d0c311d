/*
 * Moves the player at a fixed horizontal speed of 3.5 while easing moveScaleX toward 0.4 and
 * pinning maxFallSpeed3 at 1.2; exit restores both. Each frame the inherited MoveState step runs
 * first. Only when that step picks no state does this class adjust the boost, tick the glide HUD,
 * keep the glide sound playing and decide between staying, Idle and Fall. Entry releases any held
 * player, as HurtState and PowerUpState do.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.collision.GeometryUtils;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.SceneController;
import com.taltavik.newgameproject.SoundManager;

public class DashState extends MoveState {
    private static DashState instance = null;

    private float boostAmount;
    /**
     * Holds maxFallSpeed3 from the moment of entry, so exit can put it back after applyTimeScale
     * has overwritten it with 1.2.
     */
    private float savedZoom;

    public DashState() {
        stateId = 914;
    }

    public static State getInstance() {
        if (instance == null)
            instance = new DashState();

        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    private void applyTimeScale() {
        PlayerController.moveScaleX = GeometryUtils.interpolate(PlayerController.moveScaleX, 0.4f, 0.02f);
        PlayerController.maxFallSpeed3 = 1.2f;
    }

    private void updateBoost() {
        // The boost steps by 0.5 per frame, rising to a cap of 20 while an intro or outro flag is
        // on and falling back to 0 otherwise; from 0 it takes 40 frames to reach 20.
        if (SceneController.showOutro || SceneController.showIntro) {
            if (boostAmount < 20f)
                boostAmount += 0.5f;
        } else if (boostAmount > 0f) {
            boostAmount -= 0.5f;
        }
    }

    @Override
    public void enter(int prevState) {
        activeState.updateAnimForType();
        activeState.animator.update();
        // This must run before the first next() call, since applyTimeScale replaces the value
        // every frame.
        savedZoom = PlayerController.maxFallSpeed3;
        com.taltavik.newgameproject.hud.GlideHudContainer.ensureShown();
        if (activePlayer != null) {
            activePlayer.isActive = false;
            activePlayer.velocity.y = -4f;
        }
        exitActive();
    }

    @Override
    public State next() {
        State next = super.next();
        if (next == null) {
            applyTimeScale();
            updateBoost();
            com.taltavik.newgameproject.hud.GlideHudContainer.tickGlide();
            if (!SoundManager.isSoundPlaying(AnimationIds.glideSound.intValue())) SoundManager.playSound(AnimationIds.glideSound.intValue());
            next = chooseNextState();
        }
        return next;
    }

    @Override
    public void exit() {
        PlayerController.moveScaleX = 1f;
        PlayerController.maxFallSpeed3 = savedZoom;
        if (SoundManager.isSoundPlaying(AnimationIds.glideSound.intValue())) SoundManager.stopSound(AnimationIds.glideSound.intValue());
    }

    public State chooseNextState() {
        // If gliding is not allowed, the result is Idle on solid ground or Fall in the air. If it
        // is allowed, the state stays (null) only in the air while startActive is set; otherwise
        // the result is again Idle or Fall by isSolid.
        return !com.taltavik.newgameproject.hud.GlideHudContainer.canGlide() ? activeState.isSolid ? IdleState.getInstance() : FallState.getInstance() : !activeState.isSolid && SceneController.startActive ? null : activeState.isSolid ? IdleState.getInstance() : FallState.getInstance();
    }

    @Override
    public void computeSpeed() {
        // Replaces the inherited speed computation, so horizontal velocity stays at 3.5 whatever
        // the input.
        activeState.velocity.x = 3.5f;
    }
}
