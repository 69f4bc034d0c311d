/*
 * A singleton state with id 912 that launches the player off a SwingObject. setJumpSource must be
 * called before enter, because enter reads jumpBone and jumpBoneRef to get the launch direction;
 * exit then clears both. The launch uses a fixed horizontal target speed of 6, velocity.y -10 and
 * lerpRate 1. handleInput, computeSpeed and resetSpeed are overridden to do nothing. next returns
 * LandingState once velocity.y turns positive, unless MoveState.next returns a state first.
 */
package com.taltavik.newgameproject.state;

import com.esotericsoftware.spine.Bone;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.SceneController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SwingObject;

public class JumpState2 extends MoveState
{
    private static SwingObject jumpBone;
    private static Bone jumpBoneRef;
    private static JumpState2 instance = null;

    public JumpState2() {
        stateId = 912;
    }

    private void launch(float speedX, float speedY, int facingDirection) {
        activeState.animator.configure(AnimationIds.ANIM_DOUBLE_JUMP_ALT, true, 1);
        // Only the magnitudes of the inputs are used, e.g. speedX -6 gives targetSpeed 6 and
        // speedY 10 gives velocity.y -10. Direction comes from facingDirection.
        this.targetSpeed = Math.abs(speedX);
        activeState.velocity.y = -Math.abs(speedY);
        PlayerController.facingDirection = facingDirection;
        PlayerController.facingRight = facingDirection == 1;
        this.lerpRate = 1.0f;
    }

    public static void setJumpSource(SwingObject swingObject, Bone swingBone) {
        jumpBone = swingObject;
        jumpBoneRef = swingBone;
    }

    public static void clearStatics() {
        jumpBone = null;
        jumpBoneRef = null;
        instance = null;
    }

    public static JumpState2 getInstance() {
        if (instance == null) {
            instance = new JumpState2();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void resetSpeed() {
    }

    @Override
    public float easeSpeed(float targetSpeed) {
        return GeometryUtils.moveTowards(activeState.velocity.x, targetSpeed, this.lerpRate);
    }

    @Override
    protected void handleInput() {
    }

    @Override
    public void enter(int previousStateId) {
        // The sign of the bone length sets the direction. Example: a negative length gives
        // jumpVelX -6, which becomes facing -1 unless a scene flag overrides it.
        int direction = GeometryUtils.signOf(JumpState2.jumpBone.getBoneLength(JumpState2.jumpBoneRef));
        float jumpVelX = direction * 6;
        int facing = 0;
        // showIntro is checked after showOutro, so it wins when both are set. Bone direction is
        // used only when neither flag is set.
        if (SceneController.showOutro) {
            facing = -1;
        }
        if (SceneController.showIntro) {
            facing = 1;
        }
        if (facing == 0) {
            facing = direction;
        }
        this.launch(jumpVelX, 10.0f, facing);
        DebugManager.logDevice("jumpVelX: " + jumpVelX);
        SoundManager.playSound(AnimationIds.SOUND_JUMP);
    }

    @Override
    public void computeSpeed() {
    }

    @Override
    public State next() {
        State nextState = super.next();
        if (nextState == null) {
            nextState = this.nextState();
        }
        return nextState;
    }

    @Override
    public void exit() {
        JumpState2.jumpBone = null;
        JumpState2.jumpBoneRef = null;
    }

    public State nextState() {
        return (activeState.velocity.y > 0.0f) ? LandingState.getInstance() : null;
    }
}
