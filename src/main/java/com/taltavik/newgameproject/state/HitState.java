/*
 * Plays a hit reaction and waits for that animation's event before choosing HurtState, FallState
 * or IdleState. While airborne the player still moves horizontally through MoveState, easing
 * toward the zero target that resetSpeed sets each frame.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.SoundManager;

public class HitState extends MoveState {
    private static HitState instance = null;
    private boolean hurt;

    public HitState() {
        stateId = 906;
    }

    public static void clearInstance() {
        instance = null;
    }

    public static HitState getInstance() {
        if (instance == null) {
            instance = new HitState();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    private void playHitFeedback() {

        if (activePlayer != null) {
            activePlayer.setVelocity(10.0f, -5.0f, PlayerController.facingRight ? 1.0f : -1.0f);
        }

        exitActive();
        SoundManager.playSound(AnimationIds.hitSound.intValue());
    }

    @Override
    public void enter(int param) {
        hurt = false;
        // Parameters 901 and 903 choose hitAlt and anything else plays hit; both play once.
        if (param == 901 || param == 903) {
            this.activeState.animator.configure(AnimationIds.hitAlt, false, 1);
        } else {
            this.activeState.animator.configure(AnimationIds.hit, false, 1);
        }
    }

    @Override
    public void onMessage(int param, float dx, String dy) {
        // Any message pushes a carried actor away with velocity (10, -5) in the facing direction,
        // releases it and plays the hit sound.
        playHitFeedback();
    }

    @Override
    public State next() {
        State nextS = (State) super.next();

        if (nextS == null) {
            if (activePlayer != null) {
                onInit();
            }
            nextS = nextState();
        }
        return nextS;
    }

    @Override
    public void onEvent(int eventType) {
        // Only the events of the two hit animations set hurt; other events are ignored.
        if (eventType == AnimationIds.hit || eventType == AnimationIds.hitAlt) {
            hurt = true;
        }
    }

    @Override
    public void exit() {
        // isGrounded is cleared on every exit, so each new hit starts from ungrounded.
        PlayerStateManager.isGrounded = false;
        exitActive();
        hurt = false;
    }

    public State nextState() {
        if (hurt) {
            // After the animation event, grounded wins over falling, and falling over idle.
            if (PlayerStateManager.isGrounded) {
                return HurtState.getInstance();
            }
            if (!this.activeState.isSolid) {
                return FallState.getInstance();
            }
            return IdleState.getInstance();
        }
        return null;
    }

    @Override
    protected void applyMovement() {

        // Horizontal movement applies only while not solid, so a hit on the ground does not slide
        // the player.
        if (!this.activeState.isSolid) {
            super.applyMovement();
        }
    }

}
