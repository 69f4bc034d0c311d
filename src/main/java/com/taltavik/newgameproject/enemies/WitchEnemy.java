/*
 * A Spine-animated enemy whose auxCounter picks its behaviour: type 0 turns to face the player,
 * type 3 runs a chase, and the other types fly, with a level path taking priority over all of
 * them. The type 3 chase cycles through flags. When the cooldown ticks with the player within 320
 * units, the witch moves to a point offset from the player and attacks. The attack's signal then
 * sets dashing, which carries it back to its spawn position and restarts the cooldown. Both moves
 * use moveToward, and hurt or attack signals cancel the cycle.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.Collider;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;

public class WitchEnemy extends Enemy {
    public boolean grounded;
    private boolean chasing;
    /**
     * Approach point for type 3, offset from the player by 1.8 times the player's width and
     * height.
     */
    Vector3 target;
    /**
     * Interpolation fraction, raised by 0.001 on each moving frame; reaching 1 ends a move.
     */
    private float lerpT;
    private float lerpAux;
    private boolean returning;
    /**
     * Set when an approach completes; the next canChasePlayer call consumes it to start the
     * attack.
     */
    boolean startRecovery;
    private FrameTimer cooldown;
    private boolean dashing;

    public WitchEnemy(float posX, float posY, int levelType) {
        super(250, 3, 1, AnimationIds.WITCH_DIE, AnimationIds.WITCH_HURT, AnimationIds.WITCH_STUNNED, AnimationIds.WITCH_THROWN);
        auxCounter = levelType;
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.witchSpineAtlas, Constants.witchSpineData));
        setAnimationForState(levelType);
        if (levelType == 3) {
            // facing here is this witch's own. Example: a player at (500, 300) of size 40 by 60
            // with facing 1 gives a target of (356, 192).
            target = new Vector3(GamePlayView.player.position.x - GamePlayView.player.animator.getWidth() * 1.8F * facing, GamePlayView.player.position.y - GamePlayView.player.animator.getHeight() * 1.8F);
        }
        bone = animator.spineActor.skeleton.getRootBone();
        rowIndex = 0;
        colIndex = 0;
        setupRenderer(levelType);
        initFromSpawn(animator.currentAnimation,posX, posY);
        // Cooldown of 2.0 between chase cycles; resetState and several signals restart it.
        cooldown = new FrameTimer(2.0F);
        DebugManager.logLevel("Enemy Witch Created", (short) 1);
    }

    public WitchEnemy(float posX, float posY, int levelType, MapWrapper<String,String> properties) {
        this(posX, posY, levelType);
        applyProperties(properties);
        resetState();
        behaviour.setLayer("enemyLayer");
    }

    private void canChasePlayer() {
        if (startRecovery) {
            beginAttack();
            startRecovery = false;
        }
        // An approach begins only when the cooldown has ticked, the player is within 320, chasing
        // is set and no move is in progress.
        if (cooldown.tick() && isInRange(320.0F) && chasing  && !dashing && !returning) {
            target.x = GamePlayView.player.position.x - GamePlayView.player.animator.getWidth() * 1.8F * facing;
            target.y = GamePlayView.player.position.y - GamePlayView.player.animator.getHeight() * 1.8F;
            returning = true;
        }
        if (returning) {
            // Restarted on every approach frame, so the cooldown counts from the end of the
            // approach.
            cooldown.start();
            checkWallAhead();
            bounceOffCeiling();
            // grounded is true only when bounceOffCeiling found no collider; a collider there or a
            // wall ahead aborts the approach.
            if (canMoveForward && grounded) {
                moveToward(position, target);
                // velocity.x is the negated movement of this frame, lastX minus the new x.
                velocity.x = lastX - position.x;

                if (lerpT >= 1.0F) {
                    returning = false;
                    startRecovery = true;
                    lerpT = 0.0F;
                    lerpAux = 0.0F;
                }
            } else {
                returning = false;
                setAnimationForState(auxCounter);
                faceTowardsPlayer();
            }

        } else if (dashing) {
            // The move back to spawn runs without wall or ceiling checks.
            moveToward(position, spawnPosition);

            if (lerpT >= 1.0F) {
                faceTowardsPlayer();
                dashing = false;
                cooldown.start();
                lerpT = 0.0F;
                lerpAux = 0.0F;
            }
        }
    }

    private void beginAttack() {
        chasing = false;
        animator.configure(AnimationIds.WITCH_ATTACK, false, 1);
        faceTowardsPlayer();
    }

    private void moveToward(Vector3 current, Vector3 goal) {
        if (animator.currentAnimation != hurtAnim && animator.currentAnimation != attackAnim) {
            // Within 10 units (squared distance 100), lerpT jumps to 1, so the interpolation lands
            // exactly on the goal and the move ends.
            if ((GeometryUtils.squaredDistanceBetween(current, goal)) < 100) {
                lerpT = 1.0F;
            }
            // Each frame covers the fraction lerpT of the distance that remains, so steps grow as
            // lerpT rises: at 0.001 a 1000-unit gap shrinks by 1, and at 0.1 by 10% of what is
            // left.
            current.x = GeometryUtils.interpolate(current.x, goal.x, lerpT);
            current.y = GeometryUtils.interpolate(current.y, goal.y, lerpT);
            // Facing follows horizontal movement relative to lastX and stays unchanged when x did
            // not change.
            if (lastX > current.x) {
                facing = -1;
            } else if (lastX < current.x) {
                facing = 1;
            }
            updateSpriteFacing();
            lerpT += 1.0E-3F;
        }
    }

    private void setupRenderer(int levelType) {
        if (levelType == 3) {
            // Type 3 collides with its skeleton; every other type uses a box built from rowIndex
            // and colIndex, both 0 at this point.
            behaviour = new SkeletonCollider(animator.spineActor.skeleton);
        } else {
            behaviour = new BoxCollider(this, rowIndex, colIndex);
        }
    }

    private void setAnimationForState(int levelType) {
        if (levelType == 0) {
            animator.configure(AnimationIds.WITCH_IDLE, false, -1);
        } else if (levelType == 2) {
            hitCount = 1;
            baseSpeed = 1;
            animator.configure(AnimationIds.WITCH_FLY, false, -1);
        } else if (levelType == 3) {
            chasing = true;
            baseSpeed = 1;
            animator.configure(AnimationIds.WITCH_FLY, true, 3);
        } else {
            baseSpeed = 1;
            animator.configure(AnimationIds.WITCH_FLY, false, -1);
        }
    }

    @Override
    public void updateBehavior() {
        if (isOnScreen && !isBlocked) {
            // A level path overrides the type-specific behaviour.
            if (path != null) {
                applyPhysics();
            } else if (auxCounter == 3) {
                canChasePlayer();
            } else if (auxCounter == 0) {
                faceTowardsPlayer();
            }
        } else if (isBlocked) {
            updateWhileThrown();
        } else {
            applyGravity();
            applyHurtRecoil();
        }

        animator.update();
        behaviour.update();
    }

    @Override
    public void resetState() {
        super.resetState();
        cooldown.start();
    }

    @Override
    public void onSignal(int triggerId) {
        if (triggerId == AnimationIds.WITCH_FLY) {
            setAnimationForState(auxCounter);
        } else if (triggerId == hurtAnim || triggerId == attackAnim) {
            chasing = false;
            lerpT = 0.0F;
            cooldown.start();
            dashing = false;
            returning = false;
            setAnimationForState(auxCounter);
        } else if (triggerId == AnimationIds.WITCH_ATTACK) {
            setAnimationForState(auxCounter);
            dashing = true;
        } else if (triggerId == AnimationIds.WITCH_DIE) {
            playIdleAnim();
        }
    }
    @Override
    public void onSignalValue(int signalId, float delta, String data) {
    }

    @Override
    public boolean canHit(Actor obj) {
        return false;
    }

    @Override
    public void bounceOffCeiling() {
        // Probes just past the top of the collider, shifted by the current vertical velocity; 2176
        // is passed as the collider mask.
        float y = position.y - behaviour.getHeight() / 2.0F - velocity.y;
        Collider collider = GamePlayView.world.findColliderAtMasked(position.x, y, 2176);
        if (collider == null) {
            grounded = true;
        } else {
            grounded = false;
            // On a hit, vertical velocity reverses, and the witch is placed 0.55 of its collider
            // height from the nearest intersection point, a little beyond the half height that the
            // probe uses.
            velocity.y = -velocity.y;
            y = GeometryUtils.nearestValue(collider.intersectionPoints(position.x, y), y);
            position.y = y + behaviour.getHeight() * 0.55F;
        }
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void drawSprite(PolygonSpriteBatch batch, Vector3 offset) {
        SpineActor.drawWithOffset(batch, animator.spineActor.skeleton, offset);
        // The tint is set after drawing, so it shows from the next frame.
        if (tint != null) animator.spineActor.skeleton.setColor(tint);
        behaviour.draw(batch, offset);
    }
}
