/*
 * Keeps the player riding a cannon of type 0 or 5, the types LaunchState sends here. It builds on
 * PlatformState: applyMovement uses moveWithTarget, while computeSpeed and handleInput do nothing
 * in this state. next first asks PlatformState.next and, only when that returns null, stops a
 * stray fly sound and lets startRide pick between staying, FallState and IdleState.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.collision.Actor;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.RotatingCannon;
import com.taltavik.newgameproject.SoundManager;

public class GroundState extends PlatformState {
    private static GroundState instance = null;

    private GroundState() {
        stateId = 920;
    }

    public static void setPlayer(Actor player) {
        // Stores the cannon in the inherited target field; startRide casts it to RotatingCannon,
        // so any other Actor type there fails with a ClassCastException.
        target = player;
    }

    public static GroundState getInstance() {
        if (instance == null) {
            instance = new GroundState();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void enter(int previousStateId) {
        super.enter(previousStateId);
        activeState.isHidden = false;
        activeState.isSolid = false;
        pending = true;
        // The ride plays at 1.3x animation speed with the fly sound, as in FlyState.enter.
        activeState.animator.spineActor.setTimeScale(1.3f);
        SoundManager.playSound(AnimationIds.flySound.intValue());
    }

    @Override
    public State next() {
        State st = super.next();
        if (st == null) {
            if (activeState.animator.currentAnimation != AnimationIds.flyAnim && SoundManager.isSoundPlaying(AnimationIds.flySound.intValue())) {
                SoundManager.stopSound(AnimationIds.flySound.intValue());
            }
            st = startRide();
        }
        return st;
    }

    @Override
    public void computeSpeed() {
    }

    @Override
    protected void applyMovement() {
        moveWithTarget();
    }

    @Override
    protected void handleInput() {
    }

    public State startRide() {
        State st;
        // Stays (null) while the cannon is disabled or the player still has velocity, unless
        // sliding, which zeroes velocity and drops to FallState. Only an enabled cannon with zero
        // velocity on both axes leads to IdleState.
        if (((RotatingCannon) target).isDisabled() || activeState.velocity.x != 0.0f || activeState.velocity.y != 0.0f) {
            if (activeState.isSliding) {
                activeState.velocity.y = 0.0f;
                activeState.velocity.x = 0.0f;
                st = FallState.getInstance();
            } else {
                st = null;
            }
        } else {
            st = IdleState.getInstance();
        }
        return st;
    }
}
