/*
 * Drives a self-destructing homing enemy. Each updateBehavior call first moves it with updateAim,
 * which flies fast for a short boost and then flies slower while steering towards the player. It
 * then checks the fuse in canChasePlayer and syncs the skeleton and collider. It can end in two
 * ways: its timer fires and it explodes, or snapToGround marks it for removal once it leaves the
 * visible area or touches a matching world collider. canHit always returns false, and resetObject
 * removes it instead of restoring it.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Collider;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpineEffect;

/**
 * Flies along its own rotation every update, turning towards the player after a short boost. When
 * shootTimer fires it plays the explosion sound, spawns a blast effect and removes itself.
 * velocity is the per-update velocity.
 */
public class AimingTurretEnemy extends Enemy {
    /**
     * Advances by a fixed 16 per update, not by real frame time. The boost lasts while it is below
     * 500, so update 32 (value 512) is the first to switch to the slower speed.
     */
    private int elapsedTime;
    private float currentSpeed;
    private final int burstCount = 2;
    private final float rotationSpeed = 0.03f;
    /**
     * Started in the constructor and ticked once per update by canChasePlayer; the update in which
     * tick() returns true is the last one this object plays.
     */
    private FrameTimer shootTimer = new FrameTimer(10f);
    final int scoreValue = 500;
    final int hitPoints = 4;


    public AimingTurretEnemy(float x, float y, int facing) {
        super(284, 1, -1, -1, -1, -1,-1);
        Constants.init();
        typeId = 281;
        isOnScreen = true;
        isInvulnerable =true;
        hidden = true;
        speedScale = 0.5f;
        // Only a seed value, since updateAim overwrites both components from currentSpeed and
        // rotation on every update.
        velocity = new Vector3(2.0f,2.0f);
        position = new Vector3(x, y);
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.AIMING_TURRET_SKELETON, Constants.AIMING_TURRET_ATLAS));
        animator.configure(AnimationIds.HOMING_MISSILE_FLY, false, -1);
        behaviour = new SkeletonCollider(animator.spineActor.skeleton);
        shootTimer.start();
        layer = this;
        // position.x is decreased by cos(rotation), so rotation 0 flies towards -x and 180 flies
        // towards +x.
        if (facing==1) {
            rotation =180;
        }
        zIndex=2;
    }
    private void canChasePlayer(){
        if(shootTimer.tick()){
            SoundManager.playSound(AnimationIds.SOUND_EXPLOSION);
            SpineEffect.create(SpineEffect.blastId,position, 1,this,false,0,3);
            markedForRemoval = true;
        }
    }

    private void updateAim() {
        // Velocity is built from the speed chosen in the previous update, so the first update
        // moves by 0 (currentSpeed starts at 0) and the 4.0 boost only shows from the second
        // update.
        velocity.x = currentSpeed * GeometryUtils.cosDegrees(rotation);
        velocity.y = currentSpeed * GeometryUtils.sinDegrees(rotation);
        position.x -= velocity.x;
        position.y += velocity.y;
        elapsedTime += 16;

        if (elapsedTime < 500) {
            currentSpeed = 4.0f;
        } else {
            // after the initial boost, slow down and turn towards the player
            currentSpeed = 2.0f;

            float originalTargetAngle = (float) GeometryUtils.negAngleBetween(GamePlayView.player.position, position);
            float targetAngle = originalTargetAngle;

            // Picks the shorter way round, e.g. rotation 350 and target 10 make the target 370, so
            // the turn is +20 rather than -340. rotation itself is never normalised here.
            if (rotation - targetAngle > 180f)
                targetAngle += 360f;
            else if (targetAngle - rotation > 180f)
                targetAngle -= 360f;

            rotation = GeometryUtils.interpolate(rotation, targetAngle, rotationSpeed);

        }
    }

    @Override
    public void updateBehavior() {
        // Moving before the fuse check means the turret still travels in the update in which it
        // explodes.
        updateAim();
        canChasePlayer();
        // Applies speedScale (0.5 from the constructor) to the root bone on every update before
        // the skeleton is advanced.
        animator.spineActor.skeleton.getRootBone().setScale(speedScale);
        animator.update();
        behaviour.update();
    }

    @Override
    public void resetState() {

    }

    @Override
    public void snapToGround() {
        if (!collidesWith(GamePlayView.world.visibleRect)) {
            markedForRemoval = true;
        } else {
            // The probe point is the collider centre (position.y plus half the height). Any
            // collider found under mask 128 there removes the turret.
            Collider collider = GamePlayView.world.findColliderAtMasked(position.x, position.y + behaviour.getHeight() / 2f, 128);
            if (collider != null) {
                markedForRemoval = true;
            }
        }
    }

    @Override
    public void onSignal(int signal) {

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
        behaviour.draw(spritebatch, point);
    }

    @Override
    public void resetObject() {
        markedForRemoval = true;
    }

}
