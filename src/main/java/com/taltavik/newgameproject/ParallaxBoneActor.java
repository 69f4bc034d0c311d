/*
 * Draws a Spine skeleton as depth-shifted scenery whose two bones lean relative to the player. The
 * constructor picks a skeleton by variant, scales its root by cameraSnapshot, records bone3's rest
 * pose and its vertical gap to bone4, widens the visibility bounds by depth, and reads lockX and
 * lockY. update advances the animation and then sets the bones. render recomputes position from
 * the fixed origin and the camera centre before drawing.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.camera.CameraManager;

public class ParallaxBoneActor extends Actor {
    private Vector3 origin;
    private float baseX = 0.0f;
    private float baseY = 0.0f;
    private float boneGap = 0.0f;
    private float swayRadius;
    private Bone bone3;
    private Bone bone4;
    private final boolean lockX;
    private final boolean lockY;
    private float parallaxFactor;

    public ParallaxBoneActor(float[] entityPosition, float[] cameraSnapshot, final MapWrapper<String, String> tileAttributes, int variant) {
        this.typeId = 497;
        this.properties = tileAttributes;
        this.position = new Vector3(entityPosition[0], entityPosition[1], entityPosition[2]);
        this.origin = new Vector3(position);
        // Variant 0 loops "idle" with a 20-unit sway, and variant 1 uses the static skeleton with
        // no animation configured. Every other value uses "default"; both non-zero cases sway 8
        // units.
        if (variant == 0) {
            this.swayRadius = 20.0f;
            this.animator = new SkeletonEntity(this, new SpineActor(this, Constants.parallaxIdleAtlas, Constants.parallaxIdleSkeleton));
            this.animator.configure(PlatformUtils.hashAndStore("idle"), false, -1);
        } else if (variant == 1) {
            this.swayRadius = 8.0f;
            this.animator = new SkeletonEntity(this, new SpineActor(this, Constants.parallaxStaticAtlas, Constants.parallaxStaticSkeleton));
        } else {
            this.swayRadius = 8.0f;
            this.animator = new SkeletonEntity(this, new SpineActor(this, Constants.parallaxDefaultAtlas, Constants.parallaxDefaultSkeleton));
            this.animator.configure(PlatformUtils.hashAndStore("default"), false, -1);
        }
        this.behaviour = new BoxCollider(this);
        this.bone3 = this.animator.spineActor.skeleton.findBone("bone3");
        this.bone4 = this.animator.spineActor.skeleton.findBone("bone4");
        this.animator.spineActor.skeleton.findBone("root").setScale(cameraSnapshot[0], cameraSnapshot[1]);
        // Rest values are read after the root scale is set, and updateBones offsets from them
        // every frame.
        this.boneGap = this.bone3.getY() - this.bone4.getY();
        this.baseX = this.bone3.getX();
        this.baseY = this.bone3.getY();
        // widen the bounds by the depth-dependent parallax shift
        if (Math.abs(entityPosition[2]) <= 1000.0f) {
            // With k = |z| / (1000 - |z|), each side grows by k times half of 1.5 screen widths or
            // heights plus the collider size; for z = -500, k is 1, so leftBound moves by (1.5 *
            // screenWidth + width) / 2.
            this.leftBound -= (Math.abs(entityPosition[2]) / (1000.0f - Math.abs(entityPosition[2]))) * ((GameManager.screenWidth * 1.5f) + this.behaviour.getWidth()) / 2.0f;
            this.rightBound = ((Math.abs(entityPosition[2]) / (1000.0f - Math.abs(entityPosition[2]))) * ((GameManager.screenWidth * 1.5f) + this.behaviour.getWidth()) / 2.0f) + this.rightBound;
            this.topBound -= (Math.abs(entityPosition[2]) / (1000.0f - Math.abs(entityPosition[2]))) * ((GameManager.screenHeight * 1.5f) + this.behaviour.getHeight()) / 2.0f;
            this.bottomBound = ((Math.abs(entityPosition[2]) / (1000.0f - Math.abs(entityPosition[2]))) * ((GameManager.screenHeight * 1.5f) + this.behaviour.getHeight()) / 2.0f) + this.bottomBound;
        }
        // Only the exact text "true" locks an axis; a missing key or any other value leaves it
        // free.
        this.lockX = tileAttributes.getOrDefault("lockX", "false").equals("true");
        this.lockY = tileAttributes.getOrDefault("lockY", "false").equals("true");
        // For example, z = -200 gives 0.2 and z = 200 gives -0.2; depths within 20 of zero get no
        // parallax.
        if (Math.abs(entityPosition[2]) > 20.0f) {
            this.parallaxFactor = -entityPosition[2] / 1000.0f;
        } else {
            this.parallaxFactor = 0.0f;
        }
    }

    @Override
    public void onSignal(int eventId) {
    }

    @Override
    public void onSignalValue(int eventId, float param, String extra) {
    }

    @Override
    public void update() {
        this.animator.update();
        updateBones();
    }

    private void updateBones() {
        float angleToPlayer = (float) GeometryUtils.negAngleBetween(this.position, GamePlayView.player.position);
        float offsetX = -(this.swayRadius * GeometryUtils.cosDegrees(angleToPlayer));
        // bone3 is set on a circle of radius swayRadius around its rest pose, with sin added to X
        // and -cos added to Y; at angle 0 it sits at baseX, baseY - swayRadius.
        float offsetY = GeometryUtils.sinDegrees(angleToPlayer) * this.swayRadius;
        this.bone3.setX(offsetY + this.baseX);
        this.bone3.setY(this.baseY + offsetX);
        // bone4 copies bone3's X and keeps the Y gap measured at construction.
        this.bone4.setX(this.bone3.getX());
        this.bone4.setY(this.bone3.getY() - this.boneGap);
    }

    @Override
    public void render(PolygonSpriteBatch batch, Vector3 drawCamera) {
        // Recomputed from origin each frame, so nothing accumulates; with a factor of 0.2 the
        // actor sits 20% of the way from origin toward the camera centre, and a locked axis stays
        // at origin.
        this.position.x = origin.x + ((lockX ? 0.0f : this.parallaxFactor) * (CameraManager.getCenterX() - origin.x));
        this.position.y = origin.y + ((lockY ? 0.0f : this.parallaxFactor) * (CameraManager.getCenterY() - origin.y));
        SpineActor.drawWithOffset(batch, this.animator.spineActor.skeleton, drawCamera);
    }

    @Override
    public boolean canInteract(Actor other) {
        return false;
    }

    @Override
    public void deallocate() {
    }
}
