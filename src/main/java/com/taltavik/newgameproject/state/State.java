/*
 * Base of the player's state machine: each state has a numeric id and implements enter, next and
 * exit, where next returns the state to switch to or null to stay, as the subclasses use it. The
 * hooks for events, transitions and messages do nothing by default. Two statics are shared by
 * every state: activeState, the player controller all states move, and activePlayer, an actor the
 * player carries, which updateActive keeps attached and exitActive drops.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.collision.Actor;

public abstract class State {
    public static PlayerController activeState = null;
    public static Actor activePlayer = null;
    /**
     * Ids used by the shown states are 920 GroundState, 922 LaunchState, 923 FlyState and 930
     * WaitState; FlyState compares against 922.
     */
    public int stateId;
    public abstract void enter(int previousStateId);
    public abstract State next();
    public abstract void exit();
    public void onEvent(int eventType) { }
    public void onTransitionFrom(State previousState) { }
    public void onMessage(int msgId, float f1, String s) { }
    public static void resetStatics() {
        activeState = null;
        activePlayer = null;
    }
    protected static void onInit() {
    }
    // carries the held actor along with the player's head bone
    public static void updateActive() {
        if (activePlayer != null) {
            activePlayer.isActive = true;
            // Example: player y 100, head bone y 50 and a carried height of 20 put the actor at
            // 100 + 50 - 8 = 142.
            activePlayer.position.x = activeState.position.x + activeState.headBone.getWorldX();
            activePlayer.position.y = activeState.position.y + activeState.headBone.getWorldY() - activePlayer.behaviour.getHeight() * 0.4f;
            // velocity is added to position by FlyState. It is zeroed
            // so the carried actor does not drift.
            activePlayer.velocity.y = 0.0f;
            activePlayer.velocity.x = 0.0f;
            if (activePlayer.animator.spineActor != null) {
                // The root bone scale follows the actor's speedScale and the skeleton flips with
                // PlayerController.facingRight, matching the player's direction.
                activePlayer.animator.spineActor.skeleton.getRootBone().setScale(activePlayer.speedScale);
                activePlayer.animator.spineActor.skeleton.setFlipX(PlayerController.facingRight);
            }
            if (activePlayer.animator != null) {
                activePlayer.animator.update();
            }
            if (activePlayer != null && activePlayer.behaviour != null) {
                activePlayer.behaviour.update();
            }
        }
    }

    public static void exitActive() {
        // Deactivates before clearing, so updateActive stops positioning the actor from its next
        // call.
        if (activePlayer != null) {
            activePlayer.deactivate();
        }
        activePlayer = null;
    }
}
