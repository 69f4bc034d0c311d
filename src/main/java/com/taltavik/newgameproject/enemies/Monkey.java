/*
 * Drives a monkey enemy whose variant, kept in auxCounter, is either 0, which walks through
 * updateGroundState with its collider row offset at -40, or 1, which faces the player and repeats
 * idle, prepare and a random attack clip. The spawn scale is applied to the root bone and the
 * collider box. updateBehavior moves it each frame, and onSignal chains clips as each one
 * finishes. The mixes from initMixes blend the switches into and out of idle.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.RandomPool;

public class Monkey extends Enemy {
    /**
     * Attack clips that playAttack draws at random through attackCycler.
     */
    private Integer[] attackAnims = {
            AnimationIds.MONKEY_CYCLE_ATTACK_1,
            AnimationIds.MONKEY_CYCLE_ATTACK_2,
    };
    private RandomPool<Integer> attackCycler = new RandomPool<Integer>(attackAnims);

    /**
     * scale multiplies the root bone and the collider box, so 1 leaves both unchanged.
     */
    public Monkey(float x, float y, int variant, float scale) {
        super(262, 3, 1, AnimationIds.MONKEY_DIE, AnimationIds.MONKEY_HURT, AnimationIds.MONKEY_ATTACK, AnimationIds.MONKEY_DEAD);
        this.speedScale = scale;
        auxCounter = variant;
        this.animator = new SkeletonEntity(this, new SpineActor(this, Constants.MONKEY_SKELETON, Constants.MONKEY_ATLAS));
        playVariant(auxCounter);
        this.bone = animator.spineActor.skeleton.getRootBone();
        // Variant 0 creates its collider with rowIndex -40, which resetState restores after the
        // base reset.
        if(auxCounter == 0) {
            this.rowIndex = -40;
            this.colIndex = 0;
        }
        else {
            this.colIndex = 0;
            this.rowIndex = 0;
        }
        this.behaviour = new BoxCollider(this, rowIndex, colIndex);
        initFromSpawn(animator.currentAnimation,x,y);

        this.speedScale = scale;
        // Spine's Bone.setScale(float) sets the x and y scale together.
        bone.setScale(scale);
        // The collider box is scaled only when it exists.
        if (behaviour.box != null) {
            behaviour.box.setScale(scale);
        }
        DebugManager.logLevel("EnemyMonkey Created", (short) 1);
        initMixes();
        resetState();
        behaviour.setLayer("enemyLayer");
    }

    public Monkey(float x, float y, int variant, MapWrapper<String, String> properties) {
        // The scale property, default "1", is parsed before the delegate constructor runs; a value
        // that is not a number throws NumberFormatException there.
        this(x, y, variant, Float.parseFloat(properties.getOrDefault("scale", "1")));
        applyProperties(properties);
        resetState();
        behaviour.setLayer("enemyLayer");
    }

    private void initMixes() {
        // Blends of 0.004 lead into idle from prepare and both attacks, and blends of 0.01 lead
        // out of idle and from the second attack into prepare.
        animator.spineActor.setMix(AnimationIds.MONKEY_PREPARE, AnimationIds.MONKEY_IDLE, 0.004f);
        animator.spineActor.setMix(AnimationIds.MONKEY_CYCLE_ATTACK_1, AnimationIds.MONKEY_IDLE, 0.004f);
        animator.spineActor.setMix(AnimationIds.MONKEY_CYCLE_ATTACK_2, AnimationIds.MONKEY_IDLE, 0.004f);

        animator.spineActor.setMix(AnimationIds.MONKEY_IDLE, AnimationIds.MONKEY_PREPARE, 0.01f);
        animator.spineActor.setMix(AnimationIds.MONKEY_IDLE, AnimationIds.MONKEY_CYCLE_ATTACK_1, 0.01f);
        animator.spineActor.setMix(AnimationIds.MONKEY_IDLE, AnimationIds.MONKEY_CYCLE_ATTACK_2, 0.01f);

        animator.spineActor.setMix(AnimationIds.MONKEY_CYCLE_ATTACK_2, AnimationIds.MONKEY_PREPARE, 0.01f);
    }

    private void playAttack() {
        // Each attack plays once, and onSignal returns to idle when it ends.
        int anim = attackCycler.takeRandom();
        animator.configure(anim, true, 1);
    }

    private void playVariant(int variant) {
        // Only variant 0 sets baseSpeed and depth. Variant 1 plays idle with count 5, and any
        // other variant configures nothing.
        if(variant == 0 ) {
            baseSpeed = 1;
            depth = baseSpeed;
            animator.configure(AnimationIds.MONKEY_WALK, true, -1);
        }
        else if(variant == 1) {
            animator.configure(AnimationIds.MONKEY_IDLE, true, 5);
        }
    }

    @Override
    public void updateBehavior() {
        if(isOnScreen && !isBlocked) {
            // Variant 0 moves along the ground; every other variant falls, snaps to the ground and
            // turns to the player in place.
            if (auxCounter == 0)
                updateGroundState();
            else {
                applyGravity();
                snapToGround();
                faceTowardsPlayer();
            }
        }
        else if(isBlocked) {
            // A blocked monkey moves as thrown; one off screen and not blocked only falls and
            // recoils.
            updateWhileThrown();
        }
        else {
            applyGravity();
            applyHurtRecoil();
        }

        animator.update();
        behaviour.update();
    }

    @Override
    public void resetState() {
        super.resetState();
        // Restores the -40 row offset for variant 0 once the base reset has run.
        if(auxCounter == 0)
            rowIndex = -40;
    }

    @Override
    public void onSignal(int id) {
        // Hurt Or Attack Cycle finished
        if(id == attackAnim || id == hurtAnim) {
            // A finished hurt, attack or recovery clip restarts the variant clip.
            playVariant(auxCounter);
        }
        else if(id == AnimationIds.MONKEY_RECOVER) {
            playVariant(auxCounter);
        } else if(id == AnimationIds.MONKEY_DIE) {
            // After the death clip the monkey holds the dead clip with count -1.
            animator.configure(AnimationIds.MONKEY_DEAD, true, -1);
        } else if(id == AnimationIds.MONKEY_IDLE) {
            // Idle leads to one prepare, prepare to one random attack, and each attack back to
            // idle with count 5, so variant 1 cycles until another clip takes over.
            animator.configure(AnimationIds.MONKEY_PREPARE, true, 1);
        } else if(id == AnimationIds.MONKEY_PREPARE) {
            playAttack();
        } else if(id == AnimationIds.MONKEY_CYCLE_ATTACK_1 || id == AnimationIds.MONKEY_CYCLE_ATTACK_2) {
            animator.configure(AnimationIds.MONKEY_IDLE, true, 5);
        }
    }

    @Override
    public void onSignalValue(int id, float value, String valueType) {

    }

    @Override
    public boolean canHit(Actor other) {
        return false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void drawSprite(PolygonSpriteBatch spriteBatch, Vector3 cameraPosition) {
        SpineActor.drawWithOffset(spriteBatch, animator.spineActor.skeleton, cameraPosition);

        if (tint != null) {
            animator.spineActor.skeleton.setColor(tint);
        }
        behaviour.draw(spriteBatch, cameraPosition);
        renderDebugEdges(spriteBatch,cameraPosition);
    }
}
