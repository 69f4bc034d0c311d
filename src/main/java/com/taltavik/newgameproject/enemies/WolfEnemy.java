/*
 * Controls a wolf enemy whose behaviour is chosen by auxCounter. Mode 0 only updates ground state,
 * mode 1 applies gravity, faces the player and calls followGroundSlope, mode 2 pounces when the
 * player is close, and mode 3 leaps at the player and jumps back toward its spawn x.
 * updateBehavior runs the mode each tick while the wolf is on screen and not blocked. onSignal
 * chains animations as each one reports its signal, and that is where canAttack is re-armed and
 * leaps are launched. launchTowards turns a height factor and a distance into a ballistic
 * velocity.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GamePlayView;

public class WolfEnemy extends Enemy {
    private int launchPower = 80;
    private int launchHeight = 20;
    /**
     * Set in mode 3 from the skeleton, then overwritten with the player's horizontal distance on
     * every hasGroundAhead2 call.
     */
    private float boneDistance;
    /**
     * Mode 3 leap range: 0.7 times the bone gap measured in the constructor, so a gap of 200 gives
     * 140.
     */
    float jumpThreshold;
    Bone frontFoot, hindFoot;
    private boolean canAttack;
    private float playerDistance;

    public WolfEnemy(float x, float y, int aux) {
        super(256, 3, 1, AnimationIds.idleAnim, AnimationIds.runAnim, AnimationIds.spawnAnim, AnimationIds.deathAnim);
        position = new Vector3(x, y);
        velocity = new Vector3();
        auxCounter = aux;
        facing = 1;
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.wolfSkeletonFile, Constants.wolfAtlasFile));
        playStateAnimation(aux);
        animator.update();
        animator.update();
        bone = animator.spineActor.skeleton.getRootBone();
        colIndex = 0;
        rowIndex = 0;
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        initFromSpawn(animator.currentAnimation, x, y);
        DebugManager.logLevel("Enemy Wolf Created", (short) 1);
        if (auxCounter == 3) {
            boneDistance = Math.abs((animator.spineActor.skeleton.findBone("bone29").getWorldX() - bone.getWorldX()));
            jumpThreshold = boneDistance * 0.7f;
            faceTowardsPlayer();
        }
        frontFoot = animator.spineActor.skeleton.findBone("foot1");
        hindFoot = animator.spineActor.skeleton.findBone("foot2");
        resetState();
        behaviour.setLayer("enemyLayer");
        setupAnimationMix();

    }


    /**
     * Repeats resetState, the layer and the animation mix after applyProperties, so they run again
     * on top of the property values.
     */
    public WolfEnemy(float x, float y, int aux, MapWrapper<String, String> dict) {
        this(x, y, aux);
        applyProperties(dict);
        resetState();
        behaviour.setLayer("enemyLayer");
        setupAnimationMix();
    }

    private boolean hasGroundAhead2() {
        boneDistance = Math.abs((position.x - GamePlayView.player.position.x));
        // Probes for collider mask 128 ahead of the wolf by half the body width plus the player
        // gap, at position.y plus the body height. At x 100 facing right, with width 40 and the
        // player 200 away, the probe is at x 320.
        return GamePlayView.world.findColliderAtMasked(position.x + facing * behaviour.getWidth() * 0.5f + facing * boneDistance,
                position.y + behaviour.getHeight(), 128) != null;
    }

    private void updateChase() {
        playerDistance = (Math.abs(GamePlayView.player.position.x - position.x));
        // A leap needs the player inside jumpThreshold but outside the isInRange test, an armed
        // attack and ground at the landing point. Touching ground during leapAnim instead launches
        // the wolf back toward spawnPosition.x.
        if (isPlayerInRange() && canAttack && hasGroundAhead2()) {
            playAnimationIfFree(AnimationIds.windupAnim);
            canAttack = false;
        } else if (isSolid && animator.currentAnimation == AnimationIds.leapAnim) {
            playAnimationIfFree(AnimationIds.landAnim);
            launchTowards(launchHeight, spawnPosition.x, position.x, true);
        }
    }

    private boolean isPlayerInRange() {
        return playerDistance < jumpThreshold && !(isInRange(behaviour.getWidth() * 1.5f));
    }

    private boolean isPlayerClose() {
        return (Math.abs((GamePlayView.player.position.x - position.x))) < animator.getWidth() * 1.5f;
    }

    private void launchTowards(int power, float targetX, float originX, boolean newWay) {
        float distance = Math.abs(targetX - originX);
        targetAngle = (float) Math.toDegrees(Math.atan(power * 4 / distance));
        DebugManager.logDevice("Angle = " + targetAngle);
        // This local shadows the launchPower field. Power 20 over distance 160 gives atan(0.5) =
        // 26.57 degrees and sin(53.13) = 0.8, so speed is sqrt(80 / 0.8) = 10 and velocity is
        // (8.94, -4.47); newWay flips the x sign.
        float launchPower = (float) Math.sqrt((0.5f * distance) / Math.sin(Math.toRadians(2 * targetAngle)));
        velocity.y = -launchPower * GeometryUtils.sinDegrees(targetAngle);
        velocity.x = launchPower * GeometryUtils.cosDegrees(targetAngle);
        if (newWay) {
            velocity.x = -velocity.x;
        }
    }

    private void playStateAnimation(int aux) {
        // Modes 2 and 3 stand still on readyAnim, whose completion signal arms canAttack. Mode 1
        // uses readyAnim with -1, and any other mode wanders with velocity.x taken from depth.
        if (aux == 2 || aux == 3) {
            baseSpeed = 0;
            depth = 0;
            velocity.x = 0;
            animator.configure(AnimationIds.readyAnim, false, 1);
        } else if (aux == 1)
            animator.configure(AnimationIds.readyAnim, false, -1);
        else {
            animator.configure(AnimationIds.wanderAnim, false, -1);
            this.velocity.x = depth;
        }
    }

    private void playAnimationIfFree(int animCode) {
        // Windup and spawn animations are never cut short by these requests.
        if (animator.currentAnimation == AnimationIds.windupAnim)
            return;
        if (animator.currentAnimation == AnimationIds.spawnAnim)
            return;
        animator.configure(animCode, true, 1);
    }

    @Override
    public void updateBehavior() {
        if (isOnScreen && !isBlocked) {
            if (auxCounter == 0) {
                updateGroundState();
            } else if (auxCounter == 1) {
                applyGravity();
                faceTowardsPlayer();
                followGroundSlope();
            } else if (auxCounter == 2) {
                applyGravity();
                snapToGround();
                tryPounce();
                faceTowardsPlayer();
            } else if (auxCounter == 3) {
                // Mode 3 moves by velocity.x times facing, so the sign flip in launchTowards
                // decides whether a leap goes with or against facing.
                position.x += (velocity.x * facing);
                applyGravity();
                snapToGround();
                updateChase();
                if (animator.currentAnimation == AnimationIds.readyAnim)
                    faceTowardsPlayer();
            }
        } else {
            // When blocked the wolf calls updateWhileThrown; when merely off screen it only falls
            // and recoils.
            if (isBlocked) {
                updateWhileThrown();
            } else {
                applyGravity();
                applyHurtRecoil();
            }
        }
        animator.update();
        frontFoot.setScale(speedScale);
        hindFoot.setScale(speedScale);
        behaviour.update();
    }

    public void setupAnimationMix() {
        animator.spineActor.setMix(AnimationIds.recoverAnim, AnimationIds.readyAnim, 0.025f);
    }

    public void tryPounce() {
        if (isPlayerClose() && canAttack) {
            animator.configure(AnimationIds.pounceAnim, true, 1);
            canAttack = false;
        }
    }

    @Override
    public void onSignal(int signal) {
        // Signals are compared with animation ids; a hurt or attack signal restores the mode's
        // animation before the cases below run.
        if (signal == hurtAnim || signal == attackAnim)
            playStateAnimation(auxCounter);
        if (signal == AnimationIds.readyAnim) {
            canAttack = true;
            animator.configure(AnimationIds.readyAnim, true, 1);
        } else if (signal == AnimationIds.pounceAnim || signal == AnimationIds.recoverAnim) {
            velocity.x = 0;
            animator.configure(AnimationIds.readyAnim, true, 1);
        } else if (signal == AnimationIds.idleAnim) {
            playIdleAnim();
        } else if (signal == AnimationIds.windupAnim) {
            // When windup ends, the leap aims at the player's x with launchPower and clears
            // isSolid, so the landing test in updateChase waits for ground contact again.
            animator.configure(AnimationIds.leapAnim, true, 1);
            launchTowards(launchPower, GamePlayView.player.position.x, position.x, false);
            isSolid = false;
        } else if (signal == AnimationIds.landAnim) {
            // Landing chains into recoverAnim, and the mix from setupAnimationMix blends recover
            // into ready over 0.025.
            animator.configure(AnimationIds.recoverAnim, true, 1);
            velocity.x = 0;
        }
    }

    @Override
    public void onSignalValue(int signal, float value, String type) {
        if (animator.currentAnimation == AnimationIds.pounceAnim && isPlayerClose()) {
            // hit the player when the vertical bounds overlap
            if (GamePlayView.player.bottomBound >= topBound && GamePlayView.player.topBound <= bottomBound)
                GamePlayView.player.onMessage(603, this);

        }
    }

    @Override
    public boolean canHit(Actor object) {
        return false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void drawSprite(PolygonSpriteBatch batch, Vector3 cameraPosition) {
        SpineActor.drawWithOffset(batch, animator.spineActor.skeleton, cameraPosition);
        if (tint != null)
            animator.spineActor.skeleton.setColor(tint);
        behaviour.draw(batch, cameraPosition);
    }
}
