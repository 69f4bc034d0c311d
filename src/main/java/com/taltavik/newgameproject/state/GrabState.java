/*
 * A singleton state with id 926 for holding an InteractableSwitch. PlayerStateManager.handleSwitch
 * enters it and then sets grabTarget. While here, every message is forwarded to grabTarget as 604
 * with the player, and message 37 also plays the grab sound. Any event sets wantsRelease, so the
 * next call to next returns IdleState. exit clears the flag and the target.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.InteractableSwitch;
import com.taltavik.newgameproject.SoundManager;

public class GrabState extends State
{
    public static InteractableSwitch grabTarget;
    private static GrabState instance = null;
    /**
     * Per-instance flag consumed by nextState; reset only in exit.
     */
    private boolean wantsRelease;

    private GrabState() {
        stateId = 926;
    }

    public static void clearStatics() {
        grabTarget = null;
        instance = null;
    }

    public static State getInstance() {
        if (instance == null) {
            instance = new GrabState();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void enter(int n) {
        activeState.animator.configure(AnimationIds.ANIM_GRAB, true, 1);
    }

    @Override
    public void onMessage(int n, float f, String s) {
        if (GrabState.grabTarget != null) {
            GrabState.grabTarget.onMessage(604, GamePlayView.player);
        }
        if (n == 37) {
            SoundManager.playSound(AnimationIds.SOUND_GRAB);
        }
    }

    @Override
    public State next() {
        return this.nextState();
    }

    @Override
    public void onEvent(int n) {
        this.wantsRelease = true;
    }

    @Override
    public void exit() {
        this.wantsRelease = false;
        GrabState.grabTarget = null;
    }

    public State nextState() {
        return this.wantsRelease ? IdleState.getInstance() : null;
    }
}
