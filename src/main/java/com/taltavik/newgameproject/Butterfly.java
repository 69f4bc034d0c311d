/*
 * Runs a Spine-animated butterfly actor whose type picks its animation and its motion. The
 * constructor reads the map properties and then faces the butterfly toward the player. Each update
 * applies the "scale" property to the root bone. A butterfly with a path follows it. Otherwise it
 * waits until the player is within 450 units on x, then drifts sideways for types 2 and 6 or sways
 * up and down for type 5. The skeleton is then flipped to match the direction, and the animation
 * is advanced.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;

public class Butterfly extends Actor {
    private boolean triggered;
    private float angle;
    /**
     * Horizontal sign of travel, +1 or -1; velocity.x holds the positive speed, and direction
     * gives it a side.
     */
    int direction;
    /**
     * Root bone, rescaled every update with speedScale.
     */
    private Bone headBone;

    private int type;
    public Butterfly(float xpos, float ypos, int type, MapWrapper<String, String> properties){
        this.type = type;
        typeId = 492;
        this.position = new Vector3(xpos,ypos);
        velocity = new Vector3(0,0);
        if(type != 5 && type != 6){
            animator = new SkeletonEntity(this, new SpineActor(this, Constants.butterflySpine,Constants.butterflySpineAtlas));
            depth = 6f;
        }else{
            try {
                throw new Exception("Butterfly is removed from the game but it has somehow been created");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        loadProperties(properties);
        setAnimForType(type);
        headBone = animator.spineActor.skeleton.getRootBone();
        // Faces the player at spawn: +1 when the player is to the right. This replaces any
        // direction set from the movementSpeed sign.
        direction = GamePlayView.player.position.x > position.x ? 1 : -1;


    }

    private void updateDirection() {
        // A zero velocity.x counts as moving right.
        if (velocity.x < 0) {
            direction = -1;
        } else {
            direction = 1;
        }
    }

    private void applyFacing() {
        // Facing right (direction > 0) flips the skeleton on X.
        if (direction > 0) {
            animator.spineActor.skeleton.setFlipX(true);
        } else {
            animator.spineActor.skeleton.setFlipX(false);
        }
    }

    private void setAnimForType(int type) {
        switch (type) {
            case 1:
                animator.configure(AnimationIds.butterflyType1Anim,false,-1);
                break;
            case 2:
                animator.configure(AnimationIds.butterflyType2Anim,false,-1);
                break;
            case 5:
                animator.configure(AnimationIds.butterflyType5Anim,false,-1);

                break;
            case 6:
                animator.configure(AnimationIds.butterflyType6Anim, false, -1);

                break;
            default:
                // Unknown types fall back to the type 1 animation.
                animator.configure(AnimationIds.butterflyType1Anim,false,-1);

        }
    }

    /**
     * depth is used as the movement speed here. It starts at 6 for animated types. A movementSpeed
     * of "-3" gives direction -1, depth 3 and velocity.x 3.
     */
    private void loadProperties(MapWrapper<String, String> properties) {
        velocity.x = depth;
        if(properties.containsKey("movementSpeed")) {
            depth = Float.parseFloat(properties.get("movementSpeed"));
            if (depth >= 0) {
                direction = 1;
            } else {
                direction = -1;
            }

            depth = Math.abs(depth);
            velocity.x = depth;
        }

        if(properties.containsKey("scale")) {
            speedScale = Float.parseFloat(properties.get("scale"));
        }

    }

    public void move(){
        // The path returns the new velocity, and it is scaled by depth, so depth works as a speed
        // factor.
        velocity = path.update(position, velocity, depth, 0);
        position.x += velocity.x * depth;
        position.y += velocity.y * depth;

        updateRotation();
        updateDirection();
    }
    protected void updateRotation() {
        // Gives 0–90 degrees from the slope, ignoring sign. A zero velocity.x with a nonzero
        // velocity.y gives an infinite ratio in float, and atan turns that into 90.
        angle = (float) Math.toDegrees(Math.atan(Math.abs(velocity.y / velocity.x)));

        if (velocity.y < 0) {
            // A negative vertical speed maps the angle into 270–360.
            angle = (360 - angle);
        }

        // take the shorter way round when easing towards the new heading
        if (Math.abs(rotation - angle) > 180) {
            // Rotation 10 and heading 350 differ by 340, so the target becomes -10, and the ease
            // moves 20 degrees rather than 340.
            angle -= 360;
        }
        rotation = GeometryUtils.interpolate(rotation, angle, 0.1f);
    }
    @Override
    public void update() {
        if(headBone != null)
            headBone.setScale(speedScale);
        if(path != null){
            move();
        }else if(!triggered){
            if(Math.abs(position.x - GamePlayView.player.position.x) <= 450){
                triggered = true;
            }
        }else if(triggered){
            if (type == 2 || type == 6) {
                // Type 2 and 6 move by the speed magnitude times direction each frame.
                position.x += (velocity.x * direction);
            } else if (type == 5) {
                // Type 5 reuses angle as a phase that grows 1 degree per frame, so one sway takes
                // 360 frames.
                position.y += 0.2f * GeometryUtils.sinDegrees(angle);
                angle += 1;
            }
        }
        applyFacing();
        animator.update();
    }

    @Override
    public void onSignal(int signalId) {

    }

    @Override
    public void onSignalValue(int signalId, float value, String payload) {

    }

    @Override
    public void render(PolygonSpriteBatch batch, Vector3 cameraOffset) {
        SpineActor.drawWithOffset(batch, animator.spineActor.skeleton, cameraOffset);
    }

    @Override
    public boolean collidesWith(Bounds bounds) {
        // y grows downward here: a point is inside when its y lies strictly between top and
        // bottom, and its x lies strictly between left and right.
        return (position.x>bounds.getLeft() && position.x<bounds.getRight() && position.y < bounds.getBottom() && position.y > bounds.getTop() );
    }

    @Override
    public boolean canInteract(Actor other) {
        return false;
    }

    @Override
    public void deallocate() {

    }
}
