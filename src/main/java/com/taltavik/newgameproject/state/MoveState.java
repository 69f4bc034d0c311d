/*
 * Supplies the per-frame horizontal movement template: next runs resetSpeed, handleInput and
 * applyMovement in that order and always returns null, so subclasses call it first and then pick
 * their own transition. Subclasses change behaviour by overriding those steps, computeSpeed or
 * easeSpeed.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.collision.GeometryUtils;
import com.taltavik.newgameproject.SceneController;

/**
 * Base for states that ease a horizontal speed each frame. velocity.x holds the current
 * speed, and position.x is moved by it.
 */
public abstract class MoveState extends State {

    /**
     * Easing factor handed to GeometryUtils; TurnState lowers it to 0.01 on entry.
     */
    public float lerpRate = 0.05f;
    public float targetSpeed;

    public float easeSpeed(float newSpeed) {
        // A zero target goes through zeroIfSmall instead of interpolate.
        if (newSpeed == 0.0f) {
            return GeometryUtils.zeroIfSmall(activeState.velocity.x, lerpRate);
        }
        return GeometryUtils.interpolate(activeState.velocity.x, newSpeed, lerpRate);
    }

    @Override
    public State next() {

        resetSpeed();
        handleInput();
        applyMovement();
        return null;
    }

    public void resetSpeed() {
        targetSpeed = 0.0f;
    }

    protected void applyMovement() {

        activeState.velocity.x = easeSpeed(targetSpeed);
        activeState.position.x += activeState.velocity.x * PlayerController.facingDirection * PlayerController.moveScaleY;
    }

    protected void handleInput() {

        // With both flags set, computeSpeed runs twice and the player ends facing right.
        if (SceneController.showOutro) {
            PlayerController.facingRight = false;
            PlayerController.facingDirection = -1;
            computeSpeed();
        }
        if (SceneController.showIntro) {
            PlayerController.facingRight = true;
            PlayerController.facingDirection = 1;
            computeSpeed();
        }
    }

    public void computeSpeed() {

        targetSpeed = PlayerController.startLives * GeometryUtils.cosDegrees(activeState.slopeAngle);
    }
}
