/*
 * Controls a skeleton enemy whose spawn type, kept in auxCounter, selects one of three behaviours.
 * Type 0 walks the ground and moves only while isArmed is set. Type 1 faces the player and stays
 * grounded. Type 2 aims at the player and cycles between aim and throw, releasing a
 * ThrownProjectile aimed at the player's position. setupForType picks the starting animation and
 * is rerun whenever a signal arrives during the hurt or attack animation. onSignal switches
 * between aiming and throwing, and onSignalValue toggles isArmed or releases the projectile. The
 * weapon and beak bones are rescaled by speedScale every frame.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GamePlayView;

public class RedIndianEnemy extends Enemy {

    /**
     * Set and cleared by onSignalValue signals 1 and 2. updateGroundState applies velocity only
     * while it is set.
     */
    private boolean isArmed;

    /**
     * Passed to isInRange in the type 2 branch to decide when an aimed shot turns into a throw.
     */
    public final int maxRange = 400;

    /**
     * Looked up only in setupForType for type 2. Its world position is added to position to place
     * the projectile in onSignalValue.
     */
    Bone lowerHandBone;
    private boolean isFiring;
    Bone weaponBone;
    Bone beakBone;

    public RedIndianEnemy(float x, float y, int type) {
        super(249, 3, 1, AnimationIds.RED_INDIAN_IDLE, AnimationIds.RED_INDIAN_ATTACK, AnimationIds.RED_INDIAN_HURT, AnimationIds.RED_INDIAN_DIE);
        auxCounter = type;

        animator = new SkeletonEntity(this, new SpineActor(this, Constants.redIndianAtlas, Constants.redIndianSkeletonData));
        // Runs before initFromSpawn so that currentAnimation already holds the type's starting
        // animation when it is read.
        setupForType(type);
        bone = animator.spineActor.skeleton.getRootBone();
        colIndex = 0;
        rowIndex = 0;
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        initFromSpawn(animator.currentAnimation, x, y);

        weaponBone = animator.spineActor.skeleton.findBone("weapon");
        beakBone = animator.spineActor.skeleton.findBone("beak");

        canChasePlayer();

        DebugManager.logLevel("Enemy Red indian Created", (short) 1);
    }

    public RedIndianEnemy(float x, float y, int type, MapWrapper<String, String> properties) {
        this(x, y, type);
        this.applyProperties(properties);
        resetState();
        behaviour.setLayer("enemyLayer");
    }


    private void canChasePlayer() {
        // Mix times of 0.004 in both directions make the aim/throw switch almost instant.
        animator.spineActor.setMix(AnimationIds.RED_INDIAN_AIM, AnimationIds.RED_INDIAN_THROW, 0.004f);
        animator.spineActor.setMix(AnimationIds.RED_INDIAN_THROW, AnimationIds.RED_INDIAN_AIM, 0.004f);
    }

    private void stopFiring() {
        isFiring = false;
        animator.configure(AnimationIds.RED_INDIAN_THROW, false, 1);
    }

    private void startFiring() {
        animator.configure(AnimationIds.RED_INDIAN_AIM, true, 1);
    }

    private void setupForType(int type) {
        if (type == 0) {
            baseSpeed = 1.2f;
            depth = baseSpeed;
            animator.configure(AnimationIds.RED_INDIAN_WALK, true, -1);
        } else if (type == 2) {
            lowerHandBone = animator.spineActor.skeleton.findBone("lowerHand");
            animator.configure(AnimationIds.RED_INDIAN_AIM, true, 1);
        } else {
            animator.configure(AnimationIds.RED_INDIAN_AIM, true, -1);
        }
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
            if (auxCounter == 0 && animator.currentAnimation == AnimationIds.RED_INDIAN_WALK) {
                updateGroundState();
            } else if (auxCounter == 2) {
                if (animator.currentAnimation == AnimationIds.RED_INDIAN_AIM) {
                    faceTowardsPlayer();
                }
                applyGravity();
                snapToGround();
                // isFiring is set once an aim animation signals. On the next frame within
                // isInRange(maxRange), stopFiring clears it and plays the throw.
                if (isFiring && isInRange(maxRange)) {
                    stopFiring();
                }
            } else if (auxCounter == 1) {
                faceTowardsPlayer();
                applyGravity();
                snapToGround();
            }
        }
        weaponBone.setScale(speedScale);
        beakBone.setScale(speedScale);
        animator.update();
        behaviour.update();
    }

    @Override
    public void onSignal(int signal) {
        // While the hurt or attack animation is current, any signal restores the type's starting
        // animation instead of continuing the aim/throw cycle.
        if (animator.currentAnimation == hurtAnim || animator.currentAnimation == attackAnim) {
            setupForType(auxCounter);
        } else {
            // When the throw ends, aiming restarts with isFiring cleared. When an aim ends, aiming
            // restarts with isFiring set, so the next in-range frame throws.
            if (signal == AnimationIds.RED_INDIAN_THROW) {
                isFiring = false;
                startFiring();
            } else if (signal == AnimationIds.RED_INDIAN_AIM) {
                isFiring = true;
                startFiring();
            } else if (signal == AnimationIds.RED_INDIAN_IDLE) {
                playIdleAnim();
            }
        }
    }

    @Override
    public void onSignalValue(int signal, float value, String name) {
        if (signal == 1) {
            isArmed = true;
        } else if (signal == 2) {
            isArmed = false;
        } else if (signal == 10) {
            // Signal 10 spawns the projectile at the lower-hand bone's world offset from position.
            // It is aimed at the player's current position and passed this enemy's facing and
            // speedScale.
            ThrownProjectile dynamite = new ThrownProjectile(position.x + lowerHandBone.getWorldX(),
                    position.y + lowerHandBone.getWorldY(),
                    GamePlayView.player.position.x, GamePlayView.player.position.y, facing, speedScale);
            GamePlayView.world.objects.add(dynamite);
            GamePlayView.world.animatedObjects.add(dynamite);
        }
    }


    @Override
    protected void updateGroundState() {
        // Only the horizontal velocity step depends on isArmed. The wall check, gravity and slope
        // following run every time.
        if (isArmed) {
            applyVelocity();
        }
        checkWallAhead();
        applyGravity();
        followGroundSlope();
        if (isSolid) {
            updateSpriteFacing();
        }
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
        // The tint is set after the skeleton is drawn, so it appears from the next drawn frame.
        if (tint != null) {
            animator.spineActor.skeleton.setColor(tint);
        }
        behaviour.draw(sb, cameraPos);
    }
}
