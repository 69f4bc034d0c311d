/*
 * Steps the player off a SpringPlayer ride, using PlatformState's shared static target and pending
 * flag. Each frame checkPending waits for the target to be grounded, then drops the player's
 * solidity, triggers the target's jumpOver and sets pending so applyMovement starts following the
 * path; nextState ends in GameOverState or IdleState.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.newgameproject.SpringPlayer;

public class DismountState extends PlatformState {
    private static DismountState instance = null;

    private DismountState() {
        stateId = 921;
    }

    /**
     * target is static in PlatformState, so this replaces the target for every platform state.
     */
    public static void setTarget(SpringPlayer springPlayer) {
        target = springPlayer;
    }

    public static DismountState getInstance() {
        if (instance == null) {
            instance = new DismountState();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    private void checkPending() {
        // Runs once per landing, because target.isGrounded is cleared here.
        if (target.isGrounded) {
            this.activeState.isSolid = false;
            target.isGrounded = false;
            pending = true;
            ((SpringPlayer) target).jumpOver();
        }
    }

    @Override
    public State next() {
        State result = super.next();

        if (result == null) {
            checkPending();
            result = nextState();
        }
        return result != null ? result : null;
    }


    public State nextState() {
         if (this.activeState.health <= 0) {
            return GameOverState.getInstance();
        }
        // Idle once the target has left its jump-over state and the player has no velocity on
        // either axis, or as soon as the player is solid again; health is checked first, so a
        // fatal hit wins.
        if ((!((SpringPlayer) target).isInJumpOverState() && this.activeState.velocity.y == 0.0f && this.activeState.velocity.x == 0.0f) || this.activeState.isSolid) {
            return IdleState.getInstance();
        } else {
            return null;
        }
    }

    @Override
    public void computeSpeed() {

    }
    @Override
    protected void handleInput() {

    }
    @Override
    protected void applyMovement() {
        if (pending) {
            moveWithTarget();
        }
    }
}
