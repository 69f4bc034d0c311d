/*
 * Keeps the player riding an Enemy vehicle: while one is set, each frame puts the player's y 50
 * below the vehicle's y, zeroes vertical velocity and calls attachToPlayer. The public static flag
 * sends the player to FallState2, and exit plays the vehicle's one-shot animation for slot before
 * clearing it.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.collision.Actor;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.newgameproject.enemies.Enemy;

public class VehicleState extends MoveState {
    public static boolean flag;
    public static Enemy vehicle;
    public static int slot;
    private static VehicleState instance = null;

    private VehicleState() {
        stateId = 908;
    }

    public static void setVehicle(Actor s) {
        // The argument must be an Enemy, or the cast throws ClassCastException.
        vehicle = (Enemy) s;
    }

    public static void clearState() {
        vehicle = null;
        flag = false;
        slot = 0;
    }

    public static VehicleState getInstance() {
        if (instance == null) {
            instance = new VehicleState();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    private void alignToVehicle() {

        float offsetY = -50.0f;
        activeState.position.y = vehicle.position.y + offsetY;
        activeState.velocity.y = 0.0f;
        vehicle.attachToPlayer();
    }

    @Override
    public void enter(int param) {
    }

    @Override
    public State next() {
        State nextS = super.next();

        if (nextS == null) {
            if (vehicle != null) {
                alignToVehicle();
            }
            nextS = nextState();
        }
        return nextS;
    }

    @Override
    public void exit() {

        // Needs vehicle to be set; the null check in next does not guard exit.
        vehicle.playOneShotAnim(slot);
        vehicle = null;
        flag = false;
    }

    @Override
    public void computeSpeed() {
        float slopeFactor = GeometryUtils.cosDegrees(activeState.slopeAngle);
        // Writes velocity.x directly rather than targetSpeed; applyMovement then eases from this
        // value toward the zero target set by resetSpeed.
        activeState.velocity.x = (vehicle.baseSpeed * slopeFactor);
    }

    public State nextState() {
        if (flag) {
            return FallState2.getInstance();
        }
        return null;
    }
}
