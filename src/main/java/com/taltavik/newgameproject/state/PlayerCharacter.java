/*
 * Runs a player whose behaviour is chosen by the current animation id: most state checks compare
 * animator.currentAnimation against AnimationIds, and animation signals received through onSignal
 * and onSignalValue move it from one state to the next. Each update, if not paused, applies
 * recovery, picks the movement animation, moves horizontally along facingDirection, and then runs
 * updateFrame, which applies gravity, probes both sides with resolveHorizontal, resolves ground
 * contact and updates animation and timers. Jumps come from tryJump or lockAndJump and end in
 * onAttached, which sets an upward velocity. The static baseSpeed, cooldown timer and instance2
 * are shared by every instance.
 */
package com.taltavik.newgameproject.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Collider;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.CountedActivator;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.ScrollingAttractor;
import com.taltavik.newgameproject.SceneController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.camera.CameraManager;

/**
 * Player controller driven by the current animation id. Positive velocity.y is downward
 * velocity: gravity adds to it and jumps set it negative. velocity.x holds the horizontal
 * speed.
 */
public class PlayerCharacter extends PlayerController {
    /**
     * Upward speed of a plain jump: onAttached with no actor sets velocity.y to -baseSpeed, and
     * lockAndJump sets it back to 12.
     */
    public static int baseSpeed = 12;
    /**
     * Static, so all instances share it; it is started by resetState and the attackAnim signal,
     * ticked by updateMovement to move from runAnim to attackAnim, and stopped by deallocate.
     */
    private static final FrameTimer cooldown = new FrameTimer(10.0f);

    /**
     * Created lazily by getInstance2; the constructor does not assign it.
     */
    public static PlayerCharacter instance2 = null;
    protected boolean isHit;
    private boolean recovering;
    private FrameTimer jumpTimer;
    private boolean landed;
    private boolean pendingJump;
    private int airTime; // frames spent falling since the last reset

    /**
     * Starts the intro animation, so isStarting() holds and movement, jumping and updateStateFrame
     * are ignored until its signal calls startRunning.
     */
    public PlayerCharacter() {
        this.position = new Vector3();
        this.aimReticle = new SpineActor(this, Constants.ARROW_SKELETON, Constants.ARROW_ATLAS);
        this.aimReticle.playAnimation(AnimationIds.aimAnim, true);
        playIntro();
        this.hasEaten = false;
        resetState();
        this.zIndex = 3;
        this.health = getDefaultHealth();
        layer = this;
        initTimers();
        jumpTimer = new FrameTimer(1.0f);
    }

    public static PlayerCharacter getInstance2() {
        if (instance2 == null) {
            instance2 = new PlayerCharacter();
        }
        return instance2;
    }

    /**
     * Damps a horizontal speed, using zeroIfSmall with 0.08 on solid ground and moveTowards 0 by
     * 0.1 in the air; applyFriction calls it only while isGrounded2 is false.
     */
    private float snapToGroundY(float frictionForce) {
        return isSolid ? GeometryUtils.zeroIfSmall(frictionForce, 0.08f)
                : GeometryUtils.moveTowards(frictionForce, 0.0f, 0.1f);
    }

    /**
     * slopeYs holds (y, angle) pairs: even indices are compared and index + 1 is read as the angle
     * of the pair whose y is nearest a point a third of the body height past position.y.
     */
    private void getSlopeHeightsForPlatform(Collider platform) {
        int index = 0;
        float[] slopeYs = platform.slopeAnglesAtX(platform.offsetX);
        float closestDistance = Math.abs((position.y + behaviour.getHeight() / 3.0f) - slopeYs[0]);
        for (int i = 2; i < slopeYs.length; i += 2) {
            float slopeSampledAtIndex = Math.abs((position.y + behaviour.getHeight() / 3.0f) - slopeYs[i]);
            if (slopeSampledAtIndex < closestDistance) {
                closestDistance = slopeSampledAtIndex;
                index = i;
            }
        }
        this.pendingOffset = slopeYs[index + 1];
        // Surfaces steeper than 60 degrees leave rotation and position.y untouched, although
        // pendingOffset keeps the raw angle.
        if (Math.abs(pendingOffset) > 60)
            return;
        if (facingDirection != 1) {
            pendingOffset = -pendingOffset;
        }
        // Wraps the target so rotation does not swing the long way: facing right with angle 30 and
        // rotation -170, the gap is 200, so 30 becomes -330 and then 330 after the negation below.
        if (Math.abs(rotation - pendingOffset) > 180) {
            pendingOffset -= 360;
        }
        pendingOffset = -pendingOffset;
        rotation = GeometryUtils.interpolate(rotation, pendingOffset, 0.23f);
        // With a chosen y of 100 and a body height of 40, position.y becomes ceil(100 - 20) = 80.
        position.y = (float) (Math.ceil(slopeYs[index] - behaviour.getHeight() / 2.0f));
    }

    /**
     * Plays the intro sound; while introAnim is current, updateMovement, tryJump and
     * updateStateFrame do nothing.
     */
    private void playIntro() {

        animator.configure(AnimationIds.introAnim, false, 1);
        animator.update();
        SoundManager.playSound(AnimationIds.introSound.intValue());
    }

    private void resetState() {
        velocity.x = 0;
        rowIndex = 20;
        cooldown.start();
    }

    private boolean isSliding2() {
        return this.animator.currentAnimation == AnimationIds.jumpAnim;
    }

    /**
     * Acts on GamePlayView.player, not necessarily this instance: the coin sound plays once when
     * its hasJumped is set and velocity.y is no longer negative, and the flag is cleared either
     * way while a scene is showing.
     */
    private void handleCollectibles() {
        if (GamePlayView.player.velocity.y >= 0 && GamePlayView.player.hasJumped) {
            SoundManager.playSound(AnimationIds.coinSound.intValue());
            GamePlayView.player.hasJumped = false;
        } else if (SceneController.isShowing())
            GamePlayView.player.hasJumped = false;
    }

    /**
     * recovering is set by value signal 1 during jumpAnim; velocity.x shrinks through zeroIfSmall
     * with 0.5 until it is exactly 0, which ends recovery.
     */
    private void recoverSpeed() {
        if (this.recovering) {
            velocity.x = GeometryUtils.zeroIfSmall(velocity.x, 0.5f);
            if (velocity.x == 0)
                this.recovering = false;
        }
    }

    /**
     * Runs only during jumpAnim; the timer is restarted when not running or while
     * SceneController.endActive holds.
     */
    private void updateJumpTimer() {
        if (this.animator.currentAnimation == AnimationIds.jumpAnim) {
            if (!jumpTimer.isRunning() || SceneController.endActive)
                jumpTimer.start();
            if (jumpTimer.tick())
                landed = true;
        }
    }

    /**
     * Gravity moves position.y before resetFlags probes sideways and updateGroundCollision tests
     * the feet, so both see this frame's fall; saveLastPosition runs first so the earlier position
     * is kept.
     */
    private void updateFrame() {
        saveLastPosition();
        resetFrameFlags();
        applyGravity();
        resetFlags();
        updateGroundCollision();
        snapToGroundRaycast();
        // Flip the skeleton while facing left.
        animator.spineActor.skeleton.setFlipX(facingDirection == -1);
        facingRight = facingDirection == 1;
        updateAnimation();
        handleCollectibles();
        updateTimers();
        super.onUpdateExtra();
        moveChildren();
        clampToScrollArea();
    }

    /**
     * No steering while damaged, while slideAnim is current (clampToScreen), or while isHit is
     * set; when both scene flags hold, steerRight runs first and steerLeft last.
     */
    private void handleInput() {
        if (isHurt() || clampToScreen()) {
            return;
        }
        if (isHit) {
            return;
        }
        if (SceneController.showOutro) {
            steerRight();
        }
        if (SceneController.showIntro) {
            steerLeft();
        }
    }

    /**
     * Turns toward facingDirection 1. Already facing -1: in the air it turns and unlocks, and on
     * solid ground without isGrounded2 it starts slideAnim. Facing 1 without isGrounded2: it sets
     * speed 7 on solid ground (unless stunStartAnim is current) or 6 in the air, times
     * cos(slopeAngle).
     */
    private void steerLeft() {
        if (facingDirection == -1) {
            if (isSolid) {
                if (!isGrounded2) {
                    updateAimTarget();
                }
            } else {
                this.facingDirection = 1;
                unlock();
            }
        } else if (!isGrounded2) {
            if (isSolid) {
                if (!isFalling2()) {
                    updateFlipTimer();
                }
            } else {
                isStateBusy();
            }
            this.facingDirection = 1;
        }
    }

    /**
     * Mirror of steerLeft toward facingDirection -1, except that the second branch also calls
     * unlock after setting the speed.
     */
    private void steerRight() {
        if (facingDirection == 1) {
            if (isSolid) {
                if (!isGrounded2) {
                    updateAimTarget();
                }
            } else {
                this.facingDirection = -1;
                unlock();
            }
        } else if (!isGrounded2) {
            if (isSolid) {
                if (!isFalling2()) {
                    updateFlipTimer();
                }
            } else {
                isStateBusy();
            }
            this.facingDirection = -1;
            unlock();
        }
    }

    /**
     * Counts falling frames only; playIdle, startRunning, onAttached and onSignalValue reset the
     * count.
     */
    private void countAirTime() {
        if (!isSolid && velocity.y > 0) {
            airTime++;
        }
    }

    private void playLand() {
        animator.configure(AnimationIds.landedAnim, false, 1);
    }

    private void playCrash() {
        velocity.x = 0;
        animator.configure(AnimationIds.stunStartAnim, false, 1);
    }

    /**
     * Ignored during recoverAnim. When falling it jumps at once; on solid ground outside slideAnim
     * it first sets moveScaleX to 1.5, which scales both the gravity step and the fall distance in
     * applyGravity.
     */
    private void triggerAction() {
        if (this.animator.currentAnimation == AnimationIds.recoverAnim)
            return;
        if (!isSolid && velocity.y > 0) {
            jumpAction();
        } else if (isSolid && this.animator.currentAnimation != AnimationIds.slideAnim) {
            moveScaleX = 1.5f;
            jumpAction();
        }
    }

    /**
     * Both choices count as isAttackAnim, so isInAir holds afterwards until another animation
     * takes over.
     */
    private void playRun() {
        if (velocity.x == 0) {
            this.animator.configure(AnimationIds.hurtIdleAnim, true, 1);
        } else
            this.animator.configure(AnimationIds.hurtRunAnim, true, 1);
    }

    @Override
    protected void initTimers() {
        super.initTimers();
    }

    @Override
    public void initSpine() {
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.PLAYER_SKELETON, Constants.PLAYER_ATLAS));
    }

    /**
     * A pending jump sets rowIndex to 60 during jumpAnim; once jumpAnim has ended, the pending
     * flag is cleared and rowIndex goes back to 0.
     */
    @Override
    public void onPostUpdate() {
        if (isSliding2()) {
            if (pendingJump) {
                rowIndex = 60;
            } else
                rowIndex = 0;
        } else if (pendingJump) {
            rowIndex = 0;
            pendingJump = false;
        }
    }

    @Override
    public boolean isStateActive() {
        return isHurt();
    }

    /**
     * Probes behind first and ahead second, so any change the first probe makes to pendingOffset
     * or position.x is seen by the second.
     */
    @Override
    public void resetFlags() {
        resolveHorizontal(-facingDirection);
        resolveHorizontal(facingDirection);
    }

    /**
     * With moveScaleX 1 and velocity.y 4, velocity.y becomes 4.5 and position.y grows by 4.5;
     * velocity.y is capped at maxFallSpeed3 before it is applied.
     */
    @Override
    protected void applyGravity() {
        if (isFrozen || hitCeilingTrap)
            return;
        velocity.y += moveScaleX * 0.5f;
        if (velocity.y > maxFallSpeed3) {
            velocity.y = maxFallSpeed3;
        }
        position.y += velocity.y * moveScaleX;
    }

    protected void updateAimTarget() {
        this.animator.configure(AnimationIds.slideAnim, true, 1);
    }

    protected boolean clampToScreen() {
        return this.animator.currentAnimation == AnimationIds.slideAnim;
    }

    /**
     * Ground speeds along a slope: at slopeAngle 60 this gives 3.5, isStateBusy gives 3 and
     * updateStateMachine gives 4.
     */
    public void updateFlipTimer() {
        velocity.x = 7 * GeometryUtils.cosDegrees(slopeAngle);
    }

    public void isStateBusy() {
        velocity.x = 6 * GeometryUtils.cosDegrees(slopeAngle);
    }

    public void updateStateMachine() {
        velocity.x = 8 * GeometryUtils.cosDegrees(slopeAngle);
    }

    /**
     * ScrollingAttractor.paused2 is set only while the intro plays on a boss level.
     */
    public void updateMovement() {
        if (this.isStarting() && LevelManager.getCurrentLevel().isBossLevel()) {
            ScrollingAttractor.paused2 = true;
        } else
            ScrollingAttractor.paused2 = false;
        if (isDying() || isStarting()) {
            return;
        }
        if (isHurt()) {
            applyDrag();
        } else {
            // Reaching here means neither damaged nor dying, so hitSpringTrigger is cleared
            // whenever isTimerRunning is false, re-arming the one-shot hurt handling in
            // resolveHorizontal and updateGroundCollision.
            if (!isHurt() && !isDying() && !isTimerRunning) {
                hitSpringTrigger = false;
            }
            // On solid ground the first matching case wins: an airborne animation lands (jump if
            // isGrounded2, else crash, or land during intro or outro); moving outside slide, stun
            // or recovery jumps or idles; running with the cooldown elapsed attacks; otherwise it
            // runs.
            if (isSolid) {
                resetJumpCount();
                if (isInAir()) {
                    if (isGrounded2) {
                        triggerAction();
                    } else if (!SceneController.showIntro && !SceneController.showOutro) {
                        playCrash();
                    } else
                        playLand();

                } else if (velocity.x != 0 && this.animator.currentAnimation != AnimationIds.slideAnim && !isStunned() && this.animator.currentAnimation != AnimationIds.recoverAnim) {
                    if (isGrounded2) {
                        triggerAction();
                    } else
                        playIdle();
                } else if (isInSpecialAnim() && cooldown.tick()) {
                    playStart();
                } else if (this.animator.currentAnimation != AnimationIds.attackAnim && this.animator.currentAnimation != AnimationIds.slideAnim && !isStunned() && this.animator.currentAnimation != AnimationIds.recoverAnim && this.animator.currentAnimation != AnimationIds.jumpAnim) {
                    startRunning();
                }
            } else if (!isSolid && velocity.y > 0 && !isAttackAnim() && !isSliding2() && !clampToScreen() && !isStunned()) {
                this.animator.configure(AnimationIds.brakeAnim, false, -1);
            }
            handleInput();
        }
    }

    @Override
    public boolean isInSpecialAnim() {
        return this.animator.currentAnimation == AnimationIds.runAnim;
    }

    public void playStart() {
        this.animator.configure(AnimationIds.attackAnim, true, 3);
    }

    public void playIdle() {
        airTime = 0;
        this.animator.configure(AnimationIds.landAnim, false, -1);
    }

    protected boolean isHurt() {
        return this.animator.currentAnimation == AnimationIds.damagedAnim;
    }

    /**
     * The guard keeps a current jump from restarting its sound or animation; any pending jump is
     * cleared.
     */
    public void jumpAction() {
        if (this.animator.currentAnimation != AnimationIds.jumpAnim) {
            SoundManager.playSound(AnimationIds.jumpSound.intValue());
            pendingJump = false;
            this.animator.configure(AnimationIds.jumpAnim, false, 1);
        }
    }

    protected void startRunning() {
        if (this.animator.currentAnimation != AnimationIds.runAnim) {
            airTime = 0;
            this.animator.configure(AnimationIds.runAnim, false, -1);
        }
    }

    /**
     * maxJumps limits jumps unless isBlocked2 or ignoreJumpLimit is set; onAttached(null) then
     * applies the upward impulse and jumpCount is incremented.
     */
    @Override
    public void tryJump() {
        if (!isDying() && !isStarting() && !isInvulnerable2 && !CountedActivator.anyActivated
                && (jumpCount < maxJumps && !isDying() || isBlocked2 || ignoreJumpLimit)) {
            if (isGrounded2) {
                unlock();
            }
            onAttached(null);
            jumpCount++;
        }
    }

    @Override
    public void updateStateFrame() {
        // While a counted activator is active, input goes to the first flagged contact instead of jumping.
        if (CountedActivator.anyActivated) {
            for (int i = 0; i < contactList.size(); i++) {
                Actor iGameObject = contactList.get(i);
                if (iGameObject.isFlipped) {
                    // Any contact with isFlipped set is cast to CountedActivator, so while
                    // anyActivated only such objects may carry that flag; the method returns after
                    // the first one whether or not it has finished.
                    CountedActivator counterInnerSwitch = (CountedActivator) iGameObject;
                    if (counterInnerSwitch.isActivationFinished())
                        counterInnerSwitch.hideInner();
                    return;
                }
            }
            return;
        }
        // Without an activator, any call while not grounded, dying or in the intro locks and
        // jumps.
        if (!isDying() && !isStarting() && !isGrounded2 && !isDying()) {
            lockAndJump();
        }

    }

    public void unlock() {
        isGrounded2 = false;
        SoundManager.stopSound(AnimationIds.jumpSound.intValue());
    }

    /**
     * Sets isGrounded2, gives speed 8 * cos(slopeAngle), restores baseSpeed to 12 and starts
     * jumpAnim.
     */
    protected void lockAndJump() {
        isGrounded2 = true;
        updateStateMachine();
        baseSpeed = 12;
        jumpAction();
    }

    /**
     * Does nothing while damaged or dying; damaged motion is handled by applyDrag. With velocity.x
     * 6 and facingDirection -1, x falls by 6.
     */
    protected void applyFriction() {
        if (isHurt() || isDying()) {
        } else {
            if (!isGrounded2) {
                velocity.x = snapToGroundY(velocity.x);
            }
            // Outside the damaged state, velocity.x is a speed applied along facingDirection.
            position.x += velocity.x * facingDirection;
        }
    }

    protected void releaseTimer() {
        SoundManager.stopSound(AnimationIds.jumpSound.intValue());
    }

    /**
     * On a ceiling trap outside the bonus area it schedules command 4, zeroes
     * GamePlayView.player's health and clears both trap flags; otherwise it zeroes its own health,
     * and the guard starts the dying sound and animation only once.
     */
    protected void handleDeath() {
        if (hitCeilingTrap && !CameraManager.isBonusArea()) {
            GamePlayView.scheduleCommand(4);
            GamePlayView.player.health = 0;
            hitCeilingTrap = false;
            hitSpringTrigger = false;

        } else {
            health = 0;
            if (this.animator.currentAnimation != AnimationIds.dyingAnim) {
                SoundManager.playSound(AnimationIds.dyingSound.intValue());
                this.animator.configure(AnimationIds.dyingAnim, true, 1);
            }
        }
    }

    @Override
    public void triggerDeath() {
        isOnScreen = false;
        handleDeath();
    }

    @Override
    public void update() {
        if (isPaused)
            return;
        // Cleared every frame; the resolveHorizontal probes refill it.
        this.trailPoints.clear();
        recoverSpeed();
        updateMovement();
        applyFriction();
        updateFrame();
        clampToScrollArea();
        updateJumpTimer();
        countAirTime();
        // Stop Jump Sound
        if (this.animator.currentAnimation != AnimationIds.jumpAnim && SoundManager.isSoundPlaying(AnimationIds.jumpSound.intValue())) {
            SoundManager.stopSound(AnimationIds.jumpSound.intValue());
        }
        // The shadow attachment is hidden only while jumping off solid ground.
        if (this.animator.currentAnimation == AnimationIds.jumpAnim && !isSolid) {
            this.animator.spineActor.skeleton.setAttachment("shadow", null);
        } else {
            this.animator.spineActor.skeleton.setAttachment("shadow", "shadow");
        }
    }

    @Override
    protected void resolveHorizontal(float direction) {
        // Tilt of the probe: pendingOffset -50 gives 50 when probing with direction 1, and -50
        // clamped to -30 with direction -1; positive offsets are never clamped.
        float direction1 = pendingOffset * -direction;
        direction1 = (pendingOffset < 0 && direction1 < -30) ? -30 : direction1;
        // Probes just past the body edge by this frame's speed: width 40 and velocity.x 6 put the
        // probe 26 to the side of position.x.
        float contactX = position.x + (direction * ((behaviour.getWidth() / 2.0f) + velocity.x));
        float contactY = GeometryUtils.rotatedPointY(position.x, position.y,  contactX, position.y, direction1);

        Collider candidateLink = GamePlayView.world.findColliderAt(contactX, contactY);
        trailPoints.add(new Vector3(contactX, contactY));

        // On a miss, two more points 20 percent of the height either side of centre are tried, the
        // +0.2 one first, and pendingOffset is cleared for later frames.
        if (candidateLink == null) {
            float topRayY = position.y + (behaviour.getHeight() * 0.2f);
            float bottomRayY = position.y - (behaviour.getHeight() * 0.2f);
            contactY = GeometryUtils.rotatedPointY(position.x, position.y, contactX, bottomRayY, direction1);
            float topContactY = GeometryUtils.rotatedPointY(position.x, position.y,
                    contactX, topRayY, direction1);

            trailPoints.add(new Vector3(contactX,contactY));
            trailPoints.add(new Vector3(contactX, topContactY));

            pendingOffset = 0;
            if (candidateLink == null) {
                candidateLink = GamePlayView.world.findColliderAt(contactX, topContactY);
            }
            if (candidateLink == null) {
                candidateLink = GamePlayView.world.findColliderAt(contactX, contactY);
            }
        }

        // Touching hurt colliders aligns to the slope once until hitSpringTrigger is cleared;
        // secret areas set hitWall and link; other non-mud colliders can push the body back.
        if (candidateLink != null && !hitCeilingTrap) {
            if (candidateLink.ignoresTopAndSide)
                return;
            if (candidateLink.isHurt) {
                if (!hitSpringTrigger) {
                    hitSpringTrigger = true;
                    getSlopeHeightsForPlatform(candidateLink);
                }
            } else if (!hitSpringTrigger) {
                if (candidateLink.isSecretArea) {
                    hitWall = true;
                    candidateLink.linkSecretArea();
                } else if (!candidateLink.isMud && !candidateLink.isSecretArea) {
                    float[] slopeHeights = candidateLink.slopeAnglesAtY(candidateLink.offsetY);
                    int contactIdx = findNearestPointIndex(slopeHeights, contactX);
                    float contactHeight = slopeHeights[contactIdx];
                    // slopeAnglesAtY also returns pairs; the value at contactIdx is used as the
                    // surface x and the next entry as the angle, signed by direction.
                    float angle = slopeHeights[contactIdx + 1] * direction;
                    // Signed angles strictly between -60 and 0 are let through; anything else
                    // places the body edge on the surface, so a surface x of 500 with width 40 and
                    // direction 1 gives position.x 480.
                    if (!(angle < 0) || !(angle > -60)) {
                        position.x = contactHeight - ((behaviour.getWidth() / 2.0f) * direction);
                        trailPoints.add(new Vector3(contactHeight, candidateLink.offsetY));
                    }
                }
            }
        }
    }

    /**
     * Several branches test the current state rather than the signal, so they take precedence: a
     * slideAnim signal arriving during hurtRunAnim matches isAttackAnim and starts fallingAnim.
     */
    @Override
    public void onSignal(int signalIndex) {
        if (signalIndex == AnimationIds.attackAnim) {
            cooldown.start();
            startRunning();
        } else if (signalIndex == AnimationIds.recoverAnim) {
            unlock();
            if (!isHit) {
                startRunning();
            } else {
                updateAimTarget();
                isHit = false;
            }
        } else if (signalIndex == AnimationIds.damagedAnim) {
            startRunning();
        } else if (isStarting()) {
            startRunning();
        } else if (isAttackAnim()) {
            this.animator.configure(AnimationIds.fallingAnim, false, -1);
        } else if (signalIndex == AnimationIds.slideAnim) {
            if (isSolid) {
                if (velocity.x == 0) {
                    startRunning();
                } else
                    playIdle();
            } else
                this.animator.configure(AnimationIds.fallingAnim, false, 1);
        } else if (isStunned()) {
            if (velocity.x == 0) {
                startRunning();
            } else
                playIdle();
        } else if (isDying()) {
            GamePlayView.scheduleCommand(4);
            if (hitCeilingTrap && CameraManager.isBonusArea()) {
                hitCeilingTrap = false;
            }
        } else if (signalIndex == AnimationIds.jumpAnim) {
            unlock();
            startRunning();
        }
    }

    @Override
    public void onSignalValue(int signalIndex, float f, String str) {
        float runNext = 1;
        // Any value signal during slideAnim reverses facing before the checks below.
        if (this.animator.currentAnimation == AnimationIds.slideAnim) {
            facingDirection = -facingDirection;
        }
        // During jumpAnim, value 1 starts speed recovery, 50 marks a pending jump and 51 cancels
        // it.
        if (this.animator.currentAnimation == AnimationIds.jumpAnim) {
            if (signalIndex == 1) {
                this.recovering = true;
                SoundManager.stopSound(AnimationIds.jumpSound.intValue());
            } else if (signalIndex == 50) {
                pendingJump = true;
            } else if (signalIndex == 51) {
                pendingJump = false;
            }
        } else if (signalIndex != 19 && this.animator.currentAnimation == AnimationIds.landedAnim) {
            // percent is airTime divided by FallState.getFallSpeedCap(); a ratio of 1 or more
            // plays the charged sound and resets airTime, 0.5 resets airTime, and below 0.2
            // airTime is kept.
            float percent = airTime / FallState.getFallSpeedCap();
            if (percent >= 1.0f) {
                SoundManager.playSound(AnimationIds.chargedSound.intValue());
            } else
                runNext = percent;
            if (runNext < 0.2f) {
            } else
                airTime = 0;
        }
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, Vector3 vector3) {
        drawPlayer(polygonSpriteBatch, vector3);
    }

    /**
     * Marks the collider, remembers it as the attached platform, aligns rotation and height to its
     * slope, and clears combo and jump count.
     */
    @Override
    protected void alignToPlatformSurface(Collider collider, float offsetY) {
        collider.flagged = true;
        attachedPlatform = collider;
        getSlopeHeightsForPlatform(collider);
        resetCombo();
        resetJumpCount();
    }

    /**
     * Always returns false. A hidden actor is skipped entirely while dying; otherwise a hidden
     * actor, with the player on screen and grounded, gets message 610 unless its typeId is 231,
     * and every other case goes to super.canInteract.
     */
    @Override
    public boolean canInteract(Actor actor) {
        if (!actor.hidden || !isDying()) {
            if (!actor.hidden || !isOnScreen || !isGrounded2 || actor.typeId == 231) {
                super.canInteract(actor);
            } else
                actor.onMessage(610, this);
        }
        return false;
    }

    public boolean isDying() {
        return this.animator.currentAnimation == AnimationIds.dyingAnim;
    }

    public boolean isStarting() {
        return this.animator.currentAnimation == AnimationIds.introAnim;
    }

    /**
     * velocity.x already carries its sign from hurtBy, so it is added without facingDirection and
     * then shrinks through zeroIfSmall with 0.05.
     */
    protected void applyDrag() {
        velocity.x = GeometryUtils.zeroIfSmall(velocity.x, 0.05f);
        position.x += velocity.x;
    }

    /**
     * Sets blend times for specific from-to animation pairs.
     */
    @Override
    public void setupAnimMixes() {
        this.animator.spineActor.setMix(AnimationIds.landAnim, AnimationIds.runAnim, 0.005f);
        this.animator.spineActor.setMix(AnimationIds.runAnim, AnimationIds.landAnim, 0.002f);
        this.animator.spineActor.setMix(AnimationIds.landAnim, AnimationIds.jumpAnim, 0.004f);
        this.animator.spineActor.setMix(AnimationIds.attackAnim, AnimationIds.runAnim, 0.004f);
        this.animator.spineActor.setMix(AnimationIds.attackAnim, AnimationIds.landAnim, 0.004f);
        this.animator.spineActor.setMix(AnimationIds.runAnim, AnimationIds.attackAnim, 0.004f);
        this.animator.spineActor.setMix(AnimationIds.slideAnim, AnimationIds.fallingAnim, 0.004f);
        this.animator.spineActor.setMix(AnimationIds.stunStartAnim, AnimationIds.landAnim, 0.0001f);
        this.animator.spineActor.setMix(AnimationIds.landedAnim, AnimationIds.landAnim, 0.0001f);
        this.animator.spineActor.setMix(AnimationIds.slideAnim, AnimationIds.landAnim, 0.002f);
        this.animator.spineActor.setMix(AnimationIds.landAnim, AnimationIds.slideAnim, 0.005f);
    }

    @Override
    protected void updateGroundCollision() {
        Collider lockCollider;
        // Feet are half a height past centre, and the first probe is at the centre x because the
        // width term is multiplied by 0.
        float nominalFeetY = position.y + (behaviour.getHeight() / 2.0f);
        float centerHitX = this.position.x + (behaviour.getWidth() * 0.0f * this.facingDirection);
        lockCollider = GamePlayView.world.findColliderAt(centerHitX, nominalFeetY);
        if (hitCeilingTrap)
            return;
        // Side samples at ±0.3 of the width are tried only while not rising; beyond a 20-degree
        // tilt they collapse onto the centre.
        if (velocity.y >= 0) {
            float leftSample = this.position.x + (behaviour.getWidth() * 0.3f);
            float rightSample = this.position.x - (behaviour.getWidth() * 0.3f);
            if (Math.abs(this.rotation) > 20) {
                leftSample = this.position.x;
                rightSample = this.position.x;
            }
            if (lockCollider == null)
                lockCollider = GamePlayView.world.findColliderAt(leftSample, nominalFeetY);
            if (lockCollider == null)
                lockCollider = GamePlayView.world.findColliderAt(rightSample, nominalFeetY);
        }
        if (lockCollider != null) {
            // Secret or player-ignoring colliders also skip the blocked and landing handling
            // below.
            if (lockCollider.isSecretArea || lockCollider.ignoresPlayer)
                return;
            else if (lockCollider.isDeath) {
                if (!hitCeilingTrap) {
                    hitCeilingTrap = true;
                    handleDeath();
                }
            } else if (lockCollider.isHurt) {
                if (!hitSpringTrigger) {
                    hitSpringTrigger = true;
                    hurtBy(null);
                }
                if (velocity.y >= 0) {
                    isSolid = true;
                }
            } else {
                handlePlatformContact(lockCollider);
            }
        } else {
            moveScaleX = 1;
            if (this.animator.currentAnimation != AnimationIds.jumpAnim) {
                SoundManager.stopSound(AnimationIds.jumpSound.intValue());
            }
        }
        // While blocked, jumpCount is held at 1 and a fall eases moveScaleX toward 0.05, slowing
        // both gravity and fall distance.
        if (isBlocked2) {
            jumpCount = 1;
            if (velocity.y > 0) {
                moveScaleX = GeometryUtils.interpolate(moveScaleX, 0.05f, 0.2f);
            } else
                moveScaleX = 1;
        }
            else {
            // Landing on solid ground once per frame resets both scales, aligns to the surface,
            // sets velocity.y to 5, and moves x by the collider's rotation when it is enabled.
            if (!landedThisFrame && isSolid) {
                moveScaleX = 1;
                moveScaleY = 1;
                alignToPlatformSurface(lockCollider, nominalFeetY);
                velocity.y = 5;
                if (lockCollider.enabled) {
                    position.x += lockCollider.rotation;
                }
            }
            if (Math.abs(this.rotation) > 20) {
                moveScaleX = 1.5f;
            }
        }
    }

    @Override
    public int getDefaultHealth() {
        return AnimationIds.jokerValue;
    }

    @Override
    public boolean isSpecialAnim() {
        return this.animator.currentAnimation == AnimationIds.dyingAnim;
    }

    @Override
    public void hideCosmetics() {
        if (this.tint != null) {
            hideSlots(new String[]{"__leaf", "__leaf2", "__leaf3", "__leaf4", "__belt", "__noseOranament", "__horn", "__horn2"});
        }
    }

    @Override
    public void triggerStateHit() {
        SoundManager.playSound(AnimationIds.deathSound.intValue());
    }

    public boolean isStunned() {
        return this.animator.currentAnimation == AnimationIds.stunStartAnim || this.animator.currentAnimation == AnimationIds.landedAnim;
    }

    public boolean isFalling2() {
        return this.animator.currentAnimation == AnimationIds.stunStartAnim;
    }

    public boolean isInAir() {
        return this.animator.currentAnimation == AnimationIds.fallingAnim || isAttackAnim();
    }

    /**
     * The impulse is negative, so upward: -8 when blocked, -baseSpeed with no actor, and -16 when
     * bounced by an actor.
     */
    @Override
    public void onAttached(Actor actor) {
        airTime = 0;
        if (isSolid)
            knockbackTimer.start();
        if (isBlocked2) {
            velocity.y = -8f;
        } else if (actor == null) {
            velocity.y = -baseSpeed;
        } else {
            velocity.y = -16f;
        }

        releaseTimer();
        SoundManager.playSound(AnimationIds.knockbackSound.intValue());
        this.rotation = 0;
        playRun();
        isSolid = false;
        isHit = false;
    }

    @Override
    protected void renderSelf(PolygonSpriteBatch polygonSpriteBatch, Vector3 vector3) {
        Bitmap.drawStringAtOffset(polygonSpriteBatch, "" + PlatformUtils.lookupHash(this.animator.currentAnimation), position, vector3);
    }

    @Override
    public boolean isAttackAnim() {
        return this.animator.currentAnimation == AnimationIds.hurtIdleAnim || this.animator.currentAnimation == AnimationIds.hurtRunAnim;
    }

    @Override
    public void hurtByEnemy(Actor actor) {
        // Ignored when controlLock is 1, 2 or 3 or while dying; an actor's hit is also ignored
        // during jumpAnim, or when its typeId is 231 or 332 while jokerDoubleCoins is set, and any
        // hit is ignored while isTimerRunning.
        if (controlLock == 1 || controlLock == 3 || controlLock == 2 || isDying()) {
        } else if ((actor == null || !isSliding2()) &&
                (actor == null || ((actor.typeId != 231 && actor.typeId != 332)
                        || !AnimationIds.jokerDoubleCoins)) && !isTimerRunning) {
            SoundManager.playSound(AnimationIds.hitSound.intValue());
            hurtBy(actor);
            if (actor != null) {
                actor.onReset();
            }
            startCooldown();
        }
    }

    /**
     * Damage is the actor's zIndex, or 1 with no actor, cast to int. With the player at x 100 and
     * the actor at 80, facingDirection becomes -1 and velocity.x becomes 5, so applyDrag moves it
     * away from the actor.
     */
    protected void hurtBy(Actor actor) {
        float damage;
        if (actor == null) {
            damage = 1;
        } else
            damage = actor.zIndex;
        this.health = (int) (this.health - damage);
        if (this.health > 0) {
            this.animator.configure(AnimationIds.damagedAnim, true, 1);
            if (actor != null) {
                facingDirection = position.x > actor.position.x ? -1 : 1;
            }
        } else
            handleDeath();
        unlock();
        releaseTimer();
        velocity.x = -facingDirection * 5;
    }

    /**
     * cooldown is static, so this stops the timer for every instance.
     */
    @Override
    public void deallocate() {
        cooldown.stop();
    }
}
