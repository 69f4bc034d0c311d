/*
 * A Spine-animated enemy whose auxCounter, the level type, fixes one behaviour: 0 walks, 1 idles
 * facing the player, 2 and 3 throw ThrowableBomb from different bones, and 4 attacks in melee.
 * Attacks follow a signal handshake. An idle signal sets attacking, the next updateState plays the
 * attack if the player is in reach, and the attack's signal clears attacking and returns to idle.
 * Value signals from the attack animations do the work: 10 spawns a bomb aimed at the player's
 * current position, and 11 deals a melee hit. Blocked and off-screen states use base-class
 * movement.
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

public class TrunkEnemy extends Enemy {
    /**
     * Bone "bone28", rescaled to speedScale every frame.
     */
    Bone headBone;
    private boolean attacking ;
    /**
     * Spawn bone for thrown bombs, looked up each frame in the type 2 and type 3 branches.
     */
    private Bone targetBone;

    public TrunkEnemy(float x, float y, int levelType) {
        super(251, 3, 1, AnimationIds.TRUNK_DIE, AnimationIds.TRUNK_HURT, AnimationIds.TRUNK_STUNNED, AnimationIds.TRUNK_THROWN);
        auxCounter = levelType;
        animator = new SkeletonEntity(this, new SpineActor(this , Constants.trunkSpineAtlas , Constants.trunkSpineData));
        setInitialAnimation(levelType);
        bone = animator.spineActor.skeleton.getRootBone();
        rowIndex = 0;
        colIndex = 0;
        // Both indices are set to 0 just before this, so the box collider is built from those
        // values.
        behaviour = new BoxCollider(this , rowIndex , colIndex);
        initFromSpawn(animator.currentAnimation,x, y);

        headBone = animator.spineActor.skeleton.findBone("bone28");
        canChasePlayer();

        DebugManager.logLevel("Enemy trunk Created", (short) 1);
        resetState();
        // rotationDir is the range that the throwing types pass to isInRange; setting it after
        // resetState makes 300 the value those checks see.
        rotationDir = 300;
        behaviour.setLayer("enemyLayer");
    }

    public TrunkEnemy(float x, float y, int levelType, MapWrapper<String,String> properties) {
        this(x, y,levelType);
        applyProperties(properties);
        resetState();
        rotationDir = 300;
        behaviour.setLayer("enemyLayer");

    }
    private void canChasePlayer() {
        animator.spineActor.setMix(AnimationIds.TRUNK_MELEE, AnimationIds.TRUNK_IDLE, 0.003F);
        animator.spineActor.setMix(AnimationIds.TRUNK_THROW, AnimationIds.TRUNK_IDLE, 0.003F);
        animator.spineActor.setMix(AnimationIds.TRUNK_THROW_ALT, AnimationIds.TRUNK_IDLE, 0.003F);

        animator.spineActor.setMix(AnimationIds.TRUNK_IDLE, AnimationIds.TRUNK_MELEE, 0.003F);
        animator.spineActor.setMix(AnimationIds.TRUNK_IDLE, AnimationIds.TRUNK_THROW, 0.003F);
        animator.spineActor.setMix(AnimationIds.TRUNK_IDLE, AnimationIds.TRUNK_THROW_ALT, 0.003F);
    }

    private boolean isPlayerInRange() {
        // Example: with an animator width of 100 the player must be within 150 units horizontally,
        // and the two vertical bound ranges must overlap.
        return (Math.abs(GamePlayView.player.position.x - position.x) < animator.getWidth() * 1.5F) && GamePlayView.player.bottomBound >= topBound && GamePlayView.player.topBound <= bottomBound;
    }

    private void updateState(int animationId, boolean canAttack) {
        applyGravity();
        snapToGround();

        // An attack starts only when an idle signal has set attacking and the player is in reach;
        // the animation then plays until its own signal ends it.
        if (attacking && canAttack) {
            animator.configure(animationId, true, 1);
        }

        faceTowardsPlayer();
    }

    private void setInitialAnimation(int levelType) {
        // attacking is cleared here, so after any reset the first attack waits for an idle signal.
        depth = baseSpeed;
        rotationDir = 300;
        attacking = false;

        // Level types outside 0 to 4 configure no animation here.
        if (levelType == 0) {
            animator.configure(AnimationIds.TRUNK_WALK, true, -1);
        } else if (levelType == 1) {
            animator.configure(AnimationIds.TRUNK_IDLE, true, 1);
        } else if (
                levelType == 2 ||
                        levelType == 3 ||
                        levelType == 4) {
            animator.configure(AnimationIds.TRUNK_IDLE, false, 1);
        }
    }
    @Override
    public void updateBehavior() {
        if (isOnScreen && !isBlocked) {
            // Each branch also requires the expected animation, so none of them runs while an
            // attack plays. All type 0 movement happens in updateGroundState.
            if (auxCounter == 0 && animator.currentAnimation == AnimationIds.TRUNK_WALK) {
                updateGroundState();
            } else if (auxCounter == 1 && animator.currentAnimation == AnimationIds.TRUNK_IDLE) {
                applyGravity();
                snapToGround();
                faceTowardsPlayer();
            } else if (auxCounter == 2 && animator.currentAnimation == AnimationIds.TRUNK_IDLE) {
                targetBone = animator.spineActor.skeleton.findBone("bone22");
                updateState(AnimationIds.TRUNK_THROW, isInRange(rotationDir));
            } else if (auxCounter == 3 && animator.currentAnimation == AnimationIds.TRUNK_IDLE) {
                targetBone = animator.spineActor.skeleton.findBone("bone28");
                updateState(AnimationIds.TRUNK_THROW_ALT, isInRange(rotationDir));
            } else if (auxCounter == 4 && animator.currentAnimation == AnimationIds.TRUNK_IDLE) {
                updateState(AnimationIds.TRUNK_MELEE, isPlayerInRange());
            }
        } else if (isBlocked) {
            updateWhileThrown();
        } else {
            applyGravity();
            applyHurtRecoil();
        }

        headBone.setScale(speedScale);
        animator.update();
        behaviour.update();

    }
    @Override
    public void onSignal(int triggerId) {

        // If a hurt or attack animation is current, any signal first resets to the type's starting
        // animation, and the checks below then apply.
        if (animator.currentAnimation == hurtAnim || animator.currentAnimation == attackAnim) {
            setInitialAnimation(auxCounter);
        }
        if (triggerId == AnimationIds.TRUNK_MELEE || triggerId == AnimationIds.TRUNK_THROW || triggerId == AnimationIds.TRUNK_THROW_ALT) {
            attacking = false;
            animator.configure(AnimationIds.TRUNK_IDLE, true, 1);
        }
        // The idle signal is what allows the next attack.
        if (triggerId == AnimationIds.TRUNK_IDLE) {
            attacking = true;
            animator.configure(AnimationIds.TRUNK_IDLE, true, 1);
        } else if (triggerId == AnimationIds.TRUNK_DIE) {
            playIdleAnim();
        }
    }

    @Override
    public void onSignalValue(int signalId, float delta, String data) {
        // Signal 10 comes from a throw animation. It relies on targetBone having been set by the
        // type 2 or type 3 branch, and the bomb takes this enemy's facing, scale and draw
        // priority.
        if (signalId == 10) {
            ThrowableBomb bomb = new ThrowableBomb(
                    targetBone.getWorldX() + position.x,
                    targetBone.getWorldY() + position.y,
                    GamePlayView.player.position.x, GamePlayView.player.position.y, facing, speedScale);
            bomb.drawPriority = drawPriority;
            GamePlayView.world.objects.add(bomb);
            GamePlayView.world.animatedObjects.add(bomb);
        } else if (signalId == 11) {
            // Signal 11 is the melee strike; it only hits if the player is still in reach at that
            // moment.
            if (isPlayerInRange()) {
                GamePlayView.player.onMessage(603, this);
            }

        }
    }

    @Override
    public boolean canHit(Actor obj) {
        return false;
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
        renderDebugEdges(batch, offset);
    }

}
