/*
 * Shows a Spine decoration that alternates between two animations chosen by type, switching
 * whenever a signal matches the current one. It uses depth-based parallax like a floating
 * background layer. The constructor keeps two sets of bounds: the inherited ones, widened for
 * layers in front of the camera plane, and raw ones that isVisibleIn shifts by the parallax
 * offset. update re-applies the scale to the root bone and advances the animation. render
 * recomputes the position from origin and the camera center before drawing.
 */
package com.taltavik.newgameproject.actors;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.camera.CameraManager;

public class ToggleDecoration extends Actor {

    /**
     * The fixed spawn point from which render and isVisibleIn measure parallax.
     */
    private Vector3 origin;
    /**
     * Unwidened world bounds taken straight from edges. leftBound and the other inherited bounds
     * hold the widened ones.
     */
    float boundLeft, boundRight, boundTop, boundBottom;
    float parallaxFactor;
    private final boolean lockX, lockY;
    /**
     * Animation ids for types 0 and 1. For any other type both stay 0.
     */
    int primaryAnim, secondaryAnim;

    public ToggleDecoration(String name, float[] location, int type, float[] edges, float[] scale, float angle, MapWrapper<String, String> config) {

        this.name = name;
        this.position = new Vector3(location[0], location[1], location[2]);
        this.origin = new Vector3(location[0], location[1], location[2]);
        this.scaleX = scale[0];
        this.scaleY = scale[1];
        // The third scale component becomes alphaScale.
        this.alphaScale = scale[2];
        this.rotation = angle;

        // animation configuration

        this.animator = new SkeletonEntity(this, new SpineActor(
                this, Constants.toggleDecorationAtlas, Constants.toggleDecorationSkeleton));
        switch (type) {
            case 0:
                primaryAnim = AnimationIds.decorationType0Primary;
                secondaryAnim = AnimationIds.decorationType0Secondary;
                break;

            case 1:
                primaryAnim = AnimationIds.decorationType1Primary;
                secondaryAnim = AnimationIds.decorationType1Secondary;
                break;
        }
        // Starts on the primary animation, with PlatformUtils.randomIntRange(1, 5) as the third
        // argument.
        this.animator.configure(primaryAnim, true, PlatformUtils.randomIntRange(1, 5));
        this.animator.spineActor.skeleton.getRootBone().setScale(this.scaleX, this.scaleY);


        // edges holds offsets in the order left, top, right, bottom (indices 0, 1, 2, 3).
        this.leftBound = this.boundLeft = location[0] + edges[0];// convert to world coordinates
        this.rightBound = this.boundRight = location[0] + edges[2];
        this.topBound = this.boundTop = location[1] + edges[1];
        this.bottomBound = this.boundBottom = location[1] + edges[3];

        // widen the bounds for layers in front of the camera plane
        if (Math.abs(location[2])<= 1000f) {
            // Example: z = 500 gives a factor of 500 / 500 = 1, so leftBound moves out by (1.5 *
            // screenWidth + 2 * abs(edges[0])) / 2. The widening here uses each edge's distance
            // rather than the animator size.
            this.leftBound -= (Math.abs(location[2]) / (1000f - Math.abs(location[2]))) * ((GameManager.screenWidth * 1.5f) + 2 * Math.abs(edges[0])) / 2;
            this.rightBound += (Math.abs(location[2]) / (1000f - Math.abs(location[2]))) * ((GameManager.screenWidth * 1.5f) + 2 * Math.abs(edges[2])) / 2;
            this.topBound -= (Math.abs(location[2]) / (1000f - Math.abs(location[2]))) * ((GameManager.screenHeight * 1.5f) + 2 * Math.abs(edges[1])) / 2;
            this.bottomBound += (Math.abs(location[2]) / (1000f - Math.abs(location[2]))) * ((GameManager.screenHeight * 1.5f) + 2 * Math.abs(edges[3])) / 2;
        }


        // Example: z = -200 gives a factor of 0.2, z = 300 gives -0.3, and within 20 of the camera
        // plane there is no parallax.
        if (Math.abs(location[2]) > 20) {
            parallaxFactor = -location[2] / 1000f;
        } else {
            parallaxFactor = 0;
        }

        // config is used without a null check here, so a null config throws NullPointerException.
        this.lockX = config.getOrDefault("lockX", "false").equals("true");
        this.lockY = config.getOrDefault("lockY", "false").equals("true");
    }

    @Override
    public void update() {
        this.animator.spineActor.skeleton.getRootBone().setScaleX(this.scaleX);
        this.animator.spineActor.skeleton.getRootBone().setScaleY(this.scaleY);
        this.animator.update();
    }

    @Override
    public void onSignal(int id) {
        // A signal matching the primary animation switches to the secondary with 1. One matching
        // the secondary switches back to the primary with a random argument from 1 to 3. Other ids
        // are ignored. When both ids are 0, id 0 always takes the first branch.
        if (id == primaryAnim) {
            animator.configure(secondaryAnim, true, 1);
        } else if (id == secondaryAnim){
            animator.configure(primaryAnim, true, PlatformUtils.randomIntRange(1,3));
        }
    }

    @Override
    public void onSignalValue(int id, float value, String data) {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, Vector3 cameraPosition) {
        // Example: origin.x = 100, camera center 600 and factor 0.2 give 200. A locked axis stays
        // at its origin value.
        this.position.x = origin.x + (CameraManager.getCenterX() - origin.x) * (lockX ? 0 : parallaxFactor);
        this.position.y = origin.y + (CameraManager.getCenterY() - origin.y) * (lockY ? 0 : parallaxFactor);
        SpineActor.drawWithOffset(spriteBatch, this.animator.spineActor.skeleton, cameraPosition);
    }

    @Override
    public boolean canInteract(Actor actor) {
        return false;
    }

    @Override
    public void deallocate() {}

    @Override
    public boolean isVisibleIn(Bounds bounds) {
        // The offset is measured from the unshifted origin, as in render. Bounds here have top
        // less than bottom.
        float xOffset = (bounds.getCenterX() - origin.x) * (lockX ? 0 : parallaxFactor);
        // Example: origin.x = 0, a bounds center of 1000 and factor 0.2 give an xOffset of 200, so
        // the raw box is tested 200 further along x.
        float yOffset = (bounds.getCenterY() - origin.y) * (lockY ? 0 : parallaxFactor);
        return
                (boundLeft + xOffset < bounds.right &&
                boundRight + xOffset > bounds.left &&
                boundTop + yOffset < bounds.bottom &&
                boundBottom + yOffset > bounds.top);
    }
}
