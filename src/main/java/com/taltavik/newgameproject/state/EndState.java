/*
 * Plays the end sequence animation and sound, then waits for any animation event before returning
 * the player to IdleState. On leaving it picks a music track from GamePlayView.restartRequested
 * and re-issues any saved GamePlayView command.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;

public class EndState extends State {
    private static EndState instance = null;
    /**
     * Set by any onEvent call; the event type is not checked.
     */
    private boolean active;  // Flag indicating animation completion

    private EndState() {
        stateId = 929;
    }

    public static EndState getInstance() {
        if (instance == null) {
            instance = new EndState();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void enter(int param) {
        active = false;
        this.activeState.animator.configure(AnimationIds.endSequence, false, 1);
        SoundManager.playSound(AnimationIds.endSound.intValue());
    }

    @Override
    public void onMessage(int param, float dx, String dy) {
    }

    @Override
    public State next() {
        return nextState();
    }

    @Override
    public void onEvent(int event) {
        active = true;
    }

    @Override
    public void exit() {
        MusicManager.pauseCurrent();
        // Track 6 plays unless a restart was requested, in which case track 11 plays; the current
        // track is paused first and resumed after.
        if(!GamePlayView.restartRequested) {
            MusicManager.playTrack(6);
        }
        else{
            MusicManager.playTrack(11);
        }
        MusicManager.playCurrent();
        if (GamePlayView.hasSavedCommand()) {
            GamePlayView.rescheduleSavedCommand();
        }
    }

    public State nextState() {
        if (active) {
            this.activeState.exitChingzillaMode();
            // Adds back the 106 that ExitState subtracts from position.y on entry, then advances
            // the animator three times and updates behaviour before IdleState takes over.
            this.activeState.position.y += 106.0f;
            this.activeState.animator.update();  // Advance animation frame 1
            this.activeState.animator.update();  // Advance animation frame 2
            this.activeState.animator.update();  // Advance animation frame 3
            this.activeState.behaviour.update();
            return IdleState.getInstance();
        }
        return null;
    }
}
