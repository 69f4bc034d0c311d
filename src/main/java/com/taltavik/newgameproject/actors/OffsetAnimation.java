/*
 * Shows the offset animation skeleton at a fixed position. The constructor sets the rotation and
 * extends the bounds from the to offsets. Each frame, update advances the animation and sets the
 * root bone scale to 3, and render draws it without a tint.
 */
package com.taltavik.newgameproject.actors;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;

public class OffsetAnimation extends Actor {


    public OffsetAnimation(String name, float[] position, float[] from, float[] to) {
        this.name = name;
        this.position = new Vector3(position[0], position[1], position[2]);
        // Only from[2] is read, and it is used as the rotation.
        rotation = from[2];

        // to holds four offsets added to the bounds relative to the position: right uses to[0] and
        // left uses to[2] with x, while top uses to[1] and bottom uses to[3] with y.
        rightBound += to[0] + position[0];
        topBound += to[1] + position[1];

        leftBound += to[2] + position[0];
        bottomBound += to[3] + position[1];

        animator = new SkeletonEntity(this, new SpineActor(this, Constants.offsetAnimationAtlas, Constants.offsetAnimationSkeletonData));
        animator.configure(AnimationIds.offsetAnimation, true, -1);
    }

    @Override
    public void update() {
        animator.update();
        // The scale is set after the animation step, so the value 3 holds for the draw that
        // follows.
        animator.spineActor.skeleton.getRootBone().setScale(3);
    }

    @Override
    public void onSignal(int id) {

    }

    @Override
    public void onSignalValue(int id, float value, String stringValue) {

    }

    @Override
    public void render(PolygonSpriteBatch batch, Vector3 cameraPosition) {
        SpineActor.drawWithOffset(batch, animator.spineActor.skeleton, cameraPosition);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean canInteract(Actor otherNode) {
        return false;
    }

}
