/*
 * Controls a floating enemy whose type chooses its movement. Type 0 plays a throw animation and
 * rests on the ground. Type 1 repeats a float, land, fall and recoil cycle driven by animation
 * signals. Type 2 hovers and follows a path when it has one. Type 3 hovers in place.
 * applyTypeState and startAttackAnim pick the animation for a type, and onSignal chains the next
 * state, returning to the type's animation after hurt or attack. Gravity here adds gravity6 per
 * frame up to 8, scaled by timeScale, and only while not solid. takeDamage with STATE_IDLE only
 * plays a requested animation.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FrameTimer;

public class RomiEnemy extends Enemy {
    private boolean isDiving;
    private boolean isRising;
    public float speedScale3 = 1f;
    /**
     * Added to velocity.y each frame by applyGravity while the enemy is not solid.
     */
    float gravity6 = 0.3f;
    /**
     * Starts true. playRecoil clears it, and startFall and canChasePlayer set it again. Type 1
     * applies gravity only while it is set.
     */
    private boolean isFloating = true;
    /**
     * When this timer fires in updateBehavior, it is stopped and canAttack is cleared.
     */
    public FrameTimer cooldownTimer;
    public boolean canAttack;
    Vector3 startPosition4;
    private int type;

    public RomiEnemy(float x, float y, int type) {
        super(258, 3, 1, AnimationIds.ROMI_IDLE, AnimationIds.ROMI_ATTACK, AnimationIds.ROMI_HURT, AnimationIds.ROMI_DIE);
        this.type = type;
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.romiAtlas, Constants.romiSkeletonData));
        if (type == 2) {
            hitCount = 1;
        }
        // applyTypeState and setupMixes work only on the animator, so they can run before the
        // collider exists. initFromSpawn then reads the animation they chose.
        applyTypeState(type);
        setupMixes();
        activate4();
        bone = animator.spineActor.skeleton.getRootBone();
        colIndex = 0;
        rowIndex = 0;
        behaviour = new SkeletonCollider(animator.spineActor.skeleton);
        initFromSpawn(animator.currentAnimation, x, y);
        DebugManager.logLevel("Enemy Romi Created", (short) 1);


        startPosition4 = new Vector3();
        cooldownTimer = new FrameTimer(0.5f);
    }

    private void startAttackAnim() {
        // There is no branch for type 1, so for that type this call changes nothing.
        if (type == 0)
            animator.configure(AnimationIds.ROMI_THROW, false, -1);
        else if (type == 3) {
            isDiving = true;
            animator.configure(AnimationIds.ROMI_HOVER, false, -1);
        } else if (type == 2) {
            canChasePlayer();
        }
    }

    public RomiEnemy(float x, float y, int type, MapWrapper<String, String> dictionary) {
        this(x, y, type);
        applyProperties(dictionary);
        resetState();
        behaviour.setLayer("enemyLayer");
    }

    private void playRecoil() {
        if (animator.currentAnimation != AnimationIds.ROMI_RECOIL) {
            isFloating = false;
            animator.configure(AnimationIds.ROMI_RECOIL, false, 1);
        }
    }

    private void startFall() {
        isSolid = false;
        isFloating = true;
        // Launches against gravity. With gravity6 at 0.3, velocity.y climbs from -9 to 0 in 30
        // frames and passes 0.5 about two frames later, which makes the type 1 branch play the
        // recoil.
        velocity.y = -9;
        animator.configure(AnimationIds.ROMI_FALL, false, -1);
    }

    private void playIdleAir() {
        if (animator.currentAnimation != AnimationIds.ROMI_LAND) {
            animator.configure(AnimationIds.ROMI_LAND, false, 1);
        }
    }

    private void setupMixes() {
        animator.spineActor.setMix(AnimationIds.ROMI_FALL, AnimationIds.ROMI_FLOAT, 0.003f);
        animator.spineActor.setMix(AnimationIds.ROMI_HURT, AnimationIds.ROMI_THROW, 0.003f);
        animator.spineActor.setMix(AnimationIds.ROMI_HURT, AnimationIds.ROMI_HOVER, 0.003f);
        animator.spineActor.setMix(AnimationIds.ROMI_FLOAT, AnimationIds.ROMI_LAND, 0.003f);
        animator.spineActor.setMix(AnimationIds.ROMI_LAND, AnimationIds.ROMI_FALL, 0.003f);
        animator.spineActor.setMix(AnimationIds.ROMI_HOVER, AnimationIds.ROMI_HURT, 0.003f);
        animator.spineActor.setMix(AnimationIds.ROMI_HURT, AnimationIds.ROMI_LAND, 0.003f);
        animator.spineActor.setMix(AnimationIds.ROMI_HURT, AnimationIds.ROMI_FLOAT, 0.003f);
        animator.spineActor.setMix(AnimationIds.ROMI_FALL, AnimationIds.ROMI_HURT, 0.003f);
        animator.spineActor.setMix(AnimationIds.ROMI_FLOAT, AnimationIds.ROMI_HURT, 0.003f);
        animator.spineActor.setMix(AnimationIds.ROMI_RECOIL, AnimationIds.ROMI_HURT, 0.003f);
        animator.spineActor.setMix(AnimationIds.ROMI_RECOIL, AnimationIds.ROMI_FLOAT, 0.003f);
    }

    private void applyTypeState(int type) {
        if (type == 2 || type == 3) {
            animator.configure(AnimationIds.ROMI_HOVER, true, -1);
        } else if (type == 1) {
            canChasePlayer();
        } else {
            startAttackAnim();
        }
    }

    @Override
    public void updateBehavior() {
        // Checked before the on-screen test, so the cooldown runs down even while the enemy is off
        // screen or blocked.
        if (cooldownTimer.tick()) {
            cooldownTimer.stop();
            canAttack = false;
        }
        if (!isOnScreen || isBlocked) {
            if (isBlocked) {
                updateWhileThrown();
            } else {
                applyHurtRecoil();
                applyGravity();
            }
        } else {
            if (type == 3) {
                // type 3 stays where it is while on screen
            } else if (type == 2) {

                if (path != null) {
                    if (!isRising) {
                        // While not rising, the enemy follows its path and records its current y
                        // as the anchor for the rise and dive offsets.
                        applyPhysics();
                        startPosition4.y = position.y;
                    } else {
                        if (!isDiving) {
                            // Eases position.y toward 60 past the anchor by the 0.05 interpolation
                            // factor each frame. The dive branch eases back and clears both flags
                            // once within 1 unit of the anchor.
                            position.y = GeometryUtils.interpolate(position.y, startPosition4.y + 60, 0.05f);
                        } else {
                            position.y = GeometryUtils.interpolate(position.y, startPosition4.y, 0.05f);
                            if (Math.abs(position.y - startPosition4.y) < 1) {
                                isDiving = false;
                                isRising = false;
                            }
                        }
                    }
                }
            } else if (type == 1) {
                if (isFloating) {
                    applyGravity();
                }
                snapToGround();
                if (isSolid) {
                    // Touching ground while floating or hurt plays ROMI_LAND once. Its signal then
                    // calls startFall, which relaunches the enemy.
                    if (animator.currentAnimation == AnimationIds.ROMI_FLOAT || animator.currentAnimation == AnimationIds.ROMI_HURT) {
                        playIdleAir();
                    }
                }
                if (isFloating) {
                    if (animator.currentAnimation == AnimationIds.ROMI_FALL) {
                        // During a fall, velocity.y above 0.5 means the launch speed has been used
                        // up, so the recoil plays. Its signal returns to floating.
                        if (velocity.y > 0.5f) {
                            playRecoil();
                        }
                    }
                }
            } else if (type == 0) {
                applyGravity();
                snapToGround();
            }
        }
        animator.update();
        behaviour.update();
    }

    @Override
    public void applyGravity() {
        if (!isSolid) {
            velocity.y += gravity6;
            // Caps the fall speed at 8 per frame before timeScale is applied.
            if (velocity.y > 8) {
                velocity.y = 8;
            }
            position.y += velocity.y * timeScale;
        }
    }

    public void canChasePlayer() {
        // Restores normal animation speed before floating starts.
        this.animator.spineActor.setTimeScale(1);
        isFloating = true;
        animator.configure(AnimationIds.ROMI_FLOAT, false, -1);
    }

    @Override
    public void onSignal(int signal) {
        if (signal == AnimationIds.ROMI_HURT) {
            startAttackAnim();
        } else if (signal == AnimationIds.ROMI_RECOIL) {
            canChasePlayer();
        } else if (signal == AnimationIds.ROMI_LAND) {
            startFall();
        }
        // This runs after the checks above for the same signal. A hurt signal can therefore first
        // call startAttackAnim and then, if it also equals hurtAnim or attackAnim, the type reset
        // below.
        if (signal == hurtAnim || signal == attackAnim) {
            if (type == 1) {
                canChasePlayer();
            } else {
                applyTypeState(type);
            }
        }
    }

    @Override
    public void onSignalValue(int signal, float value, String name) {
        if (!canAttack) {
        }
    }


    @Override
    public void takeDamage(GameObject fromWhom, int damage, int requiredAnim, int state) {
        // With STATE_IDLE, the requiredAnim argument is used as an anim id and played once. No damage is
        // taken.
        if (state == STATE_IDLE) {
            animator.configure(requiredAnim, false, 1);
        } else {
            super.takeDamage(fromWhom, damage, requiredAnim, state);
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
        renderDebugEdges(sb, cameraPos);
    }

}
