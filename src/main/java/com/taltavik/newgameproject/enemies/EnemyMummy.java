/*
 * An enemy with a Spine skeleton takes its behaviour from the spawn type stored in auxCounter.
 * Type 0 runs the shared ground-state update, type 1 stays snapped to the ground facing the
 * player, and type 2 turns to the player while idle and attacks when in range. onSignal drives a
 * cycle: the idle signal sets queueAttack, the next aggressive update that passes canAttack starts
 * the attack, and the attack signal returns to idle. A value event on slot 10 during the attack
 * spawns an ArcProjectile at the "bone3" bone and adds it to the world's object and
 * animated-object lists.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;

public class EnemyMummy extends Enemy{
    private boolean queueAttack;
    private Bone attackBone;
    public EnemyMummy(float startX, float startY, int type) {
        super(248, 3, 1, AnimationIds.MUMMY_STAND, AnimationIds.MUMMY_HURT, AnimationIds.MUMMY_DEATH, AnimationIds.MUMMY_SPECIAL);
        // auxCounter keeps the spawn type, so updateBehavior and later calls to playSpawnAnimation
        // from onSignal branch on the same value.
        auxCounter = type;
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.MUMMY_SKELETON_PATH, Constants.MUMMY_ATLAS_PATH));
        playSpawnAnimation(type);
        // 380 is the value that canAttack and the debug text in renderSelf pass to isInRange.
        this.rotationDir = 380;
        bone = animator.spineActor.skeleton.getRootBone();
        colIndex = 0;
        rowIndex = 0;
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        initFromSpawn(animator.currentAnimation, startX, startY);
        // The world position of this bone, added to position, is where each projectile spawns.
        attackBone = animator.spineActor.skeleton.findBone("bone3");
        canChasePlayer();
        DebugManager.logLevel("Enemy Mummy Created", (short) 1);
    }

    public EnemyMummy(float x, float y, int type, MapWrapper<String, String> properties) {
        this(x, y, type);
        // Map properties are applied after the base constructor has built the animator and
        // collider, then state is reset and the collider moved to the enemy layer.
        applyProperties(properties);
        resetState();
        behaviour.setLayer("enemyLayer");
    }

    private void updateAggressive() {
        applyGravity();
        followGroundSlope();

        // The mummy turns only while solid and idle, so an attack in progress keeps the direction
        // it started with.
        if (isSolid && animator.currentAnimation == AnimationIds.MUMMY_IDLE) {
            faceTowardsPlayer();
        }

        // queueAttack is set only by the idle signal and cleared in startAttack, so each idle
        // cycle starts at most one attack.
        if (queueAttack && canAttack()) {
            startAttack();
        }
    }

    private boolean canAttack() {
        // An attack needs both the range test and an overlap with MapManager.paintRect.
        return isInRange(rotationDir) && collidesWith(MapManager.paintRect);
    }

    private void startAttack() {
        queueAttack = false;
        animator.configure(AnimationIds.MUMMY_ATTACK, false, 1);
    }

    /**
     * Type 0 sets baseSpeed to 1 and plays the spawn animation; type 1 keeps baseSpeed and idles;
     * any other type sets baseSpeed to 0 and idles. Every path clears queueAttack and leaves depth
     * equal to baseSpeed.
     */
    private void playSpawnAnimation(int type) {
        if (type == 0) {
            baseSpeed = 1;
            depth = baseSpeed;
            animator.configure(AnimationIds.MUMMY_SPAWN, false, -1);
        } else if (type == 1) {
            animator.configure(AnimationIds.MUMMY_IDLE, false, -1);
        } else {
            baseSpeed = 0;
            animator.configure(AnimationIds.MUMMY_IDLE, false, 1);
        }
        queueAttack = false;
        depth = baseSpeed;
    }

    @Override
    public void updateBehavior() {
        // When on screen and not blocked, the spawn type picks the update. When blocked, the
        // thrown update runs. Otherwise the mummy only recoils and falls.
        if (isOnScreen && !isBlocked) {
            if (auxCounter == 0) {
                updateGroundState();
            } else if (auxCounter == 2) {
                updateAggressive();
            } else if (auxCounter == 1) {
                applyGravity();
                snapToGround();
                faceTowardsPlayer();
            }
        } else if (isBlocked) {
            updateWhileThrown();
        } else {
            applyHurtRecoil();
            applyGravity();
        }

        animator.update();
        behaviour.update();
    }

    @Override
    public void resetState() {
        super.resetState();
        queueAttack = false;
    }

    public void canChasePlayer() {
        // The same 0.004 mix is set both ways, so idle and attack blend quickly in either order.
        animator.spineActor.setMix(AnimationIds.MUMMY_IDLE, AnimationIds.MUMMY_ATTACK, 0.004f);
        animator.spineActor.setMix(AnimationIds.MUMMY_ATTACK, AnimationIds.MUMMY_IDLE, 0.004f);
    }

    @Override
    public void onSignal(int index) {
        // While the hurt or attack animation is current, any signal restores the spawn-type
        // animation, whatever index arrives.
        if (animator.currentAnimation == hurtAnim || animator.currentAnimation == attackAnim) {
            playSpawnAnimation(auxCounter);

        } else if (index == AnimationIds.MUMMY_ATTACK) {
            queueAttack = false;
            animator.configure(AnimationIds.MUMMY_IDLE, true, 1);
        } else if (index == AnimationIds.MUMMY_IDLE) {
            // The end of an idle loop arms the attack; the idle animation is restarted so the
            // mummy keeps idling until canAttack passes.
            queueAttack = true;
            animator.configure(AnimationIds.MUMMY_IDLE, true, 1);
        } else if (index == AnimationIds.MUMMY_STAND) {
            playIdleAnim();
        }
    }

    @Override
    public void onSignalValue(int slot, float val, String type) {
        if (slot == 10) {
            // facing is passed on, so the projectile flies the way the mummy faces, at speed 1.
            ArcProjectile p = new ArcProjectile(position.x + attackBone.getWorldX(), position.y + attackBone.getWorldY(), facing, 1);
            p.layer = p;
            GamePlayView.world.objects.add(p);
            GamePlayView.world.animatedObjects.add(p);
            SoundManager.playSound(AnimationIds.SOUND_ATTACK.intValue());
        }
    }

    @Override
    public boolean canHit(Actor other) {
        return false;
    }

    @Override
    protected void renderSelf(PolygonSpriteBatch batch, Vector3 offset) {
        // Debug text shows the result of the range test at the mummy's position.
        Bitmap.drawStringAtOffset(batch, "in attack"+ isInRange(rotationDir), position, offset);
    }

    @Override public void deallocate() {}

    @Override
    public void drawSprite(PolygonSpriteBatch batch, Vector3 offset) {
        SpineActor.drawWithOffset(batch, animator.spineActor.skeleton, offset);
        // The tint is set after this frame's draw, so it shows from the next draw on.
        if (tint != null){
            animator.spineActor.skeleton.setColor(tint);
        }
        behaviour.draw(batch, offset);
        renderDebugEdges(batch, offset);
    }
}
