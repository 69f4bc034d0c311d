/*
 * Drives a hen enemy whose spawn variant, kept in auxCounter, picks one of four behaviours: 0
 * walks, 1 stays at zero speed facing the player, 2 walks and jumps when the player is within 250,
 * and 3 runs and jumps within the same range. updateBehavior moves it each frame. onSignal reacts
 * to finished clips: it chains jump preparation and jumps, cycles random attack clips from a
 * RandomPool, and puts hurt variants 0 and 1 into a thrown state. A thrown hen that canHit finds
 * touching a matching actor plays the smashed clip, whose end marks it for removal. Sounds use the
 * static eggCount and scoreCount as ids and stop on damage and death.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.RandomPool;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.state.PlayerController;

public class Hen extends Enemy {
    /**
     * Shared by every hen and passed to SoundManager as sound ids; canChasePlayer sets both to 0.
     */
    public static int eggCount,scoreCount;
    /**
     * Supplies random clips to attackCycle. It is built from attackAnims, whose length attackCycle
     * compares with the pool's size.
     */
    private RandomPool<Integer> attackCycler;
    /**
     * Set when variant 2 should return to walking once the player is out of range; updateBehavior
     * clears it.
     */
    private boolean jumpPending;
    /**
     * Horizontal speed that stopJump sets while the jump clip plays.
     */
    private int moveSpeed = 3;
    private Integer[] attackAnims = {
            AnimationIds.HEN_RUN,
            AnimationIds.HEN_CYCLE_ATTACK_1,
            AnimationIds.HEN_CYCLE_ATTACK_2,
    };
    /**
     * jumpCount drops on each surviving hit and playVariant resets it from jumpCountStart; both
     * come from jumpOverCount.
     */
    private int jumpCount,jumpCountStart;

    public Hen(float x, float y, int variant) {
        super(252, 3, 1, AnimationIds.HEN_DIE, AnimationIds.HEN_HURT, AnimationIds.HEN_ATTACK, AnimationIds.HEN_DEAD);
        auxCounter = variant;
        this.animator = new SkeletonEntity(this, new SpineActor(this, Constants.HEN_SKELETON, Constants.HEN_ATLAS));
        playVariant(auxCounter);
        this.bone = animator.spineActor.skeleton.getRootBone();
        this.rowIndex = 0;
        this.colIndex = 0;
        this.behaviour = new BoxCollider(this, rowIndex, colIndex);
        initFromSpawn(animator.currentAnimation,x,y);
        DebugManager.logLevel("Enemy Hen Created", (short) 1);
        // The cycler and mixes are set up after initFromSpawn, and resetState then installs the
        // stun hurt clip for variants 0 and 1.
        initCycler();
        setupMixes();
        resetState();
        rotationDir = 300;
        behaviour.setLayer("enemyLayer");
    }

    public Hen(float x, float y, int variant, MapWrapper<String, String> properties) {
        this(x, y, variant);
        applyProperties(properties);
        resetState();
        // jumpOverCount is parsed as a float and truncated, so "2.7" gives 2, with a default of 1.
        // The first playVariant ran earlier, while jumpCountStart was still 0.
        jumpCount = jumpCountStart = (int)Float.parseFloat(properties.getOrDefault("jumpOverCount", "1"));
        rotationDir = 300;
        behaviour.setLayer("enemyLayer");
    }

    public static void canChasePlayer(){
        // Zeroes both shared sound ids for every hen.
        eggCount = 0;
        scoreCount = 0;
    }

    private void setupMixes() {
        // Short crossfades from either jump clip into running.
        animator.spineActor.setMix(AnimationIds.HEN_JUMP, AnimationIds.HEN_RUN, 0.005f);
        animator.spineActor.setMix(AnimationIds.HEN_JUMP_PREPARE, AnimationIds.HEN_RUN, 0.005f);
    }

    private void initCycler() {
        attackCycler = new RandomPool<Integer>(attackAnims);
    }

    private void jumpAndAttack() {
        // Sets speed for the current jump stage, then runs the ground update.
        stopJump();
        updateGroundState();
    }

    private void stopJump() {
        // While preparing, the hen turns to the player and halts; during the jump clip it moves at
        // moveSpeed.
        if(animator.currentAnimation == AnimationIds.HEN_JUMP_PREPARE) {
            faceTowardsPlayer();
            velocity.x = 0;
        }
        else if(animator.currentAnimation == AnimationIds.HEN_JUMP) {
            velocity.x = moveSpeed;
        }
    }

    private void startJump() {
        // Never interrupts a jump, hurt or attack clip, and calls configure again even when the
        // preparation clip is already current.
        if(animator.currentAnimation != AnimationIds.HEN_JUMP && animator.currentAnimation != AnimationIds.HEN_HURT && animator.currentAnimation != AnimationIds.HEN_ATTACK)
            animator.configure(AnimationIds.HEN_JUMP_PREPARE, false, 1);
    }

    private void attackCycle() {
        // A run clip plays with count 5, or 1 for variant 2, and the other attack clips play once.
        // For variant 2, jumpPending is set when the pool's size equals attackAnims.length, which
        // is three.
        int anim = attackCycler.takeRandom();
        int loop = 5;
        DebugManager.logDevice(PlatformUtils.lookupHash(anim));
        if(auxCounter == 2) {
            if(attackAnims.length == attackCycler.size()) {
                jumpPending = true;
            }
            loop = 1;
        }

        if(anim == AnimationIds.HEN_RUN) {
            animator.configure(anim, true, loop);
        }
        else {
            animator.configure(anim, true, 1);
        }
    }

    private void playRun() {
        animator.configure(AnimationIds.HEN_RUN, true, 1);
    }

    private void playVariant(int variant) {
        // The jump counter is restored each time the hen goes back to its variant clip.
        jumpCount = jumpCountStart;
        // velocity.x serves as horizontal speed. Variants 0 and 2 walk at 1. Variants 1 and 3
        // start standing and run.
        if(variant == 0 || variant == 2) {
            animator.configure(AnimationIds.HEN_WALK, true, -1);
            baseSpeed = 1;
            depth = baseSpeed;
            velocity.x = depth;
        }
        else if(variant == 1 || variant == 3) {
            baseSpeed = 1;
            depth = 0;
            velocity.x = depth;
            playRun();
        }
    }

    @Override
    public void updateBehavior() {
        // isLocked takes precedence over isBlocked, since this branch requires it false and the
        // locked branch is tested before the blocked one.
        if(isOnScreen && !isBlocked && !isLocked) {
            if(auxCounter == 0 && animator.currentAnimation == AnimationIds.HEN_WALK)
                updateGroundState();
            else if(auxCounter == 1) {
                faceTowardsPlayer();
                applyGravity();
                followGroundSlope();
            }
            else if(auxCounter == 3) {
                applyGravity();
                followGroundSlope();
                // Within 250 the hen prepares or continues its jump. Leaving range during a jump
                // stage restarts the run and stops the eggCount sound.
                if(isInRange(250)){
                    startJump();
                    jumpAndAttack();
                } else if(animator.currentAnimation == AnimationIds.HEN_JUMP || animator.currentAnimation == AnimationIds.HEN_JUMP_PREPARE) {
                    playVariant(auxCounter);
                    SoundManager.stopSound(eggCount);
                }
                if(animator.currentAnimation == AnimationIds.HEN_RUN) {
                    faceTowardsPlayer();
                }
            }
            else if(auxCounter == 2 && (animator.currentAnimation != AnimationIds.HEN_HURT && animator.currentAnimation != AnimationIds.HEN_ATTACK)) {
                updateGroundState();
                // In range it starts or continues a jump and cancels a pending walk. Out of range
                // a pending flag switches it back to walking at baseSpeed, once.
                if(isInRange(250)){
                    startJump();
                    stopJump();
                    jumpPending = false;
                } else if(jumpPending) {
                    animator.configure(AnimationIds.HEN_WALK,false,-1);
                    velocity.x = baseSpeed;
                    jumpPending  = false;
                }
            }

            // For variant 0, any clip other than walking still gets wall checks, gravity and slope
            // following.
            if(auxCounter == 0 && animator.currentAnimation != AnimationIds.HEN_WALK) {
                checkWallAhead();
                applyGravity();
                followGroundSlope();
            }
        }
        else if(isLocked) {
            // A locked hen keeps moving and falling. Once solid it resets, unless already smashed,
            // and goes back to baseSpeed.
            updateMovement();
            applyGravity();
            if(isSolid){
                if(animator.currentAnimation!=AnimationIds.HEN_SMASHED)
                    resetAfterHit();
                velocity.x = baseSpeed;
            }
        }
        else if(isBlocked) {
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
        // Variants 0 and 1 use HEN_STUN as the hurt clip, and onSignal turns its end into the
        // thrown state.
        if(auxCounter == 0 || auxCounter == 1)
            hurtAnim = AnimationIds.HEN_STUN;

        scaleFactor2 = 1.2f;
    }

    @Override
    public void faceTowardsPlayer() {
        // Keeps a thrown hen from turning while it flies.
        if(animator.currentAnimation != AnimationIds.HEN_THROWN && !thrown)
            super.faceTowardsPlayer();
    }

    @Override
    public void onSignal(int id) {
        // The end of the smashed clip is the point where the hen is marked for removal.
        if(id == AnimationIds.HEN_SMASHED) {
            markedForRemoval = true;
        }
        else {
            // For variant 2, a jump stage that ends with the player out of range arms the
            // walk-back, stops the eggCount sound and halts. The checks below still run for the
            // same signal.
            if(auxCounter == 2 && (animator.currentAnimation != AnimationIds.HEN_HURT && animator.currentAnimation != AnimationIds.HEN_ATTACK) &&
                    (id == AnimationIds.HEN_JUMP || id == AnimationIds.HEN_JUMP_PREPARE) && !isInRange(250)) {
                jumpPending = true;
                SoundManager.stopSound(eggCount);
                velocity.x = 0;
            }
            // These tests read the current clip, not the signal id, and take priority over the
            // id-based chain below.
            if(animator.currentAnimation == hurtAnim || animator.currentAnimation == attackAnim) {
                // Variants 0 and 1 are thrown when their hurt clip ends; every other case returns
                // to the variant clip.
                if((auxCounter == 0 || auxCounter == 1) && animator.currentAnimation == hurtAnim)
                    enterThrownState(AnimationIds.HEN_THROWN);
                else {
                    playVariant(auxCounter);
                }
            } else if(animator.currentAnimation == AnimationIds.HEN_RECOVER) {
                playVariant(auxCounter);
            }
            else if(id == AnimationIds.HEN_DIE) { // Death
                playIdleAnim();
            }
            else if(id == AnimationIds.HEN_RUN || id == AnimationIds.HEN_CYCLE_ATTACK_1 || id == AnimationIds.HEN_CYCLE_ATTACK_2) {
                attackCycle();
            } else if(id == AnimationIds.HEN_JUMP_PREPARE) {
                // Preparation leads to the jump with count 3, and the jump leads back to one
                // preparation, so the two alternate until another branch replaces them.
                animator.configure(AnimationIds.HEN_JUMP, true, 3);
            } else if(id == AnimationIds.HEN_JUMP) {
                animator.configure(AnimationIds.HEN_JUMP_PREPARE, true, 1);
            }
        }

    }

    @Override
    public void onSignalValue(int id, float value, String valueType) {
        // Value signal 58 starts the eggCount sound and 47 the scoreCount sound; other ids are
        // ignored.
        if(id==58){
            SoundManager.playSound(eggCount);
        }
        if(id==47){
            SoundManager.playSound(scoreCount);
        }

    }

    @Override
    public void takeDamage(GameObject attacker, int damage, int requiredAnim, int state) {
        // Both shared sounds stop on every call, even when the hit itself is ignored.
        SoundManager.stopSound(scoreCount);
        SoundManager.stopSound(eggCount);
        // A hit is ignored while requiredAnim is already playing, unless the state is STATE_DEAD
        // or STATE_HIT.
        if(animator.currentAnimation != requiredAnim || state == STATE_DEAD || state == STATE_HIT) {
            // For variants 0 and 1, STATE_IDLE hits reset health to 3 instead of lowering it, so
            // those hits never kill. requiredAnim plays only once jumpCount drops below 1. For
            // example, jumpOverCount 2 means the second such hit plays it.
            if (state == STATE_IDLE && (auxCounter == 1 || auxCounter == 0))
                health = 3;
            else
                health -= damage;
            if (health > 0) {
                // Every surviving hit lowers jumpCount, whatever its state.
                jumpCount--;
                if (!thrown && animator.currentAnimation != AnimationIds.HEN_THROWN && state == STATE_IDLE) {
                    // Variants 2 and 3 play requiredAnim on every surviving STATE_IDLE hit, and a
                    // thrown hen plays nothing.
                    if (jumpCount<1 && (auxCounter == 1 || auxCounter == 0))
                        animator.configure(requiredAnim, true, 1);
                    else if(auxCounter == 3 || auxCounter == 2)
                        animator.configure(requiredAnim,true,1);
                } else if (!thrown && animator.currentAnimation != AnimationIds.HEN_THROWN &&
                        (state == STATE_ACTIVE || state == STATE_DEAD)) {
                    // Surviving STATE_ACTIVE and STATE_DEAD hits play requiredAnim for every
                    // variant unless the hen is thrown.
                    animator.configure(requiredAnim, true, 1);
                }
            } else {
                if (state != STATE_IDLE) {
                    // A fatal non-idle hit pushes the hen 3 along the attacker's x direction and
                    // switches idleAnim to the knockback death; an attacker with velocity.x 0
                    // counts as -1.
                    int dir = attacker.velocity.x > 0 ? 1 : -1;
                    velocity.x = 3 * dir;
                    idleAnim = AnimationIds.DIE_KNOCKBACK;
                } else {
                    velocity.x = 0;
                }
                onDeath();
            }
            // A STATE_DEAD hit from an actor with typeId 100 sends message 611 back to it while
            // PlayerController.isMountedAlt is set.
            if (state == STATE_DEAD && attacker.typeId == 100 && PlayerController.isMountedAlt) {
                attacker.onMessage(611, this);
            }
        }
        // Runs even when the health logic above was skipped. The hen is blocked, made non-solid
        // and launched with x speed 4 times the player's facingDirection and y -12, so a facing of
        // -1 gives (-4, -12).
        if(state == STATE_HIT) {
            isBlocked = true;
            velocity.x = 4 * GamePlayView.player.facingDirection;
            velocity.y = -12;
            isSolid = false;
        }

    }

    @Override
    public void startAbility() {

    }

    @Override
    public void resetAfterHit() {
        super.resetAfterHit();
        SoundManager.playSound(AnimationIds.HIT_SOUND);
        // A locked hen smashes instead of recovering.
        if(!isLocked)
            animator.configure(AnimationIds.HEN_RECOVER, false, 1);
        else
            animator.configure(AnimationIds.HEN_SMASHED, false, 1);
    }

    @Override
    public void onDeath() {
        super.onDeath();
        SoundManager.stopSound(scoreCount);
        SoundManager.stopSound(eggCount);
    }

    @Override
    protected void enterThrownState(int deathAnim) {
        super.enterThrownState(deathAnim);
        // A time scale of 0 holds the skeleton still while thrown; canHit sets it back to 1 when
        // the hen smashes.
        animator.spineActor.setTimeScale(0);
    }

    @Override
    public boolean canHit(Actor other) {
        // Only a thrown hen reacts, to typeId 329 or to a hidden and locked actor. The hit sound
        // plays only before the smashed clip is current, while the smashed clip is configured
        // again on each contact; the result is false in every case.
        if(thrown && (other.typeId == 329 || (other.hidden && other.isLocked))) {
            if(animator.currentAnimation != AnimationIds.HEN_SMASHED)
                SoundManager.playSound(AnimationIds.HIT_SOUND);
            animator.spineActor.setTimeScale(1);
            animator.configure(AnimationIds.HEN_SMASHED, false, 1);
        }
        return false;
    }

    @Override
    protected void renderSelf(PolygonSpriteBatch spriteBatch, Vector3 cameraPosition) {
        // Draws the hashed name of the current clip at the hen's position.
        Bitmap.drawStringAtOffset(spriteBatch, "v   " + PlatformUtils.lookupHash(animator.currentAnimation),position, cameraPosition);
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

    @Override
    public void deactivate() {
        super.deactivate();
        // After deactivation the hen faces 1 again, and the sprite's facing is updated to match.
        facing = 1;
        updateSpriteFacing();
    }
}
