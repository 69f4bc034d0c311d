/*
 * Holds the player inside a cannon until it fires. enter plays the launch sound, clears
 * PlayerController.isTimerRunning, drops any carried actor, calls target.aimAtTarget and sets
 * isHidden; next then pins the player to the cannon each step with no vertical speed. When the
 * cannon reports isGrounded, chooseNextState hands it to FlyState, or to GroundState for cannon
 * types 0 and 5, and exit attaches the player to the cannon. FlyState.onTransitionFrom reads
 * launched, savedTilt and savedBoost and clears launched.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.RotatingCannon;
import com.taltavik.newgameproject.SoundManager;

public class LaunchState extends State {
    protected static RotatingCannon target;
    /**
     * Shared with FlyState, which reschedules savedTilt and savedBoost while launched is true;
     * resetState clears all three along with target.
     */
    public static boolean launched = false;
    public static int savedBoost = 0;
    public static int savedTilt = 0;
    private static LaunchState instance = null;

    public LaunchState() {
        stateId = 922;
    }

    public static void setTarget(RotatingCannon player) {
        target = player;
    }

    public static void resetState() {
        target = null;
        launched = false;
        savedBoost = 0;
        savedTilt = 0;
    }

    public static LaunchState getInstance() {
        if (instance == null) {
            instance = new LaunchState();
        }
        return instance;
    }

    public static void releaseInstance() {
        instance = null;
    }

    @Override
    public void enter(int previousStateId) {
        SoundManager.playSound(AnimationIds.launchSound.intValue());

        PlayerController.isTimerRunning = false;
        // A hidden carried actor is switched off, and one of type 323 gets a throw velocity
        // pointing the way the player faces; both happen before exitActive, which clears
        // activePlayer.
        if (activePlayer != null && activePlayer.hidden) {
            activePlayer.isActive = false;
        }
        if (activePlayer != null && activePlayer.typeId == 323) {
            activePlayer.setVelocity(10.0f, -5.0f, PlayerController.facingRight ? 1.0f : -1.0f);
        }

        exitActive();
        target.aimAtTarget();
        activeState.animator.configure(AnimationIds.flyAnim, true, -1);
        activeState.resetActionTimers();
        PlayerController.isHurt = true;
        activeState.isHidden = true;

        // Spine's Skeleton.setAttachment with a null name empties the "shadow" slot, so no shadow
        // is drawn while the player is inside.
        activeState.animator.spineActor.skeleton.setAttachment("shadow", null);
    }

    @Override
    public State next() {
        activeState.position.x = target.position.x;
        activeState.position.y = target.position.y;
        // Vertical speed is zeroed each step so nothing builds up while the player sits in the
        // cannon.
        activeState.velocity.y = 0.0f;
        return chooseNextState();
    }

    @Override
    public void exit() {
        PlayerController.isHurt = false;
        // isGrounded is cleared on exit, so a later launch waits for the cannon to set it again.
        target.isGrounded = false;
        GamePlayView.player.attachToTarget(target);
    }

    public State chooseNextState() {
        State st = null;
        if (target.isGrounded) {
            // Types 0 and 5 ride via GroundState and every other type flies; the target is set
            // before getInstance so the chosen state works with this cannon.
            if (target.cannonType != 0 && target.cannonType != 5) {
                FlyState.setTarget(target);
                st = FlyState.getInstance();
            } else {
                GroundState.setPlayer(target);
                st = GroundState.getInstance();
            }
        }
        return st;
    }
}
