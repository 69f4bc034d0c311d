/*
 * Drives a ghost enemy with three spawn variants. Variants 0 and 1 play the idle clip and move
 * through applyPhysics only when a path is set, and variant 0 also sets hitCount to 1. Variant 2
 * plays the chase clip, faces the player and wobbles. Each frame updateBehavior moves it by
 * variant and state, then updates the animator and collider, and onSignal restarts the variant
 * clip after hurt or attack and calls playIdleAnim after dying.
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

public class Ghost extends Enemy {
    /**
     * Spawn variant read by playVariant and updateBehavior. Values other than 0, 1 and 2 configure
     * no clip and get no on-screen movement.
     */
    int variant;
    public Ghost(float x, float y, int variant) {
        super(245, 3, 1, AnimationIds.GHOST_DIE, AnimationIds.GHOST_HURT, AnimationIds.GHOST_ATTACK, AnimationIds.GHOST_DEAD);
        this.position = new Vector3(x, y);
        this.velocity = new Vector3();
        this.variant = variant;
        if(variant == 0)
            this.hitCount = 1;
        this.animator = new SkeletonEntity(this, new SpineActor(this, Constants.GHOST_SKELETON, Constants.GHOST_ATLAS));
        playVariant(variant);
        this.bone = animator.spineActor.skeleton.getRootBone();
        this.rowIndex = 0;
        this.colIndex = 0;
        this.behaviour = new BoxCollider(this, rowIndex, colIndex);
        // initFromSpawn receives the clip that playVariant configured, so that call has to come
        // first.
        initFromSpawn(animator.currentAnimation,x,y);
        DebugManager.logLevel("Enemy GHOST Created", (short) 1);
    }

    public Ghost(float x, float y, int variant, MapWrapper<String, String> properties) {
        this(x, y, variant);
        applyProperties(properties);
        behaviour.setLayer("enemyLayer");
        resetState();
    }

    private void playVariant(int variant) {
        if(variant == 0  ) {
            animator.configure(AnimationIds.GHOST_IDLE, true, -1);
        } else if(variant == 1 ){
            animator.configure(AnimationIds.GHOST_IDLE, true, -1);
        } else if(variant == 2) {
            animator.configure(AnimationIds.GHOST_CHASE, true, -1);
        }
    }

    @Override
    public void updateBehavior() {
        if(isOnScreen && !isBlocked) {
            // Variants 0 and 1 get no movement step on screen unless a path exists.
            if((variant ==1 || variant ==0) && path!=null)
                applyPhysics();
            else if (variant == 2) {
                faceTowardsPlayer();
                wobble();
            }
        }
        else if(isBlocked) {
            // A blocked ghost moves as thrown; one off screen and not blocked only falls and
            // recoils.
            updateWhileThrown();
        }
        else {
            applyGravity();
            applyHurtRecoil();
        }
        // Animator and collider update every frame, whichever branch ran.
        animator.update();
        behaviour.update();
    }

    @Override
    public void resetState() {
        super.resetState();
    }

    @Override
    public void onSignal(int id) {
        // A finished hurt or attack clip restarts the variant clip, the death clip hands over to
        // playIdleAnim, and other clips cause no change.
        if(id == AnimationIds.GHOST_HURT || id == AnimationIds.GHOST_ATTACK ) {
            playVariant(variant);
        } else if(id == AnimationIds.GHOST_DIE) { // Death
            playIdleAnim();
        }
    }

    @Override
    public void onSignalValue(int id, float value, String valueType) {

    }

    @Override
    public boolean canHit(Actor other) {
        // Returns false for every actor, whatever its typeId.
        if (other.typeId == 100){
        }
        return false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void drawSprite(PolygonSpriteBatch spriteBatch, Vector3 cameraPosition) {
        SpineActor.drawWithOffset(spriteBatch, animator.spineActor.skeleton, cameraPosition);
        if (tint != null) {
            animator.spineActor.skeleton.setColor(tint);
        }
        behaviour.draw(spriteBatch, cameraPosition);
    }

}
