/*
 * Drives a hopping walker configured from its spawn properties "speed", "distance" and
 * "jumpVelocity". Each on-screen update applies gravity and snaps to ground only while the walker
 * is not rising. It moves x during WALK and switches to JUMP as soon as it is grounded. A value
 * event during JUMP applies the jump impulse, and for type 1 it may reverse direction. The end
 * signal of JUMP returns it to WALK. Death sets the die animation as idle, launches the walker
 * upward and detaches it from its surface.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.Collider;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.InteractableSwitch;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.state.PlayerController;

/**
 * Hops continuously: it walks by velocity.x, then jumps whenever it is grounded. Type 0 faces
 * the player. Type 1 patrols around its spawn point and flips by direction.
 */
public class WalkerEnemy extends Enemy {
    private float patrolDistance;
    private float moveSpeed = 3.0f;
    /**
     * A copy of the spawn point, used as the centre of type 1's patrol.
     */
    private Vector3 startPosition5;
    private float jumpVelocity;

    public WalkerEnemy(float x, float y, int type, MapWrapper<String, String> properties) {
        super(265, 3, 1, AnimationIds.WALKER_DIE, AnimationIds.WALKER_DIE, AnimationIds.WALKER_DIE, AnimationIds.WALKER_DIE);
        this.auxCounter = type;
        this.position = new Vector3(x, y);
        startPosition5 = new Vector3(position);

        animator = new SkeletonEntity(this, new SpineActor(this, Constants.WALKER_SKELETON, Constants.WALKER_ATLAS));
        animator.configure(AnimationIds.WALKER_WALK, false, -1);
        this.properties = properties;
        readPatrolSettings(properties);

        this.isInvulnerable = true;
        this.hidden = true;

        // The default string is "3.0". A value that is not a number makes Float.parseFloat throw
        // NumberFormatException.
        moveSpeed = Float.parseFloat(properties.getOrDefault("speed", "" + moveSpeed));

        // Only type 1 gets horizontal speed. depth holds it, and the velocity
        // starts at (depth, 0).
        depth = (type == 1 ? moveSpeed : 0);
        this.velocity = new Vector3(depth, 0);

        // rowIndex and colIndex are not assigned in this class, so the collider gets whatever
        // values the base class holds.
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        initFromSpawn(AnimationIds.WALKER_WALK, x, y);
        applyProperties(properties);

        // A negative value lifts the walker. While velocity.y is below 0, updateBehavior
        // skips ground snapping.
        jumpVelocity = Float.parseFloat(properties.getOrDefault("jumpVelocity", "" + -15));
        this.isOnScreen = true;
        animator.update();
    }

    private void readPatrolSettings(MapWrapper<String, String> properties) {
        // Read only for type 1. With the default 300, the walker turns once it is more than 150
        // from its start.
        if (this.auxCounter == 1)
            this.patrolDistance = Float.parseFloat(properties.getOrDefault("distance", "" + 300));
    }

    @Override
    public void updateBehavior() {
        if (!isOnScreen || isBlocked) {
            if (isBlocked) {
                updateWhileThrown();
            } else {
                applyGravity();
                applyHurtRecoil();
            }
        } else {
            applyGravity();
            // A rising walker (velocity.y below 0) is not snapped, so the jump is not cancelled by
            // the ground it just left.
            if (velocity.y >= 0)
                snapToGround();
            if (animator.currentAnimation == AnimationIds.WALKER_WALK)
                position.x += velocity.x;
            // A grounded walker switches to JUMP straight away, which makes it hop continuously.
            // isSolid is set by snapToGround and cleared by the jump event.
            if (isSolid && animator.currentAnimation == AnimationIds.WALKER_WALK) {
                animator.configure(AnimationIds.WALKER_JUMP, false, 1);
            }
        }
        // Facing runs even when the walker is off-screen or blocked.
        if (auxCounter == 0)
            faceTowardsPlayer();
        else if (auxCounter == 1)
            updateSpriteFlip();
        animator.update();
        behaviour.update();
    }

    @Override
    public void snapToGround() {
        // Skipped once idleAnim is current (onDeath sets it to the die animation) and while
        // isActive is set.
        if (animator.currentAnimation != idleAnim && !isActive) {
            Collider collider = GamePlayView.world.findColliderAtMasked(position.x, position.y + behaviour.getHeight() / 2f * scaleFactor2, 2176);
            if (collider == null) {
                isSolid = false;
                onParentLost();
            } else {
                if (collider.isDeath) {
                    onMessage(602, this);
                    velocity.y = 0;
                } else {
                    if (collider.dontPatrol) {
                        onLedge = true;
                    } else {
                        onLedge = false;
                    }

                    // Intersections are taken at the unscaled half height, while the probe above
                    // and the snap below scale it by scaleFactor2.
                    float[] intersection = collider.intersectionPoints(position.x, position.y + behaviour.getHeight() / 2f);
                    int flag = GeometryUtils.nearestIndex(intersection, position.y + behaviour.getHeight() / 2f);
                    // For example, an intersection at 400 with height 64 and scaleFactor2 0.93
                    // gives ceil(400 − 29.76) = 371.
                    position.y = (float) Math.ceil(intersection[flag] - (behaviour.getHeight()/2f * scaleFactor2));
                    gravity2O = 0.5f;
                    isSolid = true;
                    attachToSurface(collider);
                }
            }
        }

    }

    @Override
    public void faceTowardsPlayer() {
        // Uses the opposite sign of FrogEnemy: facing becomes 1 when the player is to the right.
        if (GamePlayView.player.position.x > position.x) {
            facing = 1;
            animator.spineActor.skeleton.setFlipX(false);
        } else {
            facing = -1;
            animator.spineActor.skeleton.setFlipX(true);
        }
    }


    @Override
    public void onSignal(int eventId) {
        if (eventId == AnimationIds.WALKER_JUMP) {
            animator.configure(AnimationIds.WALKER_WALK, false, -1);
        }
    }

    @Override
    public void onSignalValue(int eventId, float value, String event) {
        // Any value event during JUMP launches the walker with jumpVelocity and marks it airborne.
        if (animator.currentAnimation == AnimationIds.WALKER_JUMP) {
            velocity.y = jumpVelocity;
            isSolid = false;
            if (auxCounter == 1) {
                // turn back towards the start point once half the patrol distance is exceeded
                if (Math.abs(position.x - startPosition5.x) > patrolDistance / 2) {
                    // Reverses only when moving away from the start. For example, with start 100
                    // and distance 300, a walker at 260 moving right turns left, while one already
                    // heading back keeps going.
                    if (position.x > startPosition5.x && velocity.x > 0) {
                        velocity.x = -Math.abs(velocity.x);
                    }
                    if (position.x < startPosition5.x && velocity.x < 0) {
                        velocity.x = Math.abs(velocity.x);
                    }
                }
            }
        }
    }

    @Override
    public void takeDamage(GameObject go, int dam, int requiredAnim, int state) {
        // dam is ignored: each hit in STATE_DEAD or STATE_ACTIVE removes exactly 1 health, and
        // death comes at 0 or below.
        if (state == STATE_DEAD || state == STATE_ACTIVE) {
            health -= 1;
            if (health <= 0) {
                onDeath();
            }
        }
        // Runs whether or not health was taken above.
        if (state == STATE_DEAD && go.typeId == 100 && PlayerController.isMountedAlt) {
            go.onMessage(611, this);
        }

    }

    @Override
    void updateSpriteFlip() {
        // A velocity.x of 0 leaves the skeleton unflipped.
        animator.spineActor.skeleton.setFlipX(velocity.x < 0);
    }

    @Override
    public void onDeath() {
        idleAnim = AnimationIds.WALKER_DIE;
        isInvulnerable = false;
        // The negative y launches the body upward, following the same sign as jumpVelocity.
        velocity.y = -9;
        velocity.x = 0;
        isOnScreen = false;
        isFacingLeft = false;
        isLocked = false;
        paused = false;
        isSolid = false;
        removeFromParent();
        animator.configure(idleAnim, true, -1);
    }

    @Override
    public void onSwitchEvent(InteractableSwitch entity, String attribute, float value) {
        super.onSwitchEvent(entity, attribute, value);
        // Restores the spawn speed: 0 for type 0, and a positive moveSpeed for type 1, so a type 1
        // walker heads right whatever its direction was before.
        velocity.x = depth;
    }

    @Override
    public boolean canHit(Actor actor) {
        return false;
    }


    @Override
    public void deallocate() {

    }

    @Override
    public void drawSprite(PolygonSpriteBatch spritebatch, Vector3 point) {
        SpineActor.drawWithOffset(spritebatch, animator.spineActor.skeleton, point);
        if (tint != null) {
            animator.spineActor.skeleton.setColor(tint);
        }

        behaviour.draw(spritebatch, point);
    }
}
