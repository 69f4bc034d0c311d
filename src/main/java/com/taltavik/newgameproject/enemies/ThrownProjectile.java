/*
 * Spawns a spinning dynamite skeleton and solves for a launch velocity that carries it along a
 * ballistic arc toward a target point. RedIndianEnemy creates it when it throws. Each frame,
 * updateBehavior rotates the sprite along its direction of travel, moves x by velocity.x times
 * facing, and adds gravity5 to velocity.y. It marks the projectile for removal once it leaves
 * MapManager.expandedRect or a collider lies half the collider height from its position. On
 * contact, land zeroes the velocity and drops the collider, so later steps test behaviour for
 * null.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GamePlayView;

/**
 * Dynamite flying a ballistic arc toward a target point. velocity is its velocity.
 */
public class ThrownProjectile extends Enemy {
    /**
     * Used both in the launch solve and in applyGravity, so the arc ends at the target only while
     * both use the same value.
     */
    float gravity5;
    float angle;

    public ThrownProjectile(float x, float y, float targetX, float targetY, int facing, float scaleFactor) {
        super(254, 6, 1, -1, -1, 1, -1);
        gravity5 = 0.3f;
        Constants.loadDynamiteAssets();
        position = new Vector3(x, y);

        animator = new SkeletonEntity(this, new SpineActor(this, Constants.dynamiteAtlas, Constants.dynamiteSkeletonData));
        behaviour = new SkeletonCollider(animator.spineActor.skeleton);
        isInvulnerable = true;
        this.facing = facing;
        animator.update();
        animator.update();
        animator.update();
        canChasePlayer();
        // Needs position, set above, because the launch is solved from the distance between
        // position and the target.
        repositionPlayer(targetX, targetY);
        animator.spineActor.setTimeScale(0.5f);
        // The root bone is scaled to three times scaleFactor, so a speedScale of 1 from the
        // thrower gives a scale of 3.
        this.animator.spineActor.skeleton.getRootBone().setScale(3 * scaleFactor);
        isFacingLeft = false;
    }

    private void canChasePlayer() {
        animator.configure(AnimationIds.DYNAMITE_SPIN, true, -1);
        animator.update();
        animator.update();
        animator.update();
        behaviour.update();
        onPause();
    }

    private void checkGroundHit() {
        if (behaviour != null && GamePlayView.world.findAnyColliderAt(position.x, position.y + behaviour.getHeight() / 2) != null) {
            land();
        }
    }

    private void land() {
        velocity.x = 0;
        velocity.y = 0;
        isOnScreen = false;
        markedForRemoval = true;
        behaviour = null;
    }

    private void checkFellOff2() {
        if (!isVisibleIn(MapManager.expandedRect)) {
            markedForRemoval = true;
        }
    }

    private void repositionPlayer(float targetX, float targetY) {
        //Use Inverse projectile motion
        float deltaX = Math.abs(targetX - position.x);
        // The angle depends only on horizontal distance. deltaX 800 gives 45 degrees, and deltaX
        // 400 gives about 63.4. With deltaX 0, the float division gives infinity and atan gives 90
        // degrees.
        targetAngle = (float) Math.toDegrees(Math.atan(800 / deltaX));
        float deltaY = targetY - position.y;
        // Solves the arc equation for speed: v² = g·dx² / (2·cos²θ·(dx·tanθ + dy)), and the 1/cosθ
        // factor is applied after the square root. Example: dx 800, dy 0, θ 45 and g 0.3 give 120
        // here, √120 ≈ 10.95, and ≈ 15.49 after dividing by cos 45.
        float velocitySquared = (float) ((0.5 * gravity5 * deltaX * deltaX) / (deltaX * GeometryUtils.tanDegrees(targetAngle) + deltaY));
        float velocity;
        // A negative denominator makes sqrt return NaN rather than throw. The NaN check below
        // falls back to a speed of 9 in that case as well.
        try {
            double inverseCos = 1.0f / GeometryUtils.cosDegrees(targetAngle);
            velocity = (float) (Math.sqrt(velocitySquared) * inverseCos);
        } catch (Exception e) {
            e.printStackTrace();
            velocity = 9;
        }
        if (Float.isNaN(velocity)) {
            velocity = 9;
        }
        // For the 45-degree example this gives about (10.95, -10.95). velocity.x is a magnitude
        // whose sign comes from facing, and velocity.y grows by gravity5 each frame.
        this.velocity = new Vector3(GeometryUtils.cosDegrees(targetAngle) * velocity, -velocity * GeometryUtils.sinDegrees(targetAngle));
    }


    @Override
    public void resetState() {

    }

    @Override
    public void updateBehavior() {
        // The angle of travel against the horizontal is mirrored by facing. For facing 1 it is
        // turned a further 180 degrees so the sprite points the other way.
        angle = GeometryUtils.atanDegrees(-velocity.y / velocity.x * facing);
        rotation = angle;
        if (facing == 1) {
            rotation -= 180;
        }
        position.x += velocity.x * facing;
        applyGravity();
        checkFellOff2();
        checkGroundHit();

        animator.update();
        if (behaviour != null)
            behaviour.update();
    }

    @Override
    public void applyGravity() {
        // velocity.y has no upper limit here and timeScale is not applied, unlike the launch
        // solve's assumptions, which need neither.
        if (!isSolid) {
            velocity.y = velocity.y + gravity5;
            position.y += velocity.y;
        }
    }

    @Override
    public void onSignal(int signal) {

    }

    @Override
    public void onSignalValue(int signal, float value, String name) {
    }

    @Override
    public boolean canInteract(Actor entity) {
        // Every interaction sends message 603 to the other entity and reports false.
        entity.onMessage(603, this);
        return false;
    }

    @Override
    public boolean canHit(Actor entity) {
        return false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void drawSprite(PolygonSpriteBatch sb, Vector3 cameraPos) {
        SpineActor.drawWithOffset(sb, animator.spineActor.skeleton, cameraPos);
        if (behaviour != null)
            behaviour.draw(sb, cameraPos);
        renderDebugEdges(sb,cameraPos);
    }
}
