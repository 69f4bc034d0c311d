/*
 * Shows the static animation skeleton at a fixed point, playing its clip named "animation" with
 * absolute scale, rotation and a tint from the properties. Each frame, update keeps the root bone
 * scaled and advances the animation. Render draws the skeleton, sets the tint and calls
 * renderDebugEdges.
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

public class StaticAnimation extends Actor {
    Color tintColor;


    public StaticAnimation(float x, float y, float[] scale, float rotation, MapWrapper<String, String> properties) {
        typeId = 482;


        position = new Vector3(x, y);

        animator = new SkeletonEntity(this, new SpineActor(this, Constants.staticAnimationAtlas, Constants.staticAnimationSkeletonData));
        animator.configure(PlatformUtils.hashAndStore("animation"), true, -1);

        // Absolute values remove mirroring, so a scale of {-1, 1} draws unflipped at 1 by 1.
        scaleX = Math.abs(scale[0]);
        scaleY = Math.abs(scale[1]);

        float[] tint;

        // tintColor is parsed as RGBA and needs four entries; without it the tint is opaque white.
        if (properties != null && properties.get("tintColor") != null) {
            tint = GeometryUtils.parseFloatArray(properties.get("tintColor"));
        } else tint = new float[]{1, 1, 1, 1};


        this.tintColor = new Color(tint[0], tint[1], tint[2], tint[3]);


        this.rotation = rotation;
    }

    @Override
    public void update() {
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
        // The color is set after drawing, so it takes effect on the next draw.
        animator.spineActor.skeleton.setColor(tintColor);
        renderDebugEdges(batch, cameraPosition);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean canInteract(Actor otherNode) {
        return false;
    }

}
