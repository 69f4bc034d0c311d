/*
 * Draws one of 24 plant, tree, grass or face skeletons with depth parallax. plantType picks the
 * atlas and skeleton in createSprite and the animation in playAnimation, which must run in that
 * order. The constructor adds a box collider whose size sets how far the bounds are widened for
 * depth, and derives a parallax factor from position[2]. Render then places position between the
 * stored base and the camera center before drawing, while update keeps the root bone scaled and
 * advances the animation.
 */
package com.taltavik.newgameproject.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.camera.CameraManager;

public class ParallaxPlant extends Actor {
    /**
     * basePosition holds the placed position, since render rewrites position every frame.
     */
    private Vector3 basePosition;
    Color tintColor;

    private int plantType;
    private float parallaxFactor;
    private final boolean lockX;
    private final boolean lockY;

    public ParallaxPlant(float[] position, int plantType, float[] scale, float rotation, MapWrapper<String, String> properties) {
        typeId = 482;
        this.position = new Vector3(position[0], position[1], position[2]);
        basePosition = new Vector3(this.position);
        this.plantType = plantType;

        createSprite();
        playAnimation();
        // The collider is created after the sprite, and its width and height feed the widening
        // below.
        behaviour = new BoxCollider(this);

        // Absolute values drop editor mirroring, so a scale of {-1.5, 2} becomes 1.5 by 2.
        scaleX = Math.abs(scale[0]);
        scaleY = Math.abs(scale[1]);

        // This local array shadows the tintColor field. It is read as RGBA and defaults to opaque
        // white when the property is absent.
        float[] tintColor;

        if (properties != null && properties.get("tintColor") != null) {
            tintColor = GeometryUtils.parseFloatArray(properties.get("tintColor"));
        } else tintColor = new float[]{1, 1, 1, 1};


        this.tintColor = new Color(tintColor[0], tintColor[1], tintColor[2], tintColor[3]);


        this.rotation = rotation;

        // onPause runs before the widening, which adds to the bounds in place.
        onPause();

        // Widens the bounds by |z| / (1000 - |z|) times half of (screenWidth * 1.5 + collider size).
        // For z = 200 the factor is 200 / 800 = 0.25; for z = 500 it is 1. The factor grows
        // without limit as |z| nears 1000.
        if (Math.abs(position[2]) <= 1000f) {
            // With screenWidth 800, collider width 100 and z = 200, leftBound moves out by 0.25 *
            // (1200 + 100) / 2 = 162.5.
            leftBound -= Math.abs(position[2]) / (1000 - Math.abs(position[2])) * (GameManager.screenWidth * 1.5f + behaviour.getWidth()) / 2;
            rightBound += Math.abs(position[2]) / (1000 - Math.abs(position[2])) * (GameManager.screenWidth * 1.5f + behaviour.getWidth()) / 2;
            topBound -= Math.abs(position[2]) / (1000 - Math.abs(position[2])) * (GameManager.screenHeight * 1.5f + behaviour.getHeight()) / 2;
            bottomBound += Math.abs(position[2]) / (1000 - Math.abs(position[2])) * (GameManager.screenHeight * 1.5f + behaviour.getHeight()) / 2;
        }


        // Depths within 20 of zero get a factor of 0; otherwise the factor is -z / 1000. So z =
        // 500 gives -0.5, and the plant moves half as far as the camera offset, in the opposite
        // direction.
        if (Math.abs(position[2]) > 20)
            parallaxFactor = -position[2] / 1000;
        else parallaxFactor = 0;


        // Only the exact lowercase text "true" locks an axis.
        this.lockX = properties.getOrDefault("lockX", "false").equals("true");
        this.lockY = properties.getOrDefault("lockY", "false").equals("true");
    }

    /**
     * Types 15 to 21 share the tree skeleton, and types 22 and 23 share the grass skeleton. Any
     * other type outside 1 to 24 leaves animator unassigned, so update and render need a type in
     * that range.
     */
    private void createSprite() {
        switch (plantType) {
            case 1:
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.plant1Atlas, Constants.plant1SkeletonData));
                break;
            case 2:
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.plant2Atlas, Constants.plant2SkeletonData));
                break;
            case 3:
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.plant3Atlas, Constants.plant3SkeletonData));
                break;
            case 4:
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.plant4Atlas, Constants.plant4SkeletonData));
                break;
            case 5:
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.plant5Atlas, Constants.plant5SkeletonData));
                break;
            case 6:
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.plant6Atlas, Constants.plant6SkeletonData));
                break;
            case 7:
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.plant7Atlas, Constants.plant7SkeletonData));
                break;
            case 8:
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.plant8Atlas, Constants.plant8SkeletonData));
                break;
            case 9:
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.plant9Atlas, Constants.plant9SkeletonData));
                break;
            case 10:
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.plant10Atlas, Constants.plant10SkeletonData));
                break;
            case 11:
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.plant11Atlas, Constants.plant11SkeletonData));
                break;
            case 12:
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.plant12Atlas, Constants.plant12SkeletonData));
                break;
            case 13:
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.plant13Atlas, Constants.plant13SkeletonData));
                break;
            case 14:
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.plant13Atlas, Constants.plant14SkeletonData));
                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                // The seven tree types share one skeleton and differ only by the animation chosen
                // in playAnimation.
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.treeAtlas, Constants.treeSkeletonData));
                break;
            case 22:
            case 23:
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.grassAtlas, Constants.grassSkeletonData));
                break;
            case 24:
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.monsterFaceAtlas, Constants.monsterFaceSkeletonData));
                // Logs the face skeleton's unscaled size through DebugManager when the skeleton is
                // built.
                DebugManager.logDevice("monster face width: " + animator.getWidth() + " Height: " + animator.getHeight());
                break;
        }
    }

    /**
     * Needs the animator from createSprite. Types 1 and 11 both play the animation named
     * "animation", and types 15 to 21 play tree01 to tree07 in order. Type 22 plays grassBig, 23
     * plays grass2 and 24 plays stand.
     */
    private void playAnimation() {
        switch (plantType) {
            case 1:
                animator.configure(PlatformUtils.hashAndStore("animation"), true, -1);
                break;
            case 2:
                animator.configure(PlatformUtils.hashAndStore("plant2"), true, -1);
                break;
            case 3:
                animator.configure(PlatformUtils.hashAndStore("plant3"), true, -1);
                break;
            case 4:
                animator.configure(PlatformUtils.hashAndStore("plant4"), true, -1);
                break;
            case 5:
                animator.configure(PlatformUtils.hashAndStore("plant5"), true, -1);
                break;
            case 6:
                animator.configure(PlatformUtils.hashAndStore("plant6"), true, -1);
                break;
            case 7:
                animator.configure(PlatformUtils.hashAndStore("plant7"), true, -1);
                break;
            case 8:
                animator.configure(PlatformUtils.hashAndStore("plant8"), true, -1);
                break;
            case 9:
                animator.configure(PlatformUtils.hashAndStore("plant9"), true, -1);
                break;
            case 10:
                animator.configure(PlatformUtils.hashAndStore("plant10"), true, -1);
                break;
            case 11:
                animator.configure(PlatformUtils.hashAndStore("animation"), true, -1);
                break;
            case 12:
                animator.configure(PlatformUtils.hashAndStore("plant12"), true, -1);
                break;
            case 13:
                animator.configure(PlatformUtils.hashAndStore("plant13"), true, -1);
                break;
            case 14:
                animator.configure(PlatformUtils.hashAndStore("plant14"), true, -1);
                break;
            case 15:
                animator.configure(PlatformUtils.hashAndStore("tree01"), true, -1);
                break;
            case 16:
                animator.configure(PlatformUtils.hashAndStore("tree02"), true, -1);
                break;
            case 17:
                animator.configure(PlatformUtils.hashAndStore("tree03"), true, -1);
                break;
            case 18:
                animator.configure(PlatformUtils.hashAndStore("tree04"), true, -1);
                break;
            case 19:
                animator.configure(PlatformUtils.hashAndStore("tree05"), true, -1);
                break;
            case 20:
                animator.configure(PlatformUtils.hashAndStore("tree06"), true, -1);
                break;
            case 21:
                animator.configure(PlatformUtils.hashAndStore("tree07"), true, -1);
                break;
            case 22:
                animator.configure(PlatformUtils.hashAndStore("grassBig"), true, -1);
                break;
            case 23:
                animator.configure(PlatformUtils.hashAndStore("grass2"), true, -1);
                break;
            case 24:
                animator.configure(PlatformUtils.hashAndStore("stand"), true, -1);
                break;
        }

    }

    @Override
    public void update() {
        // The scale is written to the root bone every frame before the animation advances, so a
        // changed scaleX or scaleY shows on the next update.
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

        // With base x = 1000, camera center x = 1400 and z = -200 (factor 0.2), x becomes 1000 +
        // 0.2 * 400 = 1080 when lockX is false. With lockX true, x stays at 1000.
        position.x = basePosition.x + (lockX ? 0 : parallaxFactor) * (CameraManager.getCenterX() - basePosition.x);
        position.y = basePosition.y + (lockY ? 0 : parallaxFactor) * (CameraManager.getCenterY() - basePosition.y);
        // This draw uses the tint set on the previous render, since the color is applied after
        // this call.
        SpineActor.drawWithOffset(batch, animator.spineActor.skeleton, cameraPosition);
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

    @Override
    public boolean isVisibleIn(Bounds bounds) {
        // This override ignores its bounds argument and always answers true.
        return true;
    }
}
