/*
 * An enemy with a Spine skeleton idles or walks by spawn type, can be knocked into a thrown state
 * when hit, and later rises again. Type 1 runs the shared ground-state update; other types follow
 * the ground slope, fall and face the player unless attacking. takeDamage lowers health, counts
 * jumpsLeft down from the map's jumpOverCount and chooses the reaction animation. resetAfterHit
 * restores jumpsLeft from jumpCount and plays the rise animation, whose signal brings back the
 * idle or walk animation.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.state.PlayerController;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;

public class EnemyOldMonk extends Enemy{
    private int jumpsLeft;
    private int jumpCount;

    public EnemyOldMonk(float startX, float startY, int type) {
        super(261, 3, 1, AnimationIds.OLDMONK_STAND, AnimationIds.OLDMONK_HURT, AnimationIds.OLDMONK_DEATH, AnimationIds.OLDMONK_RECOVER);
        position = new Vector3(startX, startY);
        velocity = new Vector3();
        auxCounter = type;

        // initialize animation based on a spawn behaviour
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.OLDMONK_SKELETON_PATH, Constants.OLDMONK_ATLAS_PATH));
        playIdleByType(type);
        bone = animator.spineActor.skeleton.getRootBone();
        colIndex = 0;
        rowIndex = 0;
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        initFromSpawn(animator.currentAnimation, startX, startY);
        canChasePlayer();
        DebugManager.logLevel("Enemy oldmonk Created", (short) 1);
        behaviour.setLayer("enemyLayer");
        resetState();

    }

    // Create an enemy of a given subtype using parameters

    public EnemyOldMonk(float x, float y, int type, MapWrapper<String, String> properties) {
        this(x, y, type);
        applyProperties(properties);
        // The value is parsed as a float and truncated, so "2.7" gives 2 and a missing key gives
        // 1. jumpCount keeps the original so resetAfterHit can restore jumpsLeft.
        jumpCount = jumpsLeft = (int) Float.parseFloat(properties.getOrDefault("jumpOverCount", "1"));

        behaviour.setLayer("enemyLayer");
        resetState();

    }

    /**
     * Type 0 idles in place; any other type walks at baseSpeed. velocity.x is set before the walk
     * animation starts.
     */
    private void playIdleByType(int type) {
        if (type == 0) {
            animator.configure(AnimationIds.OLDMONK_IDLE, true, -1);
        } else {
            velocity.x = baseSpeed;
            animator.configure(AnimationIds.OLDMONK_WALK, true, -1);
        }
    }

    @Override
    public void updateBehavior() {
        // update our movement animation
        if (isOnScreen && !isLocked && !isBlocked) {
            if (auxCounter == 1) {
                updateGroundState();
            } else {
                followGroundSlope();
                applyGravity();
                // Facing is frozen during the attack animation so the monk doesn't turn while
                // thrown.
                if (animator.currentAnimation != AnimationIds.OLDMONK_ATTACK) {
                    faceTowardsPlayer();
                }
            }

        } else if (isBlocked) {
            updateWhileThrown();
        } else if (isLocked) {
            updateMovement();
            applyGravity();
        } else {
            applyGravity();
            applyHurtRecoil();
        }

        animator.update();
        behaviour.update();
    }

    public void canChasePlayer() {
        // Rising blends into either the idle or the walk animation over 0.006, matching whichever
        // playIdleByType picks.
        animator.spineActor.setMix(AnimationIds.OLDMONK_RISE, AnimationIds.OLDMONK_IDLE, 6f / 1000f);
        animator.spineActor.setMix(AnimationIds.OLDMONK_RISE, AnimationIds.OLDMONK_WALK, 6f / 1000f);
    }

    @Override
    public void onSignal(int index) {
        if (index == AnimationIds.OLDMONK_RISE) {
            playIdleByType(auxCounter);
        } else if (index == hurtAnim || index == hurtAnim || index == attackAnim) {
            // Hurt or attack signals put the monk into the thrown state with the attack animation.
            enterThrownState(AnimationIds.OLDMONK_ATTACK);
        } else if (index == hurtAnim || index == hurtAnim) {
            if (health > 0) {
                playIdleByType(auxCounter);
            } else {
                onDeath();
            }
        } else if (index == idleAnim) {
            // A signal matching idleAnim plays the recover animation once.
            animator.configure(AnimationIds.OLDMONK_RECOVER, false, -1);
        }
    }

    @Override
    public void onSignalValue(int slot, float val, String type) {
    }

    @Override
    public void takeDamage(GameObject actor, int amount, int inflictedAnim, int state) {
        // Any ability in progress ends before damage is judged.
        endAbility();
        // Repeated hits during the same inflicted animation are ignored, except in the dead and
        // hit states, which always apply.
        if (animator.currentAnimation != inflictedAnim || state == STATE_DEAD || state == STATE_HIT) {
            health -= amount;
            DebugManager.logDevice("HP " + health);
            // An idle-state hit resets health to 3, so it never reaches the death branch. It only
            // counts down jumps: with jumpOverCount 2, the first hit leaves jumpsLeft at 1 with no
            // reaction, and the second drops it to 0 and plays the inflicted animation.
            if (state == STATE_IDLE) {
                health = 3;
            } else {
                health -= amount;
            }
            if (health > 0) {
                jumpsLeft--;
                if (!thrown && jumpsLeft < 1 && state == STATE_IDLE) {
                    animator.configure(inflictedAnim, true, 1);
                    paused = false;
                } else if (!thrown && state == STATE_ACTIVE) {
                    animator.configure(inflictedAnim, true, 1);
                }
            } else {
                // On death, a non-idle hit knocks the monk 3 units in the direction of the
                // attacker's horizontal velocity; an idle hit leaves it in place.
                if (state != STATE_IDLE) {
                    int facing = actor.velocity.x > 0 ? 1 : -1;
                    velocity.x = (facing * 3);
                } else {
                    velocity.x = 0;
                }
                onDeath();
            }
            if (state == STATE_DEAD && actor.typeId == 100 && PlayerController.isMountedAlt) {
                actor.onMessage(611, this);
            }
        }

        // A hit-state strike always launches the monk, even past the guard above. It gets x speed
        // 4 in the player's facing direction and y speed -12, loses solidity, and isBlocked sends
        // updateBehavior to updateWhileThrown.
        if (state == STATE_HIT) {
            isBlocked = true;
            velocity.x = 4 * PlayerController.facingDirection;
            velocity.y = -12;
            isSolid = false;
        }
    }

    @Override
    public void onLaunched() {
        super.onLaunched();
        // Once launched, the death animation loops.
        animator.configure(AnimationIds.OLDMONK_DIE, true, -1);
    }

    @Override
    public void resetAfterHit() {
        super.resetAfterHit();
        jumpsLeft = jumpCount;
        // Rising again after a hit re-arms the jump count, and the rise signal in onSignal later
        // restores the idle or walk animation.
        animator.configure(AnimationIds.OLDMONK_RISE, false, 1);
    }

    @Override
    public boolean canHit(Actor other) {
        return false;
    }

    @Override
    public void deallocate() {}

    @Override
    public void drawSprite(PolygonSpriteBatch batch, Vector3 offset) {
        SpineActor.drawWithOffset(batch, animator.spineActor.skeleton, offset);
        // The tint is set after drawing, so it shows from the next frame.
        if (tint != null){
            animator.spineActor.skeleton.setColor(tint);
        }
        behaviour.draw(batch, offset);
        renderDebugEdges(batch, offset);
    }
}
