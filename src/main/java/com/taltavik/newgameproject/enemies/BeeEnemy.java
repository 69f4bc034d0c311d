/*
 * Drives a flying bee that only moves while its fly animation is playing. With a path it moves
 * through applyPhysics; without one it stays in place and faces the player. Off-screen or blocked
 * bees use the shared gravity, recoil and thrown handling. Hurt signals put the fly animation
 * back, and the die signal plays the idle animation.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;

public class BeeEnemy extends Enemy {

    /**
     * Stored for setIdleAnimation, which ignores it. Apart from that, only the constructor's
     * hitCount choice depends on it.
     */
    private int beeIndex;

    public BeeEnemy(float x, float y, int beeIndex) {
        super(247, 2, 1, AnimationIds.BEE_DIE, AnimationIds.BEE_HURT, AnimationIds.BEE_HURT_ALT, AnimationIds.BEE_DIE_ALT);
        position = new Vector3(x, y);
        velocity = new Vector3();
        this.beeIndex = beeIndex;
        depth = 1.0f;
        facing = 1;
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.BEE_SKELETON, Constants.BEE_ATLAS));
        setIdleAnimation(beeIndex);
        if (beeIndex == 0) {
            // Only index 0 changes hitCount, to 1.
            hitCount = 1;
        }
        // The skeleton is advanced twice before the root bone is cached and the collider is built
        // from this entity.
        animator.update();
        animator.update();
        bone = animator.spineActor.skeleton.getRootBone();
        colIndex = 0;
        rowIndex = 0;
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        DebugManager.logLevel("Enemy BEE Created", (short) 1);
        // Receives BEE_FLY as the current animation, because setIdleAnimation configured it above.
        initFromSpawn(animator.currentAnimation, x, y);
    }

    public BeeEnemy(float x, float y, int beeIndex, MapWrapper<String, String> properties) {
        this(x, y, beeIndex);
        applyProperties(properties);
        resetState();
        behaviour.setLayer("enemyLayer");
    }

    private void setIdleAnimation(int beeIndex) {
        // Every index gets the same BEE_FLY setup.
        animator.configure(AnimationIds.BEE_FLY, false, -1);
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
            // While a hurt or die animation plays, the bee neither moves nor turns; only the
            // animator and collider advance.
            if (animator.currentAnimation == AnimationIds.BEE_FLY) {
                if (path != null) {
                    applyPhysics();
                } else {
                    faceTowardsPlayer();
                }
            }
        }
        animator.update();
        behaviour.update();
    }

    @Override
    public void resetState() {
        super.resetState();
    }

    @Override
    public void onSignal(int eventId) {
        if (eventId == AnimationIds.BEE_HURT || eventId == AnimationIds.BEE_HURT_ALT) {
            // Returning to BEE_FLY after a hurt animation is what lets updateBehavior move the bee
            // again.
            setIdleAnimation(beeIndex);
        } else if (eventId == AnimationIds.BEE_DIE) {
            playIdleAnim();
        }
    }

    @Override
    public void onSignalValue(int eventId, float value, String event) {

    }

    @Override
    public boolean canHit(Actor otherActor) {
        return false;
    }


    @Override
    public void deallocate() {

    }

    @Override
    public void drawSprite(PolygonSpriteBatch spritebatch, Vector3 point) {
        SpineActor.drawWithOffset(spritebatch, animator.spineActor.skeleton, point);
        if (tint != null) {
            // Set after drawing, so a new tint appears from the next frame on.
            animator.spineActor.skeleton.setColor(tint);
        }
        behaviour.draw(spritebatch, point);
    }
}
