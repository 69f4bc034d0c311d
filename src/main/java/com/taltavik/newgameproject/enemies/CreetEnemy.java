/*
 * A ground enemy whose behaviour branches on creetType, which is kept in auxCounter. Types 2 and 3
 * follow a path until grounded and then walk at speed 1. Type 1 faces the player while idle and
 * wobbles. Type 0 only runs ground movement. takeDamage spends jumpCounter on jump-away reactions
 * before using hurt or air-jump animations, and at zero health it sets a knockback and calls
 * onDeath. onSignal chains the jump, hurt and fall animations. Event values 3 and 4 toggle
 * facingRight, which gates horizontal movement in updateGroundState.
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
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.state.PlayerController;

public class CreetEnemy extends Enemy {

    /**
     * Loaded from props as the configured value minus one. Each jump-up hit lowers it by one, and
     * an air jump sets it to 0, which lets handleGrounding pull an airborne creet down.
     */
    private int jumpCounter; //controls max jump allowed before player attack
    private boolean facingRight;
    private int lastHitType;

    public CreetEnemy(float x, float y, int creetType) {
        super(260, 3, 1, AnimationIds.CREET_FALL, AnimationIds.CREET_HURT, AnimationIds.CREET_HURT,  AnimationIds.CREET_FALL_LOOP);
        this.auxCounter = creetType;
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.CREET_SKELETON, Constants.CREET_ATLAS));
        // Type 2 starts with a hitCount of 1.
        if(creetType == 2)
            hitCount = 1;
        playJumpAnimation(creetType);
        setJumpFrames(creetType);

        bone = animator.spineActor.skeleton.getRootBone();
        colIndex = 0;
        rowIndex = 0;
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        initFromSpawn(animator.currentAnimation, x, y);
    }

    public CreetEnemy(float x, float y, int creetType, MapWrapper<String, String> props) {
        this(x, y, creetType);
        applyProperties(props);
        readJumpCounterConfig(props);
        // resetState runs after both the properties and the jump counter have been read.
        resetState();
        behaviour.setLayer("enemyLayer");
    }


    /**
     * When solid, a finished air jump turns into a walk, and types 2 and 3 drop their path and
     * walk at speed 1 before ground movement runs. When airborne, gravity and snapping apply only
     * once jumpCounter is 0 and the air jump is playing.
     */
    private void handleGrounding(){
        // Has landed on ground
        if (isSolid) {
            // Take appropriate action when grounded
            if (animator.currentAnimation == AnimationIds.CREET_JUMP_AIR) {
                animator.configure(AnimationIds.CREET_WALK, true, -1);
            }
            if (auxCounter == 2 || auxCounter == 3) {
                path = null;
                velocity.x = 1;
            }
            updateGroundState();

        } else if (jumpCounter==0) {
            if (animator.currentAnimation == AnimationIds.CREET_JUMP_AIR) {
                applyGravity();
                snapToGround();
            }
        }
    }

    /**
     * Counts HURT as a jumping state, so takeDamage ignores a hit while hurt unless the hit is
     * STATE_DEAD.
     */
    private boolean isJumpingState(){
        return (animator.currentAnimation == AnimationIds.CREET_JUMP_UP) || (animator.currentAnimation == AnimationIds.CREET_JUMP_AIR) || (animator.currentAnimation == AnimationIds.CREET_HURT);
    }

    private void readJumpCounterConfig(MapWrapper<String, String> props) {
        // With no "creetJumpoverFallCounter" key, the default "4" gives 3.
        if (props != null)
            this.jumpCounter = Integer.parseInt(props.getOrDefault("creetJumpoverFallCounter", "4")) -1;
    }


    /**
     * Sets maxHp, not frames: 4 for types 1 to 3 and 3 for any other type.
     */
    private void setJumpFrames(int creetType) {
        if(creetType==2 || creetType==3 || creetType==1){
            maxHp = 4;
        }
        else {
            maxHp = 3; //Default=3
        }
    }

    private void playJumpAnimation(int creetType) {
        // Types 1 to 3 start idle and wait; any other type starts walking.
        if(creetType==2 || creetType==3 || creetType==1) { //Have a wait at start
            animator.configure(AnimationIds.CREET_IDLE, true, -1);
        }
        else {
            animator.configure(AnimationIds.CREET_WALK, true, -1);
        }
    }

    @Override
    public void updateBehavior() {
        // Per-type movement runs only on screen and not blocked. A blocked creet uses the thrown
        // update instead, and otherwise it just falls and recoils.
        if (isOnScreen && !isBlocked) {

            if (auxCounter == 2 || auxCounter == 3) {
                if (path != null) {
                    applyPhysics();
                }
                handleGrounding();
            } else if (auxCounter == 1) {
                if (animator.currentAnimation == AnimationIds.CREET_IDLE) {
                    faceTowardsPlayer();
                }
                wobble();
                handleGrounding();
            } else if (auxCounter == 0) {
                updateGroundState();
            }
        }
        else if (isBlocked) {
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
    public void onSignal(int signalId) {
        // When the jump-up ends, the starting animation for the type plays again (idle or walk).
        if(signalId == AnimationIds.CREET_JUMP_UP){
            playJumpAnimation(auxCounter);
        }
        else if(signalId == AnimationIds.CREET_JUMP_AIR){
        }
        else if(signalId == AnimationIds.CREET_HURT) {
            animator.configure(AnimationIds.CREET_WALK, true, -1);
        }
        else if(signalId == AnimationIds.CREET_FALL){
            animator.configure(AnimationIds.CREET_FALL_LOOP, true, -1); //FALL after death
        }
    }

    @Override
    public void onSignalValue(int data, float value, String message) {
        // Animation events set the facing: data 3 faces right and data 4 faces left.
        if(data == 3) {
            facingRight = true;
        }
        else if (data == 4) {
            facingRight = false;
        }
    }

    @Override
    public void takeDamage(GameObject attacker, int damage, int requiredAnim, int hitType) {
        lastHitType = hitType;
        // Damage applies only outside jump and hurt animations, or on a STATE_DEAD hit.
        if((!isJumpingState() || hitType == STATE_DEAD)) {
            // reduce hp
            health -= damage;
            if (health > 0) {
                // From idle, a hit jumps away while more than one jump is left. Example with the
                // default 3: the first idle hit jumps (3→2), the second jumps (2→1), and the third
                // plays the air jump and sets the counter to 0. A hit while walking plays hurt
                // instead.
                if (jumpCounter > 1 && (animator.currentAnimation == AnimationIds.CREET_IDLE || hitType == STATE_DEAD)) {
                    animator.configure(AnimationIds.CREET_JUMP_UP, true, 1);
                    jumpCounter -= 1;
                } else {
                    if (animator.currentAnimation != AnimationIds.CREET_IDLE && hitType != STATE_DEAD) {
                        if (animator.currentAnimation == AnimationIds.CREET_WALK || hitType == STATE_DEAD) {
                            animator.configure(AnimationIds.CREET_HURT, true, 1);
                        }
                    } else {
                        animator.configure(AnimationIds.CREET_JUMP_AIR, true, 1);
                        jumpCounter = 0;
                    }
                }
                // A STATE_DEAD hit from an attacker of type 100, while mounted, sends message 611
                // back to that attacker.
                if(hitType == STATE_DEAD && attacker.typeId == 100 && PlayerController.isMountedAlt) {
                    attacker.onMessage(611, this);
                }
            } else {
                // A killing hit that is not STATE_IDLE knocks the creet 3 units per update in the
                // direction the attacker moves and switches idleAnim to the death animation. An
                // idle-state kill leaves it standing.
                if (hitType != STATE_IDLE) {
                    int dir = attacker.velocity.x > 0 ? 3 : -3;
                    velocity.x = dir;
                    idleAnim = AnimationIds.CREET_DEATH;
                } else {
                    velocity.x = 0;
                }
                onDeath();
            }
        }
    }

    @Override
    protected void updateGroundState() {
        checkWallAhead();
        // Horizontal velocity applies only after an event 3 has set facingRight.
        if (facingRight) {
            applyVelocity();
        }
        applyGravity();
        followGroundSlope();
        if (isSolid) {
            updateSpriteFacing();
        }
    }

    @Override
    public boolean canHit(Actor actor) {
        return false;
    }


    @Override
    protected void renderSelf(PolygonSpriteBatch pbs, Vector3 cameraPos) {
        // Debug text showing the looked-up name of the current animation.
        Bitmap.drawStringAtOffset(pbs, "dir"+ PlatformUtils.lookupHash(animator.currentAnimation), position, cameraPos);
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void drawSprite(PolygonSpriteBatch polygonSpriteBatch, Vector3 cameraPos) {
        SpineActor.drawWithOffset(polygonSpriteBatch, animator.spineActor.skeleton, cameraPos);
        // The tint is set on the skeleton after drawing, so it shows from the next draw.
        if (tint!=null)  animator.spineActor.skeleton.setColor(tint);

        behaviour.draw(polygonSpriteBatch, cameraPos);

        renderDebugEdges(polygonSpriteBatch, cameraPos);
    }
}
