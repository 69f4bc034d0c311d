/*
 * Drives a flying bat whose spawn type is kept in auxCounter and picks its on-screen movement.
 * Types 0 and 1 move only through applyPhysics when a path is set. Any other type wobbles and
 * turns to face the player. When it is off-screen or blocked, the same fallbacks as the other
 * enemies apply. Animation signals return it to flying after a hurt animation and switch to the
 * idle animation after the die animation.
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

public class BatEnemy extends Enemy {

    public BatEnemy(float x, float y, int type) {
        super(246, 3, 1, AnimationIds.BAT_DIE, AnimationIds.BAT_HURT, AnimationIds.BAT_HURT_ALT, AnimationIds.BAT_DIE_ALT);
        this.auxCounter = type;
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.BAT_SKELETON, Constants.BAT_ATLAS));
        if (type == 0) {
            // Only type 0 overrides hitCount, to 1. Other types keep the value set by the base
            // constructor.
            hitCount = 1;
        }
        // Must run before initFromSpawn, which receives animator.currentAnimation. Types outside
        // 0–2 configure nothing here.
        setAnimationForState(type);
        bone = animator.spineActor.skeleton.getRootBone();
        colIndex = 0;
        rowIndex = 0;
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        initFromSpawn(animator.currentAnimation, x, y);
        DebugManager.logLevel("Enemy Bat Created", (short) 1);
    }

    public BatEnemy(float x, float y, int type, MapWrapper<String, String> properties) {
        this(x, y, type);
        applyProperties(properties);
        // resetState runs after applyProperties so that the reset sees the map values. The
        // collider layer is set last, once behaviour exists.
        resetState();
        behaviour.setLayer("enemyLayer");
    }

    private void setAnimationForState(int auxCounter) {
        if (auxCounter == 0 || auxCounter == 1 || auxCounter == 2) {
            animator.configure(AnimationIds.BAT_FLY, true, -1);
        }
    }

    @Override
    public void updateBehavior() {
        // Blocked takes priority: a blocked bat only runs updateWhileThrown, even off-screen.
        // Gravity and hurt recoil apply only when it is off-screen and not blocked.
        if (!isOnScreen || isBlocked) {
            if (isBlocked) {
                updateWhileThrown();
            } else {
                applyGravity();
                applyHurtRecoil();
            }
        } else {
            if (auxCounter == 1 || auxCounter == 0) {
                // A type 0 or 1 bat with no path stays where it is on screen.
                if (path != null) {
                    applyPhysics();
                }
            } else {
                wobble();
                faceTowardsPlayer();
            }
        }
        // The animator and collider advance on every update, whichever branch ran.
        animator.update();
        behaviour.update();
    }

    @Override
    public void resetState() {
        super.resetState();
    }

    @Override
    public void onSignal(int eventId) {
        if (eventId == AnimationIds.BAT_HURT || eventId == AnimationIds.BAT_HURT_ALT) {
            // Hurt animations end by restoring the fly animation chosen for the stored spawn type.
            setAnimationForState(auxCounter);
        } else if (eventId == AnimationIds.BAT_DIE) {
            playIdleAnim();
        }
    }

    @Override
    public void onSignalValue(int eventId, float value, String event) {

    }

    @Override
    public boolean canHit(Actor otherActor) {
        // The typeId check has no effect, so the method returns false for every actor.
        if (otherActor.typeId == 100) {
        }
        return false;
    }


    @Override
    public void deallocate() {

    }

    @Override
    public void drawSprite(PolygonSpriteBatch spritebatch, Vector3 point) {
        SpineActor.drawWithOffset(spritebatch, animator.spineActor.skeleton, point);
        if (tint != null) {
            // The tint is set after the skeleton has been drawn, so it shows from the next draw
            // onward.
            animator.spineActor.skeleton.setColor(tint);
        }
        behaviour.draw(spritebatch, point);
        renderDebugEdges(spritebatch, point);
    }
}
