/*
 * Plays the turn animation while horizontal speed eases toward zero, then flips facing and hands
 * over to RunState on any animation event.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.newgameproject.AnimationIds;

public class TurnState extends MoveState {
    private static TurnState instance = null;
    private boolean armed; // Flag indicating animation completion

    public TurnState() {
        stateId = 917;
    }

    public static void clearInstance() {
        instance = null;
    }

    public static TurnState getInstance() {
        if (instance == null) {
            instance = new TurnState();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    private void prepare() {

    }



    @Override
    public void enter(int param) {

        prepare();

        this.activeState.animator.configure(AnimationIds.turn, false, 1);
        RunState.resetFlags();
        // Slower than the 0.05 default, so speed decays gently during the turn; it is set again on
        // every entry.
        this.lerpRate = 0.01f;
    }

    @Override
    public void onMessage(int param, float dx, String dy) {
        if (param == 23) {
            // Message 23 stops the player at once instead of easing.
            this.targetSpeed = 0.0F;
            this.activeState.velocity.x = 0.0F;
        }
    }

    @Override
    public State next() {
        State nextS = (State) super.next();

        return nextS == null ? nextState() : nextS;
    }

    @Override
    public void onEvent(int eventType) {
        armed = true;
    }

    /**
     * Empty, so targetSpeed stays at the 0 that resetSpeed sets and direction flags cannot turn
     * the player mid-animation.
     */
    @Override
    protected void handleInput() {

    }

    @Override
    public void exit() {
        armed = false;
    }

    public State nextState() {
        if (armed) {
            // Facing and direction flip together before RunState starts.
            PlayerController.facingRight = !PlayerController.facingRight;
            PlayerController.facingDirection = -PlayerController.facingDirection;
            return RunState.getInstance();
        }
        return null;
    }
}
