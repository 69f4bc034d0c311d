/*
 * Moves a chain of cars along a track built as a SnakeCollider from the given vertices, with this
 * coaster set as the track's path source. When a path is reported through onPathCreated,
 * initialiseCars gives every added car a PathFollower on that path and points the coaster and each
 * car toward the path's current point. Each active update derives a speed from the direction of
 * the track's first link, writes it to track.speed, updates the track and then steps each car with
 * that speed. A switch event named isActivated turns the coaster on or off, and resetObject leaves
 * it inactive until such an event.
 */
package com.taltavik.newgameproject.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.debug.DebugStats;
import com.taltavik.newgameproject.InteractableSwitch;
import com.taltavik.newgameproject.PathFollower;
import com.taltavik.newgameproject.SnakeCollider;
import com.taltavik.collision.GameObject;

public class RollerCoaster extends Actor {
    ItemList<CarSteering> cars;
    SnakeCollider track;
    /**
     * Speed handed to the track each frame; update keeps it between 1.0 and 3.0, and resetObject
     * sets it back to 1.0.
     */
    float frontEdgeVelocity;
    float frontCarAngle;
    boolean running = true;
    private boolean active = true;

    public RollerCoaster(String name, float[] position, float[][] vertices, MapWrapper<String, String> properties) {
        this.typeId = 314;
        this.name = name;
        this.position = new Vector3(position[0], position[1]);
        this.track = new SnakeCollider(name, position, vertices, properties);
        this.track.pathSource = this;
    }

    /**
     * The coaster's velocity is aimed at the path's current point before resetIndices, but each
     * car's velocity is aimed from its own position at the current point after the reset.
     */
    public void initialiseCars() {
        this.velocity = GeometryUtils.directionBetween(this.position, new Vector3(this.path.points[this.path.currentIndex][0], this.path.points[this.path.currentIndex][1]));
        this.path.resetIndices();
        for (int i = 0; this.cars != null && i < this.cars.size(); i++) {
            CarSteering carSteering = this.cars.get(i);
            carSteering.setController(new PathFollower(this.path));
            carSteering.reset();
            GameObject owner = carSteering.getOwner();
            owner.velocity = GeometryUtils.directionBetween(carSteering.getOwner().position, new Vector3(this.path.points[this.path.currentIndex][0], this.path.points[this.path.currentIndex][1]));
            // Only the first car keeps its follower's per-segment speeds; every later car has each
            // entry, up to the path's segmentSpeeds length, set to 1.0.
            if (i > 0) {
                for (int i2 = 0; i2 < this.path.segmentSpeeds.length; i2++) {
                    carSteering.getController().segmentSpeeds[i2] = 1.0f;
                }
            }
        }
        DebugManager.logDevice("Initialise Finish");
    }

    @Override
    public void onPathCreated(PathFollower path) {
        super.onPathCreated(path);
        initialiseCars();
    }

    public boolean isActive() {
        return this.active;
    }

    @Override
    public void update() {
        // Upper limit for frontEdgeVelocity, used as the result whenever the speed exceeds it.
        float f = 3.0f;
        if (isActive()) {
            if (this.track.links == null) {
                this.track.initSegments();
            }
            // Negated heading of the first link's step from its previous point to its current
            // point; the branch below uses it to decide whether the speed builds or drains.
            this.frontCarAngle = -GeometryUtils.angleOf(this.track.links[0].points[this.track.links[0].currentIndex][0] - this.track.links[0].points[this.track.links[0].previousIndex][0], this.track.links[0].points[this.track.links[0].currentIndex][1] - this.track.links[0].points[this.track.links[0].previousIndex][1]);
            DebugStats.putDebugValue("frontCarAngle", Float.valueOf(this.frontCarAngle));
            // Above 180 the speed grows by 0.03 times the cosine of the gap to 270; otherwise it
            // falls by 0.03 times the cosine of the gap to 90, so an angle of 90 gives cos 0 = 1
            // and takes 0.03 off.
            if (this.frontCarAngle > 180.0f) {
                this.frontEdgeVelocity += GeometryUtils.cosDegrees(Math.abs(270.0f - this.frontCarAngle)) * 0.03f;
            } else {
                this.frontEdgeVelocity -= GeometryUtils.cosDegrees(Math.abs(90.0f - this.frontCarAngle)) * 0.03f;
            }
            // Clamps to 1.0..3.0: a speed of 3.2 becomes 3.0 here, and 0.8 becomes 1.0 on the next
            // line.
            if (!(this.frontEdgeVelocity > 3.0f)) {
                f = this.frontEdgeVelocity;
            }
            this.frontEdgeVelocity = f;
            this.frontEdgeVelocity = this.frontEdgeVelocity < 1.0f ? 1.0f : this.frontEdgeVelocity;
            this.track.speed = this.frontEdgeVelocity;
            this.track.update();
            DebugStats.putDebugValue("frontEdgeVelocity", Float.valueOf(this.frontEdgeVelocity));
            if (this.cars == null) {
                DebugStats.putDebugValue("RollerCoaster", "Car is empty");
                return;
            }
            for (int i = 0; i < this.cars.size(); i++) {
                CarSteering carSteering = this.cars.get(i);
                // A car that throws only prints its stack trace, so the later cars in the loop
                // still move this frame.
                try {
                    carSteering.update(this.track.speed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSignal(int i) {
    }

    @Override
    public void onSignalValue(int i, float f, String str) {
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, Vector3 vector3) {
        // Neither cars nor track are drawn until at least one car has been added.
        if (this.cars != null) {
            for (int i = 0; i < this.cars.size(); i++) {
                this.cars.get(i).render(polygonSpriteBatch, vector3);
            }
            this.track.draw(polygonSpriteBatch, vector3);
        }
    }

    public void setActive(boolean z) {
        this.active = z;
    }

    @Override
    public boolean canInteract(Actor actor) {
        return false;
    }

    @Override
    public void onSwitchEvent(InteractableSwitch interactableSwitch, String str, float f) {
        // Any non-zero value activates the coaster and exactly 0.0 deactivates it; other event
        // names are ignored.
        if (str.equalsIgnoreCase("isActivated")) {
            if (f == 0.0f) {
                setActive(false);
            } else {
                setActive(true);
            }
        }
    }

    @Override
    public boolean isVisibleIn(Bounds bounds) {
        return this.track.collidesWith(bounds);
    }

    public void addCar(GameObject gameObject) {
        if (this.cars == null) {
            this.cars = new ItemList<>();
        }
        this.cars.add(new CarSteering(gameObject, this.track.facingRight));
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void resetChildren() {
        super.resetChildren();
        setActive(false);
        this.track.dirty = true;
    }

    /**
     * Resets the track, drops the speed to its 1.0 minimum, places the cars on the path again
     * through initialiseCars, and stays inactive until a switch event turns it on.
     */
    @Override
    public void resetObject() {
        super.resetObject();
        this.path.resetIndices();
        this.track.dirty = false;
        this.track.resetObject();
        this.frontEdgeVelocity = 1.0f;
        if (this.path != null) {
            this.path.resetIndices();
        }
        initialiseCars();
        setActive(false);
    }
}
