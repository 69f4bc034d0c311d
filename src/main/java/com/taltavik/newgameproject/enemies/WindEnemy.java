/*
 * Runs a short-lived wind projectile for a BoneBombBoss parent: it moves horizontally, falls under
 * a gravity chosen by size and vanishes after landing. updateBehavior is the per-tick driver and
 * tests for a player hit only until the first contact. On the first tick with positive velocity.y,
 * the motion multiplier speedScale4 switches to the shared static windSpeed. Landing starts
 * vanishAnim, whose completion signal removes the enemy. The boss dying, a state-change callback
 * or resetObject also remove it.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.SpineEffect;

public class WindEnemy extends Enemy {
    public float speedScale4 = 1;
    public float targetSpeed;
    private boolean hasLanded, needsHitCheck = true, hasRisen;
    float gravityScale;
    /**
     * Shared by every instance; onRise copies it into speedScale4, and resetWindSpeed sets it to
     * 0.
     */
    public static float windSpeed;
    public static float windDrag = 0.15f;
    public static float windLift = 0.25f;

    public WindEnemy(float x, float y, int aux, boolean isBig) {
        super(235, 1, 1, -1, -1, -1, -1);
        // Smaller instances get stronger gravity: 0.5 per tick against 0.3 for big ones, before
        // the speedScale4 multiplier.
        if (!isBig)
            gravityScale = 0.5f;
        else
            gravityScale = 0.3f;
        Constants.ensureLoaded();
        position = new Vector3(x, y);
        velocity = new Vector3();
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.windSkeletonFile, Constants.windAtlasFile));
        behaviour = new SkeletonCollider(animator.spineActor.skeleton);
        animator.configure(AnimationIds.floatAnim, false, -1);
        activate4();
        facing = aux;
        isInvulnerable = true;
        initFromSpawn(animator.currentAnimation, x, y);
        speedScale = 2.5f;
        bone.setScale(speedScale);
    }

    public static void resetWindSpeed() {
        windSpeed = 0;
    }

    private void onRise() {
        // From here on, horizontal steps and gravity are both scaled by windSpeed. velocity.x and
        // targetSpeed reset to 0, so horizontal movement stops.
        speedScale4 = windSpeed;
        targetSpeed = 0;
        velocity.x = 0;
    }

    private void onLand() {
        if (!hasLanded) {
            hasLanded = true;
            rotation = 0;
            velocity.x = 0;
            targetSpeed = 0;
            animator.configure(AnimationIds.vanishAnim, false, 1);
            isFacingLeft = false;
        }
    }

    @Override
    public void updateBehavior() {
        if (((BoneBombBoss) parent).dying) {
            markedForRemoval = true;
        }
        // needsHitCheck is cleared on the first overlap, so later overlaps do nothing.
        if (needsHitCheck && behaviour.collidesWith(GamePlayView.player.behaviour)) {
            applyHitOnPlayer();
            needsHitCheck = false;
        }
        updateFacing();
        checkWallAhead();
        if (!hasLanded) {
            if (velocity.y < 0) {
                // Tilts the skeleton along its path while velocity.y is negative. With velocity
                // (2, -2), atan(1) gives 45, so rotation is 135; a skeleton facing -1 gets 180
                // more.
                rotation = GeometryUtils.atanDegrees(-velocity.y / velocity.x) + 90;
                if (facing == -1)
                    rotation += 180;
            } else {
                rotation = -180;
                if (facing == -1)
                    rotation = 0;
            }
        }
        if (!hasLanded) {
            velocity.x = GeometryUtils.interpolate(velocity.x, targetSpeed, 1);
            position.x += (velocity.x * speedScale4);
            applyGravity();
            snapToGround();
        }
        // onRise runs once, on the first tick that velocity.y turns positive.
        if (velocity.y > 0 && !hasRisen) {
            onRise();
            hasRisen = true;
        }
        // onLand is guarded by hasLanded, so vanishAnim starts once and the rotation and movement
        // blocks above stop running.
        if (isSolid && !hasLanded) {
            onLand();
        }
        animator.update();
        behaviour.update();
    }

    @Override
    public void applyGravity() {
        if (isSolid) return;
        // With speedScale4 1 and timeScale 1, a small one gains 0.5 per tick, moving 0.5, 1.0 and
        // 1.5 units on successive ticks.
        velocity.y += gravityScale * speedScale4;
        position.y += velocity.y * speedScale4 * timeScale;
    }

    void updateFacing() {
        if (velocity.x > 0)
            facing = 1;
        else
            facing = -1;
    }

    public void applyHitOnPlayer() {
        // The flag is cleared even when the player is off screen, so updateBehavior does not retry
        // a missed hit.
        needsHitCheck = false;
        if (GamePlayView.player.isOnScreen)
            GamePlayView.player.onMessage(603, this);
    }

    @Override
    public void onSignal(int signal) {
        if (signal == AnimationIds.vanishAnim)
            markedForRemoval = true;
    }

    @Override
    public void onSignalValue(int signal, float value, String type) {
    }

    @Override
    public void onStateChangeCount(int state, SpineEffect effect, int trackIndex) {
        markedForRemoval = true;
    }

    @Override
    public boolean collidesWith(Bounds otherBounds) {
        return true;
    }

    @Override
    public boolean canInteract(Actor object) {
        return false;
    }

    @Override
    public boolean containsPoint(Bounds otherBounds) {
        return true;
    }

    @Override
    public boolean canHit(Actor object) {
        return false;

    }

    @Override
    public void takeDamage(GameObject attacker, int damage, int requiredAnim, int state) {
    }

    @Override
    public void deallocate() {
    }


    @Override
    public void drawSprite(PolygonSpriteBatch batch, Vector3 cameraPosition) {
        SpineActor.drawWithOffset(batch, animator.spineActor.skeleton, cameraPosition);
        behaviour.draw(batch, cameraPosition);
    }

    @Override
    public void resetObject() {
        markedForRemoval = true;
    }
}
