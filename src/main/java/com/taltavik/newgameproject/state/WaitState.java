/*
 * Plays the flight's end animation while MoveState moves the player. enter clears pendingEvent and
 * picks lerpRate 0.04, or 0.05 when holdFrames is below 50. Each next switches once to flyEndAnim
 * when horizontal speed drops under 3, then defers to MoveState.next; when that returns null, the
 * state waits for any animation event and then goes to IdleState, or RunState while an intro or
 * outro is showing.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.SceneController;
import com.taltavik.newgameproject.SoundManager;

public class WaitState extends MoveState {

    private boolean pendingEvent;
    /**
     * Kept on the singleton: setHoldFrames creates the instance if needed, and the value lasts
     * until releaseInstance or resetInstance drops it, after which it starts at 0.
     */
    private int holdFrames;
    private static WaitState instance = null;

    private WaitState() {
        stateId = 930;
    }

    public static void setHoldFrames(int frames) {
        getInstance().holdFrames = frames;
    }

    public static void releaseInstance() {
        instance = null;
    }

    public static WaitState getInstance() {
        if (instance == null) {
            instance = new WaitState();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    protected void handleInput() {
    }

    @Override
    public void enter(int previousStateId) {
        pendingEvent = false;
        float t = holdFrames / 168.0f;
        lerpRate = 0.04f;
        // Example: holdFrames 40 gives 0.05, while 50 or more keeps 0.04.
        if (holdFrames < 50) {
            lerpRate = 0.05f;
        }
    }

    @Override
    public State next() {
        // The animation check makes this fire once; without it flyEndAnim would restart every
        // step. Any speed under 3, negative included, qualifies.
        if (activeState.velocity.x < 3.0f && activeState.animator.currentAnimation != AnimationIds.flyEndAnim) {
            SoundManager.stopSound(AnimationIds.flySound.intValue());
            activeState.animator.configure(AnimationIds.flyEndAnim, false, 1);
        }
        State st = super.next();
        return st == null ? chooseNext() : st;
    }

    @Override
    public void onEvent(int eventType) {
        // Every event type counts, not only the end of flyEndAnim.
        pendingEvent = true;
    }

    @Override
    public void exit() {
        SoundManager.stopSound(AnimationIds.flySound.intValue());
    }

    public State chooseNext() {
        if (pendingEvent) {
            // With neither intro nor outro showing the player idles; during either one it runs.
            if (!SceneController.showIntro && !SceneController.showOutro) {
                return IdleState.getInstance();
            } else {
                return RunState.getInstance();
            }
        }
        return null;
    }
}
