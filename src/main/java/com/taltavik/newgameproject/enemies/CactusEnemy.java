/*
 * Drives a ground cactus whose spawn type, kept in auxCounter, picks its behaviour. Type 0 updates
 * its ground state only while idle, and type 1 just faces the player and stays grounded. Type 2
 * runs a shooting cycle. Each finished WAIT pass arms isShooting. updateAttack starts SHOOT when
 * armed and within range 400. Value events 9 and 10 during SHOOT spawn a ProjectileEnemy at a
 * bullet bone and register it with the world. When SHOOT finishes, it either fires again or goes
 * back to waiting.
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
import com.taltavik.newgameproject.SoundManager;

public class CactusEnemy extends Enemy {
    /**
     * A one-shot permission: it is set when a WAIT pass signals, and cleared as soon as shooting
     * starts or SHOOT ends.
     */
    boolean isShooting;

    /**
     * Cached once by name. Event 9 fires from "bullet2" and event 10 from "bullet".
     */
    private Bone leftBone, rightBone;

    public CactusEnemy(float x, float y, int type) {
        super(253, 3, 1, AnimationIds.CACTUS_DIE, AnimationIds.CACTUS_HURT, AnimationIds.CACTUS_HURT_ALT, AnimationIds.CACTUS_DIE_ALT);
        this.auxCounter = type;
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.CACTUS_SKELETON, Constants.CACTUS_ATLAS));
        // Configures the starting animation before initFromSpawn reads animator.currentAnimation.
        setShootAnimation(type);
        cacheBones();
        colIndex = 0;
        rowIndex = 0;
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        initFromSpawn(animator.currentAnimation, x, y);
        resetState();
        DebugManager.logLevel("Enemy Cactus Created", (short) 1);
        // Sets 0.004 mix times between CACTUS_HURT and CACTUS_WAIT in both directions.
        canChasePlayer();
    }

    public CactusEnemy(float x, float y, int type, MapWrapper<String, String> properties) {
        this(x, y, type);
        applyProperties(properties);
        resetState();

        // Set again after applyProperties and resetState have run.
        this.rotationDir = 300;
        this.scaleFactor2 = 0.93f;
        behaviour.setLayer("enemyLayer");
    }


    private void cacheBones() {
        bone = animator.spineActor.skeleton.getRootBone();
        leftBone = animator.spineActor.skeleton.findBone("bullet2");
        rightBone = animator.spineActor.skeleton.findBone("bullet");
    }


    private void updateAttack() {
        applyGravity();
        snapToGround();
        // Gravity and ground snapping run before the range check, so the shot starts from the
        // grounded position.
        if (isShooting && isInRange(400)) {
            startShooting();
        }
        faceTowardsPlayer();
    }

    private void startShooting() {
        // Cleared first so that the next update cannot restart SHOOT while it is already playing.
        isShooting = false;
        animator.configure(AnimationIds.CACTUS_SHOOT, true, 1);
    }

    private void addProjectile(ProjectileEnemy p) {
        // The projectile must be in both world lists to be updated and animated, and it uses
        // itself as its layer, as the turret does.
        GamePlayView.world.objects.add(p);
        GamePlayView.world.animatedObjects.add(p);
        p.layer = p;
    }

    private void setShootAnimation(int type) {
        // Runs on every reset, so depth is copied from baseSpeed each time the starting animation
        // is restored.
        depth = baseSpeed;
        rotationDir = 300;
        if (type == 0) {
            animator.configure(AnimationIds.CACTUS_IDLE, true, -1);
        } else if (type == 1) {
            animator.configure(AnimationIds.CACTUS_WAIT, true, -1);
        } else if (type == 2) {
            // Type 2 begins with a single WAIT pass. That pass's end signal (eventId CACTUS_WAIT)
            // arms the first shot.
            animator.configure(AnimationIds.CACTUS_WAIT, true, 1);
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
            // Type 0 only updates its ground state while CACTUS_IDLE plays; during other
            // animations it does nothing here.
            if (auxCounter == 0 && animator.currentAnimation == AnimationIds.CACTUS_IDLE) {
                updateGroundState();
            } else if (auxCounter == 1) {
                faceTowardsPlayer();
                applyGravity();
                snapToGround();
            } else if (auxCounter == 2) {
                updateAttack();
            }
        }
        animator.update();
        behaviour.update();
    }

    public void canChasePlayer(){
        animator.spineActor.setMix(AnimationIds.CACTUS_HURT, AnimationIds.CACTUS_WAIT, 0.004f);
        animator.spineActor.setMix(AnimationIds.CACTUS_WAIT, AnimationIds.CACTUS_HURT, 0.004f);

    }
    @Override
    public void onSignal(int eventId) {
        // While a hurt or attack animation is current, any signal resets to the type's starting
        // animation and the eventId is ignored.
        if (animator.currentAnimation == hurtAnim || animator.currentAnimation == attackAnim) {
            setShootAnimation(auxCounter);
        } else if( eventId == AnimationIds.CACTUS_SHOOT) {
            isShooting = false;
            // After a SHOOT pass, a player outside range 400 starts another WAIT pass, which
            // re-arms isShooting. Otherwise the cactus fires again at once.
            if (!isInRange(400)) {
                animator.configure(AnimationIds.CACTUS_WAIT, true, 1);
            } else {
                startShooting();
            }
        } else if (eventId == AnimationIds.CACTUS_WAIT) {
            isShooting = true;
            animator.configure(AnimationIds.CACTUS_WAIT, true, 1);
        } else  if (eventId == AnimationIds.CACTUS_DIE) {
            playIdleAnim();
        }

    }

    @Override
    public void onSignalValue(int eventId, float value, String event) {
        // events 9 and 10 fire a projectile from the matching bullet bone
        if (eventId == 9 || eventId == 10) {
            int offset;
            // Shifts the spawn y by 8 unless facing is -1. For example, a bone world y of 20 at
            // position.y 100 spawns at 128 when facing is 1, and at 120 when facing is -1.
            if (facing == -1) {
                offset = 0;
            } else {
                offset = 8;
            }
            ProjectileEnemy projectileEnemy;
            if (eventId == 9) {
                // Bone world coordinates are added to position, so they are treated as offsets
                // from the cactus position.
                projectileEnemy = new ProjectileEnemy(leftBone.getWorldX() + position.x, offset + (leftBone.getWorldY() + position.y), facing, speedScale);
            } else {
                projectileEnemy = new ProjectileEnemy(rightBone.getWorldX() + position.x, offset + (rightBone.getWorldY() + position.y), facing, speedScale);
            }
            SoundManager.playSound(AnimationIds.SOUND_CACTUS_SHOOT);
            addProjectile(projectileEnemy);
        }
    }

    @Override
    public boolean canHit(Actor actor) {
        return false;
    }


    @Override
    public void deallocate() {

    }

    @Override
    public void drawSprite(PolygonSpriteBatch spritebatch, Vector3 point) {
        SpineActor.drawWithOffset(spritebatch, animator.spineActor.skeleton, point);
        if (tint != null) {
            animator.spineActor.skeleton.setColor(tint);
        }
        behaviour.draw(spritebatch, point);

        renderDebugEdges(spritebatch, point);

    }
}
