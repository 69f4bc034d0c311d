/*
 * Plays the prepare animation once and, on its event, chooses RunState when a direction flag is
 * set or IdleState otherwise. A target stored with setPending becomes activePlayer and is
 * activated when a message arrives during the state.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.collision.Actor;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.SceneController;

public class PrepareState extends State {
    /**
     * Static, so it persists across entries until clearPending; onMessage does not clear it.
     */
    private static Actor pendingTarget;
    private boolean noInput;



    private boolean hasInput;

    private static PrepareState instance = null;

    private PrepareState() {
        stateId = 907;
    }

    public static void setPending(Actor target) {
        pendingTarget = target;
    }

    public static void clearPending() {
        pendingTarget = null;
    }

    public static PrepareState getInstance() {
        if (instance == null) {
            instance = new PrepareState();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void enter(int param) {

        hasInput = false;
        // Both outcome flags reset on every entry, so a previous result cannot end this one early.
        noInput = false;
        ((State) this).activeState.animator.configure(AnimationIds.prepare, true, 1);
        ((State) this).activeState.headBone = ((State) this).activeState.animator.spineActor.skeleton.findBone("bone39");
    }

    @Override
    public void onMessage(int param, float dx, String dy) {

        if (pendingTarget != null) {
            activePlayer = pendingTarget;
            this.activePlayer.activate();
        }

    }

    @Override
    public State next() {
        onInit();
        return nextState();
    }

    @Override
    public void onEvent(int event) {
        if (event == AnimationIds.prepare) {
            // The direction flags are read when the prepare event arrives, not at entry.
            if (SceneController.showIntro || SceneController.showOutro) {
                hasInput = true;
            } else {
                noInput = true;
            }
        }
    }

    @Override
    public void exit() {
    }

    public State nextState() {
        if (noInput) {
            return IdleState.getInstance();
        }
        if (hasInput) {
            return RunState.getInstance();
        }
        return null;
    }
}
