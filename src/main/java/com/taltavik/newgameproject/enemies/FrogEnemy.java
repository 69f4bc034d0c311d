/*
 * Drives a frog that ambushes the player. Each on-screen update sets isAggressive when the player
 * is inside a box around the frog. updateJump then starts an ALERT wind-up timer, and when the
 * timer fires the frog attacks. At the end of the attack, the frog either swallows a player who is
 * still in range (hiding them and suppressing the scene) or plays a miss animation and resets.
 * Value event 1 during the swallow animation kills the player. takeDamage picks hurt or death
 * animations from the attack state and a small budget of idle-state hits.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.SceneController;
import com.taltavik.newgameproject.state.PlayerController;

public class FrogEnemy extends Enemy {
    public boolean isJumping, isAggressive;
    /**
     * Fixed at construction from the screen size, e.g. a 1280×720 screen gives 512 horizontally
     * and 72 vertically.
     */
    private int detectWidth = (int) (GameManager.screenWidth * 0.4);
    private int detectHeight = (int) (GameManager.screenHeight * 0.1);

    /**
     * Both are set to 3 only by the properties constructor. With the basic constructor they stay
     * 0, so neither hurt branch in takeDamage plays.
     */
    private int hitsLeft;
    private int maxHits;
    FrameTimer jumpTimer;

    public FrogEnemy(float x, float y, int type) {
        super(268, 3, 1, AnimationIds.FROG_DIE, AnimationIds.FROG_HURT, AnimationIds.FROG_HURT_ALT, AnimationIds.FROG_DIE);
        this.auxCounter = type;
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.FROG_SKELETON, Constants.FROG_ATLAS));
        // Runs before jumpTimer is created, which is why resetState(int) checks it for null.
        resetState(type);
        bone = animator.spineActor.skeleton.getRootBone();
        colIndex = 0;
        rowIndex = 0;
        behaviour = new BoxCollider(this);
        initFromSpawn(animator.currentAnimation, x, y);
        DebugManager.logLevel("EnemyBig frog  Created", (short) 1);
        canChasePlayer();
        jumpTimer = new FrameTimer(1);
    }

    public FrogEnemy(float x, float y, int type, MapWrapper<String, String> properties) {
        this(x, y, type);
        applyProperties(properties);
        resetState();
        setHitLimits(properties);
        behaviour.setLayer("enemyLayer");
    }

    private void canChasePlayer(){
        // Mix times for the frog's animation transitions, used when one animation replaces
        // another.
        animator.spineActor.setMix(AnimationIds.FROG_SWALLOW, AnimationIds.FROG_IDLE, 0.004f);
        animator.spineActor.setMix(AnimationIds.FROG_ALERT, AnimationIds.FROG_IDLE, 0.005f);
        animator.spineActor.setMix(AnimationIds.FROG_IDLE, AnimationIds.FROG_ALERT, 0.005f);
        animator.spineActor.setMix(AnimationIds.FROG_ALERT, AnimationIds.FROG_ATTACK, 0.005f);
        animator.spineActor.setMix(AnimationIds.FROG_HURT, AnimationIds.FROG_IDLE, 0.005f);
        animator.spineActor.setMix(AnimationIds.FROG_HURT_ALT, AnimationIds.FROG_IDLE, 0.005f);

    }
    private void updateJump() {
        // start the attack wind-up when the player is close and not mounted
        if (!jumpTimer.isRunning() && isAggressive && animator.currentAnimation != AnimationIds.FROG_HURT && GamePlayView.player.isSolid && !isJumping && health>=0) {
            if (!PlayerController.isOnMount()){
                jumpTimer.start();
                animator.configure(AnimationIds.FROG_ALERT, true, 1);
            }
        }
        // When the timer fires during ALERT, the frog attacks if the player is still in range and
        // solid, and goes back to idle if the player has left the box.
        if (jumpTimer.tick() && isAggressive && animator.currentAnimation == AnimationIds.FROG_ALERT && GamePlayView.player.isSolid) {
            animator.configure(AnimationIds.FROG_ATTACK , false, 1);
        }
        if(jumpTimer.tick() && (!isAggressive && animator.currentAnimation == AnimationIds.FROG_ALERT)) {
            resetState(auxCounter);
        }
    }

    private boolean isHurtState() {
        return (animator.currentAnimation == AnimationIds.FROG_HURT) || (animator.currentAnimation == AnimationIds.FROG_HURT_ALT);
    }

    private void setHitLimits(MapWrapper<String, String> properties) {
        // The properties argument is not read; both limits are always 3.
        hitsLeft = 3;
        maxHits = 3;
    }

    /**
     * The type argument is unused. Every call stops the timer, clears isJumping and puts the frog
     * back into its idle animation.
     */
    private void resetState(int type) {
        if (jumpTimer != null) {
            jumpTimer.stop();
        }
        isJumping = false;
        animator.configure(AnimationIds.FROG_IDLE, false, -1);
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
            applyGravity();
            snapToGround();
            faceTowardsPlayer();
            float dx = GamePlayView.player.position.x - position.x;
            float dy = GamePlayView.player.position.y - position.y;
            // Strict comparisons on both axes: a player 300 right and 50 above the frog is inside
            // a 512×72 box, but one exactly 72 above is not.
            if (Math.abs(dx) < detectWidth && Math.abs(dy) < detectHeight) {
                isAggressive = true;
            } else {
                isAggressive = false;
            }
            updateJump();
        }
        animator.update();
        behaviour.update();
    }

    @Override
    public void faceTowardsPlayer() {
        if (GamePlayView.player.position.x > position.x) {
            facing = -1;
            animator.spineActor.skeleton.setFlipX(false);
        } else {
            facing = 1;
            animator.spineActor.skeleton.setFlipX(true);
        }
    }
    @Override
    public void onSignal(int eventId) {
        // Compared before the attack IDs, so a signal equal to the base attackAnim or hurtAnim
        // always resets the frog.
        if (eventId == attackAnim || eventId == hurtAnim) {
            resetState(auxCounter);
        } else if (eventId == AnimationIds.FROG_ATTACK && isAggressive) {
            animator.configure(AnimationIds.FROG_SWALLOW, true, 1);
            isJumping = true;
            // The player is only hidden here. Death comes later, from value event 1 while
            // FROG_SWALLOW plays.
            GamePlayView.player.notifyAndHide();
            SceneController.suppress();
        } else if(eventId == AnimationIds.FROG_ATTACK && !isAggressive){
            animator.configure(AnimationIds.FROG_ATTACK_MISS, true, 1);
        } else if(eventId == AnimationIds.FROG_ATTACK_MISS){
            resetState(auxCounter);
        }
    }

    @Override
    public void onSignalValue(int eventId, float value, String event) {
        if (animator.currentAnimation == AnimationIds.FROG_SWALLOW && eventId == 1) {
            GamePlayView.player.onDeath();
            // Stops the timer so that no new wind-up begins while the kill plays out.
            jumpTimer.stop();
        }
    }

    @Override
    public void takeDamage(GameObject go, int dam, int requiredAnim, int state) {
        DebugManager.logDevice(go.typeId+"");
        DebugManager.logDevice("HP"+health + " ");
        // Hits are ignored while a hurt animation plays, unless the state is STATE_DEAD.
        if(!isHurtState() || state == STATE_DEAD){
            health -= dam;
            // A health of exactly 0 still counts as alive, e.g. health 3 and dam 3 leave 0 and
            // play a hurt animation. Only a negative health kills.
            if (health >= 0) {
                // Non-idle hits play FROG_HURT_ALT without using up hitsLeft. Idle-state hits
                // below play FROG_HURT and use one.
                if(hitsLeft > 0 && state != STATE_IDLE && (animator.currentAnimation == AnimationIds.FROG_IDLE || state == STATE_DEAD || animator.currentAnimation == AnimationIds.FROG_ATTACK || animator.currentAnimation == AnimationIds.FROG_ATTACK_MISS)){
                    animator.configure(AnimationIds.FROG_HURT_ALT, true, 1);
                }
                if(hitsLeft > 0 && state == STATE_IDLE){
                    animator.configure(AnimationIds.FROG_HURT, true, 1);
                    hitsLeft -= 1;
                }

                if(state == STATE_DEAD && go.typeId == 100 && PlayerController.isMountedAlt){
                    // Message 611 goes back to an attacker with typeId 100 only while
                    // PlayerController.isMountedAlt is set.
                    go.onMessage(611, this);
                }
            }else {
                float force1 = 3;
                if(state != STATE_IDLE){
                    // Knockback of 3 follows the sign of the attacker's velocity.x. A value
                    // of 0 counts as negative. An idle-state kill gives no knockback.
                    if(go.velocity.x > 0){
                        velocity.x = force1;
                    }else {
                        velocity.x = -force1;
                    }
                    // FROG_DIE becomes the idle animation only for non-idle kills, before onDeath
                    // runs.
                    idleAnim = AnimationIds.FROG_DIE;
                } else {
                    velocity.x = 0;
                }
                onDeath();
            }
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

    @Override
    public void resetObject() {
        super.resetObject();
        resetState(auxCounter);
        // Restores the hit budget that idle-state hits used up.
        hitsLeft = maxHits;
    }
}
