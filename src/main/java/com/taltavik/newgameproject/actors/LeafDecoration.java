/*
 * Shows one of four Spine leaf decorations, picked by leafType, with a loop animation, a
 * configurable tint and depth-based parallax. The constructor derives a parallax factor from the z
 * coordinate and widens the culling bounds for layers in front of the camera plane. It also reads
 * the optional lockX and lockY flags. update re-applies the scale to the root bone and advances
 * the animation. render recomputes the position from the fixed origin and the camera center before
 * drawing, so parallax is resolved at draw time.
 */
package com.taltavik.newgameproject.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.camera.CameraManager;

public class LeafDecoration extends Actor {

    /**
     * The unshifted spawn position. render derives position from it each frame, so parallax
     * offsets never accumulate.
     */
    private Vector3 origin;
    private int leafType;
    /**
     * The color render applies. The inherited tint only decides whether it is applied.
     */
    Color tint4;
    /**
     * The fraction of the camera's offset from origin that the leaf follows. 0 turns parallax off.
     */
    private float parallaxFactor;
    private final boolean lockX, lockY;

    public LeafDecoration(float[] location, int leafType, float[] scale, float angle, MapWrapper<String, String> config) {

        this.typeId = 481;
        this.position = new Vector3(location[0], location[1], location[2]);
        this.origin = new Vector3(this.position);
        this.leafType = leafType;

        // selectSpriteSet reads the field just assigned, not its parameter, so the field must be
        // set first. Each type from 1 to 4 picks its own atlas and skeleton. playLeafAnimation
        // must run afterwards, because it configures the animator created there.
        selectSpriteSet(this.leafType);
        playLeafAnimation(this.leafType);

        // Negative scale components are folded to their magnitudes.
        this.scaleX = Math.abs(scale[0]);
        this.scaleY = Math.abs(scale[1]);
        float[] tintColor = new float[]{1, 1, 1, 1};
        if (config != null && config.get("tintColor") != null) {
            // The parsed array must hold at least four values, which are read as red, green, blue
            // and alpha.
            tintColor = GeometryUtils.parseFloatArray(config.get("tintColor"));
        }
        this.tint4 = new Color(tintColor[0], tintColor[1], tintColor[2], tintColor[3]);
        this.rotation = angle;
        this.onPause();
        // widen the bounds for layers in front of the camera plane
        if (Math.abs(location[2]) <= 1000f) {
            this.leftBound -= (Math.abs(location[2]) / (1000f - Math.abs(location[2]))) * ((GameManager.screenWidth * 1.5f) + animator.getWidth()) / 2;
            this.rightBound += (Math.abs(location[2]) / (1000f - Math.abs(location[2]))) * ((GameManager.screenWidth * 1.5f) + animator.getWidth()) / 2;
            this.topBound -= (Math.abs(location[2]) / (1000f - Math.abs(location[2]))) * ((GameManager.screenHeight * 1.5f) + animator.getHeight()) / 2;
            this.bottomBound += (Math.abs(location[2]) / (1000f - Math.abs(location[2]))) * ((GameManager.screenHeight * 1.5f) + animator.getHeight()) / 2;
        }


        // Example: z = -200 gives a factor of 0.2, and z = 300 gives -0.3. Within 20 of the camera
        // plane there is no parallax.
        if (Math.abs(location[2]) > 20) {
            parallaxFactor = -location[2] / 1000f;
        } else {
            parallaxFactor = 0;
        }

        // Only the exact string "true" locks an axis. A null config leaves both axes free.
        this.lockX = config != null && config.getOrDefault("lockX", "false").equals("true");
        this.lockY = config != null && config.getOrDefault("lockY", "false").equals("true");
    }


    private void selectSpriteSet(int leafType){
        if (this.leafType == 1) {
            this.animator = new SkeletonEntity(this, new SpineActor(this, Constants.leaf1Atlas, Constants.leaf1Skeleton));
        }
        else if (this.leafType == 2) {
            this.animator = new SkeletonEntity(this, new SpineActor(this,Constants.leaf2Atlas, Constants.leaf2Skeleton));
        }
        else if (this.leafType == 3) {
            this.animator = new SkeletonEntity(this, new SpineActor(this, Constants.leafPinkAtlas, Constants.leafPinkSkeleton));
        }else if(this.leafType == 4){
            this.animator = new SkeletonEntity(this, new SpineActor(this, Constants.leaf4Atlas, Constants.leaf4Skeleton));
        }
    }
    private void playLeafAnimation(int leafType){
        // animation configuration
        if(leafType == 1) {
            this.animator.configure(PlatformUtils.hashAndStore("leaf01"), true, -1);
        } else if(leafType == 2) {
            this.animator.configure(PlatformUtils.hashAndStore("leaf02"), true, -1);
        } else if(leafType == 3) {
            this.animator.configure(PlatformUtils.hashAndStore("leafPink"), true, -1);
        } else if(leafType == 4) {
            this.animator.configure(PlatformUtils.hashAndStore("leaf04"), true, -1);
        }
    }

    @Override
    public void update() {
        // The stored scale is pushed onto the root bone every frame before the animation update.
        this.animator.spineActor.skeleton.getRootBone().setScaleX(this.scaleX);
        this.animator.spineActor.skeleton.getRootBone().setScaleY(this.scaleY);
        this.animator.update();
    }

    @Override
    public void onSignal(int id) {

    }

    @Override
    public void onSignalValue(int id, float value, String data) {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, Vector3 cameraPosition) {
        // Example: origin.x = 100, camera center 600 and factor 0.2 give 100 + 500 * 0.2 = 200.
        // The leaf trails the camera by a fifth of the distance, and a negative factor moves it
        // the other way. A locked axis keeps its origin value.
        this.position.x = origin.x + (CameraManager.getCenterX() - origin.x) * (lockX ? 0 : parallaxFactor);
        this.position.y = origin.y + (CameraManager.getCenterY() - origin.y) * (lockY ? 0 : parallaxFactor);
        SpineActor.drawWithOffset(spriteBatch, this.animator.spineActor.skeleton, cameraPosition);
        if (tint!=null) {
            animator.spineActor.skeleton.setColor(tint4);
        }
    }

    @Override
    public boolean canInteract(Actor actor) {
        return false;
    }

    @Override
    public void deallocate() {

    }
}
