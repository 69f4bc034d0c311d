/*
 * Rope segment drawn with Spine from map data. It can follow a path and carry an attached rope
 * collider, which it moves by its own displacement each frame and again when a parent moves it.
 * The skeleton scale comes from the map bounds, and the sign of speedMultiplier mirrors the
 * skeleton and its rotation and also sets the rope's rotation. resetObject puts the object back at
 * its start, the rope at its anchor and rotation 0, and reattaches the path.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Collider;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;

public class RopedObject extends Actor {

    /**
     * Copied into rotation by resetObject.
     */
    public float savedSpeed;
    private Collider rope;
    public int mode = 0;
    public float damping = 1;
    public int repeatCount = 1;
    /**
     * Rope position recorded by attachRope, and the point the rope returns to on reset.
     */
    Vector3 anchor = new Vector3();
    public Vector3 startPosition3;
    /**
     * Its sign mirrors the skeleton, and twice its value becomes the rope's rotation.
     */
    private float speedMultiplier;
    /**
     * Set when the "hide" key exists, whatever its value. Drawing is then skipped while updates
     * continue.
     */
    private boolean hidden4;


    public RopedObject(float[] position, float[] scale, float[] rotationData, float[] bounds, MapWrapper<String, String> propertiesFromPath) {
        typeId = 498;
        this.position = new Vector3(position[0], position[1]);
        properties = propertiesFromPath;

        velocity = new Vector3();
        startPosition3 = new Vector3(this.position.x, this.position.y);

        scaleY = Math.abs(scale[1]);
        scaleX = Math.abs(scale[0]);
        rotation = rotationData[2];
        depth = 1;

        animator = new SkeletonEntity(this, new SpineActor(this, Constants.ROPE_ATLAS, Constants.ROPE_SKELETON));
        // propertiesFromPath must not be null here. A non-numeric value makes Float.parseFloat
        // throw.
        speedMultiplier = Float.parseFloat(propertiesFromPath.getOrDefault("speedMultiplier", "1"));
        playDefaultAnimation();
        hidden4 = properties.containsKey("hide");

        animator.update();
        // The scale from the scale array is replaced by bounds measured against a 300 × 45 base:
        // bounds 600 wide and 90 tall give 2 and 2.
        scaleX = Math.abs(bounds[0] - bounds[2]) / 300;
        scaleY = Math.abs(bounds[1] - bounds[3]) / 45;

    }

    private void playDefaultAnimation() {

        animator.configure(AnimationIds.ropeAnimation,
                false,
                -1);

    }


    /**
     * Moves the rope by this frame's displacement since saveLastPosition. Any exception is printed
     * and the frame continues.
     */
    public void updateRope() {
        try {
            if (rope != null) {
                rope.move(position.x - lastX,
                        position.y - lastY);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void applyPhysics() {
        // mode and damping pass to the path and scale the step, and depth (set by the "speed"
        // switch event) multiplies it further.
        velocity = path.update(position, velocity, depth, mode);
        position.x += velocity.x * damping * depth;
        position.y += velocity.y * damping * depth;


    }


    @Override
    public void update() {
        // Must run before the path step so that updateRope sees only this frame's movement.
        saveLastPosition();

        animator.spineActor.skeleton.getRootBone().setScale(scaleX, scaleY);
        animator.spineActor.skeleton.setFlipX(speedMultiplier < 0);


        if (path != null)
            applyPhysics();


        animator.spineActor.skeleton.setX(position.x);
        animator.spineActor.skeleton.setY(position.y);

        float rotation2 = speedMultiplier < 0 ? -rotation : rotation;// mirror the rotation when speedMultiplier is negative
        animator.spineActor.skeleton.getRootBone().setRotation(rotation2);


        // Runs after the bone and position changes so they take effect in this frame's pose.
        animator.spineActor.update();

        moveChildren();
        updateRope();

    }


    @Override
    public void move(float localX, float localY, float rotation) {
        super.move(localX, localY, rotation);
        this.rotation += rotation;

        float localX2 = GeometryUtils.rotatedPointX(parent.position.x, parent.position.y, position.x, position.y, rotation);
        float localY2 = GeometryUtils.rotatedPointY(parent.position.x, parent.position.y, position.x, position.y, rotation);
        float worldRotationX = localX2 - position.x;
        float worldRotationY = localY2 - position.y;
        localX += worldRotationX;
        localY += worldRotationY;
        if (rope != null) {

            try {
                rope.move(localX, localY);

                if (parent.lastRotation - parent.rotation != 0) {
                    rope.rotateAround(position, this.rotation);
                }
            } catch (Exception e) {
                DebugManager.logDevice(".................... +" + name);
                e.printStackTrace();
            }

        }
    }


    @Override
    public void onSignal(int signalId) {

    }


    @Override
    public void onSignalValue(int signalId, float value, String string) {

    }


    @Override
    public void render(PolygonSpriteBatch spriteBatch, Vector3 offset) {
        if (path != null)
            path.draw(spriteBatch, offset);


        if (!hidden4)
            SpineActor.drawWithOffset(spriteBatch, animator.spineActor.skeleton, offset);


    }


    @Override
    public boolean canInteract(Actor other) {

        return false;

    }


    /**
     * Enables the rope, sets flag 0x2000 on it, matches its rotation to speedMultiplier * 2 and
     * stores its current position as the anchor.
     */
    public void attachRope(Collider rope) {
        this.rope = rope;
        rope.enabled = true;
        rope.flags |= 0x2000;
        rope.rotation = speedMultiplier * 2;
        anchor.x = rope.position[0];
        anchor.y = rope.position[1];
        playDefaultAnimation();
    }


    @Override
    protected void onSwitchEvent(InteractableSwitch interactableSwitch, String key, float value) {

        // The rope's rotation is updated too when a rope is attached.
        if (key.equals("speedMultiplier")) {
            speedMultiplier = value;
            if (rope != null)
                rope.rotation = speedMultiplier * 2;
            playDefaultAnimation();

        } else if (key.equals("speed")) {
            // The "speed" key sets depth, which scales each path step.
            depth = value;
        }
    }


    @Override
    public void deallocate() {

    }


    @Override
    public void resetObject() {
        super.resetObject();
        // Records the position before the jump back so that movement is not later read as
        // displacement.
        saveLastPosition();
        rotation = savedSpeed;
        position.x = startPosition3.x;
        position.y = startPosition3.y;
        if (rope != null) {
            rope.setPosition(anchor.x, anchor.y);
            rope.setRotation(0);
        }
        if (path != null) {
            // Index -1 is passed when reattaching to the path.
            path.attachWithIndex(this, -1);
        }
        moveChildren();


    }

}
