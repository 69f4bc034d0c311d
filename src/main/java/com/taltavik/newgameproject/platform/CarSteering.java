/*
 * Drives a GameObject along its PathFollower at double step and turns its rotation gradually
 * toward its direction of travel. reset returns it to the position and angle captured at
 * construction.
 */
package com.taltavik.newgameproject.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugStats;
import com.taltavik.newgameproject.PathFollower;

public class CarSteering {
    private GameObject owner;
    private boolean reversed;
    private boolean enabled = false;
    private Vector3 savedPosition;
    private float savedAngle;

    public CarSteering(GameObject owner, boolean reversed) {
        this.owner = owner;
        this.reversed = reversed;
        savedPosition = new Vector3(owner.position);
        savedAngle = owner.rotation;
    }

    public float computeAngle(Vector3 velocity, float old) {
        // Gets a base angle from the absolute components, then the quadrant branches reflect or
        // shift it; the x > 0, y < 0 case and a zero x keep the base angle.
        float calculatedAngle = GeometryUtils.angleOf(Math.abs(velocity.x), Math.abs(velocity.y));
        if (velocity.x < 0 && velocity.y < 0) {
            calculatedAngle = 180 - calculatedAngle;
        } else if (velocity.x < 0 && velocity.y >= 0) {
            calculatedAngle += 180;
        } else if (velocity.x > 0 && velocity.y > 0) {
            // In this quadrant an old angle below 90 is lifted by 360 before the wrap check.
            if (old < 90) {
                old += 360;
            }
            calculatedAngle = 360 - calculatedAngle;
        } else if (velocity.x > 0 && velocity.y < 0) {

        }

        if (!reversed) {
            calculatedAngle -= 180;
        }

        // Unwraps old by 360 so the step goes the short way: old 350 and target 10 give old -10,
        // so it eases from -10 toward 10 instead of swinging back through 180.
        if (old - calculatedAngle > 180) {
            old -= 360;
        } else if (calculatedAngle - old > 180) {
            old += 360;
        }

        DebugStats.putDebugValue("Car angle", calculatedAngle);
        DebugStats.putDebugValue("Car prev angle", old);

        // Interpolates with factor 0.1 per call; the result is not wrapped, so it can fall outside
        // 0 to 360.
        return GeometryUtils.interpolate(old, calculatedAngle, 0.1f);
    }

    public GameObject getOwner() {
        return owner;
    }

    public void update(float time) {
        float multiplier = 2;
        // The path returns a per-step velocity, stored in velocity. Both the step time and
        // the displacement are doubled.
        owner.velocity = owner.path.update(owner.position, owner.velocity, multiplier * time, 0);
        owner.position.x += owner.velocity.x * multiplier;
        owner.position.y += owner.velocity.y * multiplier;
        owner.rotation = computeAngle(owner.velocity, owner.rotation);
        // The owner updates only after its new position and rotation are set.
        owner.update();
    }

    public void render(PolygonSpriteBatch poly, Vector3 viewport) {
        owner.render(poly, viewport);
    }

    public void setController(PathFollower trackingPolygon) {
        owner.path = trackingPolygon;
    }

    public PathFollower getController() {
        return owner.path;
    }

    public void reset() {
        owner.resetObject();
        // Path progress is reset along with the object before the saved pose is restored.
        owner.path.resetIndices();
        owner.position.copyFrom(savedPosition);
        owner.rotation = savedAngle;
        owner.update();
    }
}
