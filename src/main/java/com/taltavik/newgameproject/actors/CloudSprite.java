/*
 * Shows a looping cloud skeleton at a fixed point in the level. The constructor picks one of two
 * skeleton sets from cloudType, starts an animation, and stores the absolute scale, the rotation
 * and a tint read from the properties. Each frame, update writes the scale onto the root bone
 * before advancing the animation, and render draws the skeleton and then applies the tint.
 */
package com.taltavik.newgameproject.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.Constants;

public class CloudSprite extends Actor {

    private int cloudType;
    Color tintColor;

    public CloudSprite(float x, float y, int cloudType, float[] scale, float rotation, MapWrapper<String, String> properties) {
        typeId = 484;

        position = new Vector3(x, y);
        this.cloudType = cloudType;

        // createSprite must run before playAnimation, because playAnimation configures the
        // animator that createSprite assigns.
        createSprite();
        playAnimation();


        // Absolute values drop any mirroring sign from the editor scale, so a scale of {-2, 1}
        // becomes 2 by 1.
        this.scaleX = Math.abs(scale[0]);
        this.scaleY = Math.abs(scale[1]);

        float[] tint;

        // The tintColor property is parsed into a float array read as RGBA, so it needs at least
        // four entries; without it the cloud is opaque white {1, 1, 1, 1}.
        if (properties != null && properties.get("tintColor") != null) {
            tint = GeometryUtils.parseFloatArray(properties.get("tintColor"));
        } else tint = new float[]{1, 1, 1, 1};

        this.tintColor = new Color(tint[0], tint[1], tint[2], tint[3]);

        this.rotation = rotation;
    }

    private void createSprite() {
        // Types 1 and 2 share the first cloud set, and types 3 and 4 share the second.
        if (cloudType == 1 || cloudType == 2) {
            animator = new SkeletonEntity(this, new SpineActor(this, Constants.cloudSet1Atlas, Constants.cloudSet1SkeletonData));
        } else if (cloudType == 3 || cloudType == 4) {
            animator = new SkeletonEntity(this, new SpineActor(this, Constants.cloudSet2Atlas, Constants.cloudSet2SkeletonData));
        }
    }

    private void playAnimation() {
        // Odd types play cloud1 and even types play cloud2 within their set, all with the same
        // configure arguments.
        if (cloudType == 1)
            animator.configure(PlatformUtils.hashAndStore("cloud1"), true, -1);

        else if (cloudType == 2)
            animator.configure(PlatformUtils.hashAndStore("cloud2"), true, -1);

        else if (cloudType == 3)
            animator.configure(PlatformUtils.hashAndStore("cloud1"), true, -1);

        else if (cloudType == 4)
            animator.configure(PlatformUtils.hashAndStore("cloud2"), true, -1);

    }

    @Override
    public void update() {
        // The scale is reapplied to the root bone every frame, before the animation advances.
        animator.spineActor.skeleton.getRootBone().setScaleX( scaleX);
        animator.spineActor.skeleton.getRootBone().setScaleY( scaleY);
        animator.update();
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
        // The tint is set after drawing, so it colors the skeleton from the next draw onward.
        animator.spineActor.skeleton.setColor(tintColor);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean canInteract(Actor otherNode) {
        return false;
    }

}
