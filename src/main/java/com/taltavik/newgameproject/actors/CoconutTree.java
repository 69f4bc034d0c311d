/*
 * Draws a coconut tree skeleton with depth parallax. The constructor reads the depth from
 * position[2], widens the bounds for deep objects and derives a parallax factor from that depth.
 * Each render then places position between the stored base and the camera center by that factor
 * before drawing. Meanwhile update keeps the root bone scaled and advances the animation.
 */
package com.taltavik.newgameproject.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.camera.CameraManager;

public class CoconutTree extends Actor {
    private Vector3 basePosition;

    private float parallaxFactor;
    Color tintColor;


    private final boolean lockX;
    private final boolean lockY;

    public CoconutTree(float[] position, float[] scale, float rotation, MapWrapper<String, String> properties) {
        typeId = 480;
        this.position = new Vector3(position[0], position[1], position[2]);
        // basePosition keeps the placed position, because render overwrites position every frame.
        basePosition = new Vector3(this.position);
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.coconutTreeAtlas, Constants.coconutTreeSkeletonData));
        animator.configure(PlatformUtils.hashAndStore("coconutTree"), true, -1);
        scaleX = Math.abs(scale[0]);
        scaleY = Math.abs(scale[1]);

        float[] tint;

        if (properties != null && properties.get("tintColor") != null) {
            tint = GeometryUtils.parseFloatArray(properties.get("tintColor"));
        } else tint = new float[]{1, 1, 1, 1};


        this.tintColor = new Color(tint[0], tint[1], tint[2], tint[3]);


        this.rotation = rotation;

        // onPause runs before the widening below, which adjusts the bounds in place.
        onPause();

        // Widening uses the unscaled skeleton size. At z = 200 each side grows by 0.25 times half
        // of (screenWidth * 1.5 + width).
        if (Math.abs(position[2]) <= 1000f) {
            leftBound -= Math.abs(position[2]) / (1000 - Math.abs(position[2])) * (GameManager.screenWidth * 1.5f + animator.getWidth()) / 2;
            rightBound += Math.abs(position[2]) / (1000 - Math.abs(position[2])) * (GameManager.screenWidth * 1.5f + animator.getWidth()) / 2;
            topBound -= Math.abs(position[2]) / (1000 - Math.abs(position[2])) * (GameManager.screenHeight * 1.5f + animator.getHeight()) / 2;
            bottomBound += Math.abs(position[2]) / (1000 - Math.abs(position[2])) * (GameManager.screenHeight * 1.5f + animator.getHeight()) / 2;
        }

        // Depths within 20 units of zero get no parallax. Otherwise the factor is -z / 1000, so z
        // = 200 gives -0.2 and z = -300 gives 0.3.
        if (Math.abs(position[2]) > 20)
            parallaxFactor = -position[2] / 1000;
        else parallaxFactor = 0;

        // An axis locks only when its property is exactly the lowercase text "true"; any other
        // value leaves that axis moving with parallax.
        this.lockX = properties.getOrDefault("lockX", "false").equals("true");
        this.lockY = properties.getOrDefault("lockY", "false").equals("true");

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

        // With base x = 100, camera center x = 600 and factor -0.2, x becomes 100 - 0.2 * 500 = 0.
        // Positive depths therefore drift against the camera and negative depths follow it.
        position.x = basePosition.x + (lockX ? 0 : parallaxFactor) * (CameraManager.getCenterX() - basePosition.x);
        position.y = basePosition.y + (lockY ? 0 : parallaxFactor) * (CameraManager.getCenterY() - basePosition.y);
        SpineActor.drawWithOffset(batch, animator.spineActor.skeleton, cameraPosition);
        // The color is set after drawing, so it shows from the next draw onward.
        if (tint != null) animator.spineActor.skeleton.setColor(tint);

    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean canInteract(Actor otherNode) {
        return false;
    }
}
