/*
 * Plays the power-up animation and sound with the player held still. Entry clears the lock that
 * sent FallState here, sets isHurt, releases any held player and pauses the scrolling attractor on
 * auto-scroll levels. The first animation event sets cancelled, and the next frame returns Idle;
 * exit undoes isHurt and the scroll pause.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.ScrollingAttractor;
import com.taltavik.newgameproject.SoundManager;

public class PowerUpState extends State {
    private static PowerUpState instance = null;

    private boolean cancelled;

    public PowerUpState() {
        stateId = 915;
    }

    public static void clearInstance() {
        instance = null;
    }

    public static State getInstance() {
        if (instance == null)
            instance = new PowerUpState();

        return instance;
    }

    public static void clearInstance2() {
        instance = null;
    }

    @Override
    public void enter(int prevState) {
        // Clearing the lock here keeps FallState from routing the next landing back into this
        // state.
        PlayerStateManager.isLocked = false;
        PlayerController.isHurt = true;
        activeState.animator.configure(AnimationIds.powerUpAnim, false, 1);
        SoundManager.playSound(AnimationIds.powerUpSound.intValue());
        if (activePlayer != null) {
            activePlayer.isActive = false;
            activePlayer.velocity.y = -7f;
        }
        exitActive();
        // Horizontal speed is zeroed once, and nothing in this state moves the player afterwards.
        activeState.velocity.x = 0f;
        if (com.taltavik.newgameproject.LevelManager.getCurrentLevel().isAutoScroll()) {
            // exit repeats the isAutoScroll check, so the pause is lifted only on levels that set
            // it.
            ScrollingAttractor.paused2 = true;
        }
    }

    @Override
    public State next() {
        return chooseNextState();
    }

    @Override
    public void onEvent(int event) {
        cancelled = true;
    }

    @Override
    public void exit() {
        PlayerController.isHurt = false;
        cancelled = false;
        if (com.taltavik.newgameproject.LevelManager.getCurrentLevel().isAutoScroll()) {
            ScrollingAttractor.paused2 = false;
        }
    }

    public State chooseNextState() {
        return cancelled ? IdleState.getInstance() : null;
    }
}
