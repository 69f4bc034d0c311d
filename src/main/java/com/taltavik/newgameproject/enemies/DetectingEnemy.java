/*
 * Drives an enemy that stays idle and invulnerable until the player comes within a horizontal
 * detection range. It then plays a start, loop and end attack sequence on the alien skeleton, and
 * waits out a cooldown before it can trigger again. Each frame, updateBehavior measures
 * playerDeltaX, and updateAttackState combines it with attackTimer and cooldownTimer to decide
 * when canChasePlayer starts an attack. onSignal moves the animation from ATTACK_START to
 * ATTACK_LOOP. On ATTACK_END it starts the cooldown and returns to idle. The collider box is
 * doubled while attacking and reset to speedScale otherwise.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;

public class DetectingEnemy extends Enemy {
    FrameTimer attackTimer;
    float detectionRange;
    float playerDeltaX;
    FrameTimer cooldownTimer;
    Bone eyesBone;

    public DetectingEnemy(float x, float y, int type) {
        super(272, 1, 1, AnimationIds.ALIEN_DIE, AnimationIds.ALIEN_ATTACK_START, AnimationIds.ALIEN_DIE, AnimationIds.ALIEN_DIE);
        // auxCounter keeps the spawn type so onSignal can hand it back to applyTypeState when an
        // attack ends.
        auxCounter = type;
        isInvulnerable = true;
        isOnScreen = true;
        hidden = true;
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.alienAtlas, Constants.alienSkeletonData));
        eyesBone = animator.spineActor.skeleton.findBone("eyes");

        behaviour = new BoxCollider(this);

        // Needs behaviour to exist already, because it rescales behaviour.box. It also leaves
        // currentAnimation at ALIEN_IDLE before initFromSpawn reads it.
        applyTypeState(type);
        if (type == 0) {
            hitCount = 1;
        } else if (type == 1) {
            hitCount = 0;
        }
        initFromSpawn(animator.currentAnimation, x, y);
        attackTimer = new FrameTimer(3.0f);
        cooldownTimer = new FrameTimer(4.0f);
    }

    public DetectingEnemy(float x, float y, int type, MapWrapper<String, String> dictionary) {
        this(x, y, type);
        applyProperties(dictionary);
        scaleFactor2 = 1.8f;
        resetState();
        behaviour.setLayer("enemyLayer");
        // A missing "distance" property gives a range of 200. A non-numeric value makes
        // Float.parseFloat throw NumberFormatException out of the constructor.
        detectionRange = Float.parseFloat(dictionary.getOrDefault("distance", "200"));
        animator.update();
        animator.update();
        animator.update();
        behaviour.update();
    }


    private void updateAttackState() {
        // Example: with detectionRange 200 and the player 150 units to the left, playerDeltaX is
        // -150 and its absolute value passes. An attack starts only if neither timer is running,
        // so a running attack or cooldown blocks a new one.
        if ((Math.abs(playerDeltaX) < detectionRange) && !attackTimer.isRunning() && !cooldownTimer.isRunning()) {
            canChasePlayer();
        }
        // When attackTimer fires during the loop animation, the end animation is played once and
        // the box is rescaled to speedScale. Its signal then starts the cooldown in onSignal.
        if (attackTimer.tick()) {
            if (animator.currentAnimation == AnimationIds.ALIEN_ATTACK_LOOP) {
                animator.configure(AnimationIds.ALIEN_ATTACK_END, false, 1);
                behaviour.box.setScale(speedScale * 1.0f);
            }
        }

        // Stopping both timers here re-arms detection, because the check above needs both of them
        // idle.
        if (cooldownTimer.tick()) {
            cooldownTimer.stop();
            attackTimer.stop();
        }
    }

    private void applyTypeState(int type) {
        animator.configure(AnimationIds.ALIEN_IDLE, false, -1);
        behaviour.box.setScale(speedScale * 1.0f);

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
            playerDeltaX = GamePlayView.player.position.x - position.x;

            updateAttackState();
            if (path != null) {
                applyPhysics();
            } else {
                faceTowardsPlayer();
            }
        }

        animator.update();
        behaviour.update();
    }

    public void canChasePlayer() {
        animator.configure(AnimationIds.ALIEN_ATTACK_START, false, 1);
        // Doubles the collider box for the attack. The attack-end branch and applyTypeState
        // restore it to speedScale.
        behaviour.box.setScale(speedScale * (2.0f));
        attackTimer.start();

    }

    @Override
    public void onSignal(int signal) {
        if (signal == AnimationIds.ALIEN_ATTACK_END) {
            cooldownTimer.start();
            applyTypeState(auxCounter);
        }
        if (signal == AnimationIds.ALIEN_ATTACK_START) {
            animator.configure(AnimationIds.ALIEN_ATTACK_LOOP, false, -1);
        }
    }


    @Override
    public void takeDamage(GameObject fromWhom, int damage, int requiredAnim, int state) {
        DebugManager.logDevice("Hp" + this.health);
        DebugManager.logDevice("current state" + animator.currentAnimation);
        this.health--;
        // Each hit removes exactly one point; the requiredAnim argument is not used. A hit only starts
        // an attack when none is already starting or looping.
        if ((state == STATE_DEAD || state == STATE_ACTIVE) && animator.currentAnimation != AnimationIds.ALIEN_ATTACK_START && animator.currentAnimation != AnimationIds.ALIEN_ATTACK_LOOP) {
            canChasePlayer();
        }
        if (this.health <= 0) {
            onDeath();
        }
    }

    @Override
    public void onDeath() {
        // Both fields are changed before super.onDeath runs, so they are already in place during
        // it.
        idleAnim = AnimationIds.ALIEN_DIE;
        isInvulnerable = false;
        super.onDeath();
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
        behaviour.draw(sb, cameraPos);
    }

    @Override
    public void onReset() {
        super.onReset();
        // After a reset the enemy goes straight into an attack instead of waiting to detect the
        // player.
        canChasePlayer();
    }
}
