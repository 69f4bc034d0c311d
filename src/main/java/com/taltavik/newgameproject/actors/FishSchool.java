/*
 * Moves a decorative Spine-animated school of fish in a straight line at a fixed speed, and
 * reverses it once it drifts more than a screen width from its spawn point on either axis. The
 * constructor fixes the spawn point, heading and world-space bounds, and builds the looping
 * skeleton. Each update steps the position by the velocity, passes the horizontal heading to the
 * root bone and advances the animation. render draws the skeleton relative to the camera.
 */
package com.taltavik.newgameproject.actors;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.Constants;

public class FishSchool extends Actor {

    float speed = 1f;
    /**
     * Copied from GameManager when the school is created, so a later change to the screen width
     * does not affect an existing school.
     */
    int turnThreshold = GameManager.screenWidth;
    /**
     * Holds the spawn point and is never moved afterwards, so update measures total drift from
     * spawn rather than motion per frame.
     */
    Vector3 lastPosition;
    float angle,initialAngle;
    Bone bone;

    public FishSchool(String name, float[] posProvider, float[] skeletonOffset, float angle, float[] edges, MapWrapper<String, String> config) {

        this.name = name;
        this.position = new Vector3(posProvider[0], posProvider[1], posProvider[2]);

        lastPosition = new Vector3(position);
        this.angle = angle;

        // velocity along the given angle
        this.velocity = new Vector3(-speed * GeometryUtils.cosDegrees(angle), speed * GeometryUtils.sinDegrees(angle));

        // edges holds offsets from the spawn point in the order left, top, right, bottom (indices
        // 0, 1, 2, 3).
        this.leftBound = position.x + edges[0];// convert to world coordinates
        this.rightBound = position.x + edges[2];
        this.topBound = position.y + edges[1];
        this.bottomBound = position.y + edges[3];
        initialAngle = angle;

        animator = new SkeletonEntity(this, new SpineActor(this, Constants.fishSchoolAtlas, Constants.fishSchoolSkeleton));
        this.animator.configure(PlatformUtils.hashAndStore("groupFish"), true, -1);
        bone = this.animator.spineActor.skeleton.getRootBone();
        // Scales the whole skeleton through its root bone, using skeletonOffset[0] for x and
        // skeletonOffset[1] for y.
        bone.setScale(skeletonOffset[0], skeletonOffset[1]);
    }

    @Override
    public void update() {
        // turn back once the school has drifted too far from its spawn point
        if (Math.abs(lastPosition.x - position.x) > turnThreshold || Math.abs(lastPosition.y - position.y) > turnThreshold) {
            velocity.x = -velocity.x;
            velocity.y = -velocity.y;
        }
        position.x += velocity.x;
        position.y += velocity.y;

        // Passes true while the school moves toward negative x.
        bone.setAppliedValid(0 > velocity.x);
        // angle is never changed after construction, so rotation is reset to the spawn heading on
        // every update.
        rotation = angle;
        animator.update();
    }

    @Override
    public void onSignal(int id) {

    }

    @Override
    public void onSignalValue(int id, float value, String data) {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, Vector3 cameraPosition) {
        SpineActor.drawWithOffset(spriteBatch, animator.spineActor.skeleton, cameraPosition);
    }

    @Override
    public boolean canInteract(Actor actor) {
        return false;
    }

    @Override
    public void deallocate() {

    }
}
