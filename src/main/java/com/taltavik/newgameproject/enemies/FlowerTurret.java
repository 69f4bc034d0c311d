/*
 * A stationary Spine-animated turret that fires TurretShot projectiles along its rotation angle. A
 * FrameTimer paces firing: when the timer fires while the turret is on screen, updateBehavior
 * switches to the shoot animation. A value signal from that animation then spawns the shot at the
 * "bullet" bone. Plain signals that carry the shoot or idle animation id switch between those two
 * animations. A switch event named "activate" stops or restarts the timer, and at zero health the
 * turret leaves its firing branch and plays a death sound.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.DrawOrderManager;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.InteractableSwitch;
import com.taltavik.newgameproject.SoundManager;

public class FlowerTurret extends Enemy {
    private Bone rotatorBone;
    /**
     * Shot speed in units per frame; onSignalValue splits it into x and y parts according to
     * rotation.
     */
    float speed = 5.0F;
    FrameTimer fireTimer;
    /**
     * Angle restored by resetObject; only the properties constructor assigns it, so with the
     * five-argument constructor it stays 0.
     */
    float baseRotation;
    private final Bone bulletBone;
    /**
     * Set when the level properties contain a "stopSound" key, whatever its value, and then the
     * firing sound is skipped.
     */
    boolean silent;

    public FlowerTurret(float posX, float posY, int levelType, float startRotation, float fireCooldownTime) {
        super(266, 3, 1, -1, -1, -1, -1);
        position = new Vector3(posX, posY);
        levelType = auxCounter;
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.flowerTurretSpineAtlas, Constants.flowerTurretSpineData));
        bulletBone = animator.spineActor.skeleton.findBone("bullet");
        rotatorBone = animator.spineActor.skeleton.findBone("rotator");
        behaviour = new SkeletonCollider(animator.spineActor.skeleton);

        activate4();
        playIdle(levelType);
        initFromSpawn(animator.currentAnimation,posX, posY);
        canChasePlayer();
        spawnPosition = new Vector3(posX, posY);

        // The timer starts here, so the turret fires on its own until an "activate" switch event
        // with value 0 stops it.
        fireTimer = new FrameTimer(fireCooldownTime);
        fireTimer.start();
    }

    public FlowerTurret(float posX, float posY, int levelType, float startRotation, float fireCooldownTime, MapWrapper<String,String> properties) {
        this(posX, posY, levelType, startRotation, fireCooldownTime);
        applyProperties(properties);
        // resetState runs before rotation is assigned, so the start angle is what remains after
        // the reset.
        resetState();
        rotation = startRotation;
        baseRotation = startRotation;
        behaviour.setLayer("enemyLayer");

        if (properties.containsKey("stopSound")) {
            silent = true;
        }
    }

    private void canChasePlayer() {
        // Mix times in both directions make the skeleton blend between shoot and idle instead of
        // snapping.
        animator.spineActor.setMix(AnimationIds.FLOWER_TURRET_SHOOT, AnimationIds.FLOWER_TURRET_IDLE, 0.012F);
        animator.spineActor.setMix(AnimationIds.FLOWER_TURRET_IDLE, AnimationIds.FLOWER_TURRET_SHOOT, 0.012F);
    }
    private void stopFiring() {
        animator.configure(AnimationIds.FLOWER_TURRET_IDLE, false, -1);
    }
    private void playIdle(int timeInterval) {
        animator.configure(AnimationIds.FLOWER_TURRET_IDLE, true, -1);
    }
    @Override
    public void updateBehavior() {
        // While off screen the turret only recoils and falls; it never starts a shot.
        if (!isOnScreen) {
            applyHurtRecoil();
            applyGravity();
        } else if (animator.currentAnimation != AnimationIds.FLOWER_TURRET_SHOOT && fireTimer.tick()) {
            animator.configure(AnimationIds.FLOWER_TURRET_SHOOT, false, 1);
        }

        // The root bone takes scaleX and scaleY before the animator update each frame, so changes
        // to those fields show in the next pose.
        animator.spineActor.skeleton.getRootBone().setScaleX(scaleX);
        animator.spineActor.skeleton.getRootBone().setScaleY(scaleY);
        animator.update();
        behaviour.update();
    }
    @Override
    public void move(float dx, float dy, float dz) {
        super.move(dx, dy, dz);
        // The third movement axis turns the turret, which changes the direction of every later
        // shot.
        rotation += dz;
    }
    @Override
    public void onSignal(int triggerId) {
        // A signal with the shoot id returns the turret to idle, and one with the idle id starts
        // shooting again, so the two animations can chain each other.
        if (triggerId == AnimationIds.FLOWER_TURRET_SHOOT) {
            stopFiring();
        } else if (triggerId == AnimationIds.FLOWER_TURRET_IDLE) {
            animator.configure(AnimationIds.FLOWER_TURRET_SHOOT, false, 1);
        }
    }
    @Override
    public void onSignalValue(int signalId, float delta, String data) {
        if (name.equalsIgnoreCase("EnemyFlowerTurret.006")) {
            DebugManager.logDevice("Stop");
        }
        if (!silent) {
            SoundManager.playSound(AnimationIds.SOUND_FLOWER_TURRET_SHOOT.intValue());
        }
        // Bone world coordinates are added to position, which treats them as offsets from the
        // turret's origin.
        float shotX = bulletBone.getWorldX() + position.x;
        float shotY = bulletBone.getWorldY() + position.y;

        // Only the shoot animation spawns a shot; the sound above plays whatever animation is
        // current.
        if (animator.currentAnimation == AnimationIds.FLOWER_TURRET_SHOOT) {
            TurretShot shot = new TurretShot(shotX, shotY, 1, false, speed, 1);
            // This replaces the shot's horizontal default velocity. With speed 5, rotation 0 gives
            // (5, 0) and rotation 90 gives (0, -5).
            shot.velocity = new Vector3(speed * GeometryUtils.cosDegrees(rotation), -speed * GeometryUtils.sinDegrees(rotation));
            GamePlayView.world.objects.add(shot);
            GamePlayView.world.animatedObjects.add(shot);
            DrawOrderManager.queueDrawOrderChange(shot, this, -1);
        }

    }
    @Override
    public boolean canHit(Actor obj) {
        return false;
    }
    @Override
    public void takeDamage(GameObject actor, int damage, int animationId, int state) {
        DebugManager.logDevice("HP " + health);
        if (state == STATE_IDLE) return;

        // Past this check, damage applies when state is STATE_DEAD, or when state is STATE_ACTIVE
        // and the current animation differs from animationId.
        if ((animator.currentAnimation == animationId || state != STATE_ACTIVE) && state != STATE_DEAD) {
            return;
        }

        health -= damage;
        if (health <= 0) {
            // Clearing isOnScreen sends updateBehavior into its recoil-and-gravity branch, which
            // stops further firing.
            isOnScreen = false;
            SoundManager.playSound(AnimationIds.SOUND_FLOWER_TURRET_DIE.intValue());
        }

    }

    @Override
    public void onSwitchEvent(InteractableSwitch interactableSwitch, String eventName, float value) {
        super.onSwitchEvent(interactableSwitch, eventName, value);
        if (eventName.equalsIgnoreCase("activate")) {
            // Values other than exactly 0 or 1 leave the timer unchanged.
            if (value == 0.0F) {
                fireTimer.stop();
            } else if (value == 1.0F) {
                fireTimer.start();
            }
        }
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void drawSprite(PolygonSpriteBatch batch, Vector3 offset) {
        SpineActor.drawWithOffset(batch, animator.spineActor.skeleton, offset);
        renderDebugEdges(batch, offset);
    }

    @Override
    protected void onEnable() {
        if (animator.spineActor != null && !isInvulnerable) {
        }
    }

    @Override
    public void resetObject() {
        super.resetObject();
        // This runs after the base reset, so the restored angle is the last assignment.
        rotation = baseRotation;
    }
}
