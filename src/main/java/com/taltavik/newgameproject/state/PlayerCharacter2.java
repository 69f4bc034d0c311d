/*
 * Drives one player character built on a Spine skeleton: each update runs a state machine that
 * picks animations from the current animation, ground contact and velocity, then moves the body,
 * probes the world for floor and wall colliders, and advances timers. Animation signals and
 * timeline events come back through onSignal and onSignalValue, which chain attacks into combos,
 * end turns and landings, and spawn smash effects at skeleton bones. Hits arrive through
 * hurtByEnemy and hurtBy, jumps through tryJump and onAttached, and attack requests through
 * updateStateFrame. Much state is inherited from PlayerController, including the static
 * facingDirection, isSolid and moveScaleX. The y axis grows downward, so a negative velocity.y
 * means rising.
 */
package com.taltavik.newgameproject.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.Collider;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.CountedActivator;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.ScrollingAttractor;
import com.taltavik.newgameproject.SceneController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpineEffect;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.enemies.Enemy;

public class PlayerCharacter2 extends PlayerController {

    /**
     * Upward launch speed that onAttached uses when no actor is given, which is the tryJump case;
     * it is negated there because negative velocity.y rises. With gravity 0.5 per frame and
     * moveScaleX 1, a launch of 12 rises for 24 frames and about 138 units (11.5 + 11 + ... +
     * 0.5).
     */
    public static int defaultKnockback = 12;
    /**
     * Filled lazily by getInstance3; the constructor stays public, so other instances can still
     * exist alongside it.
     */
    public static PlayerCharacter2 instance3 = null;
    /**
     * Static, so every instance shares it: resetAttack and the IDLE_ALT signal start it,
     * updateStateMachine2 ticks it while the idle animation plays, and deallocate stops it.
     */
    private static final FrameTimer attackCooldown = new FrameTimer(10.0f);
    /**
     * Counts frames spent airborne with velocity.y above zero, which is falling. countAirTime
     * increments it; onAttached, playHurtAnim, playSpecialAnim and the LAND_RUN event reset it.
     */
    private int attackTimer;
    /**
     * Looked up once in the constructor; smash events 50, 51 and 52 place their effect at the
     * bone's world position plus the player position.
     */
    private Bone vfx2Bone;
    private Bone vfx1Bone;
    private Bone vfx2AltBone;
    /**
     * Set by timeline event 9 and cleared by event 10, or by onPostUpdate once no attack animation
     * plays; while set during an attack, onPostUpdate widens the hit box.
     */
    private boolean isBoosted2;
    /**
     * Created with 1.0f at the end of the constructor; updateChargeTimer runs it only while an
     * attack animation plays.
     */
    private FrameTimer dashCooldown;
    private boolean chargeReady;
    /**
     * Cleared by onAttached and by the GET_UP signal, which then plays the turn animation instead
     * of idle; while set, handleInput ignores the scene facing requests.
     */
    protected boolean isStunned2;
    /**
     * Enemy recorded by canInteract for smash events. updateAll clears it each frame, so
     * onSignalValue only reaches an enemy recorded since the last clear.
     */
    Enemy attachedEffect;
    /**
     * Set by message 611 when the sender still has health, and cleared by startAttack, onMessage
     * and the attack end signals; when an attack animation ends it selects the combo follow-up.
     */
    boolean comboQueued;

    /**
     * The order matters: animator must already exist when this body runs, since playIntro and the
     * bone lookups read it, and this class only creates it in initSpine.
     */
    public PlayerCharacter2() {
        position = new Vector3();

        aimReticle = new SpineActor(this, Constants.ARROW_ATLAS, Constants.ARROW_SKELETON);
        aimReticle.playAnimation(AnimationIds.RETICLE_IDLE, true);

        playIntro();


        vfx2Bone = animator.spineActor.skeleton.findBone("vfx2");
        vfx1Bone = animator.spineActor.skeleton.findBone("vfx1");
        vfx2AltBone = animator.spineActor.skeleton.findBone("vfx2");

        hasEaten = false;
        resetAttack();
        health = getDefaultHealth();
        layer = this;
        initTimers();

        dashCooldown = new FrameTimer(1.0f);
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, as long as
     * the public field instance3 is not replaced.
     */
    public static PlayerCharacter2 getInstance3() {
        if (instance3 == null) {
            instance3 = new PlayerCharacter2();
        }
        return instance3;
    }

    /**
     * Configures the intro animation and steps the animator once, so currentAnimation is
     * PLAYER_INTRO before anything checks isInIntro; while it plays, updateStateMachine2 and
     * updateStateFrame do nothing and tryJump is refused.
     */
    private void playIntro() {
        animator.configure(AnimationIds.PLAYER_INTRO, false, 1);
        animator.update();

        SoundManager.playSound(AnimationIds.SOUND_INTRO);
    }

    /**
     * Damps the horizontal speed that applyDrag passes in. On solid ground the value goes through
     * zeroIfSmall with threshold 0.08; in the air moveTowards pulls it toward 0 with step 0.1.
     */
    private float snapToGroundY(float speed) {
        if(isSolid)speed = GeometryUtils.zeroIfSmall(speed, 0.08f);
        else speed = GeometryUtils.moveTowards(speed, 0, 0.1f);
        return speed;

    }


    @Override
    protected void initTimers() {
        super.initTimers();
    }

    @Override
    public void initSpine() {
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.PLAYER_ATLAS, Constants.PLAYER_SKELETON));
    }

    /**
     * Reads the platform's point list as (y, angle) pairs: even entries are compared with a point
     * one third of the body height below the centre, and the entry after the closest one is the
     * surface angle. That angle becomes pendingOffset, mirrored for a left facing, wrapped by 360
     * and negated, and the body is moved so its centre sits half a height above that point. The
     * list must be non-empty with an even length.
     */
    private void getSlopeHeightsForPlatform(final Collider platform){
        final float[] slopePoints = platform.slopeAnglesAtX(platform.offsetX);

        int nearestPointIndex = 0;
        final float bottomY = this.position.y + this.behaviour.getHeight()/3.0f;
        float dist = Math.abs(bottomY - slopePoints[0]);
        // Example: points {100, 10, 140, 30}, position.y 90 and height 60 give a reference of 110;
        // distances 10 and 30 pick index 0, so the angle is 10, pendingOffset ends as -10 when
        // facing right with rotation 0, and position.y becomes ceil(100 - 30) = 70.
        for(int slopeAngleIndex = 2; slopeAngleIndex < slopePoints.length; slopeAngleIndex+=2){
            final float pointDist = Math.abs(bottomY - slopePoints[slopeAngleIndex]);
            if(pointDist < dist){
                nearestPointIndex = slopeAngleIndex;
                dist = pointDist;
            }
        }
        //angle
        this.pendingOffset =  slopePoints[nearestPointIndex+1];
        // Angles steeper than 60 either way stop here, leaving pendingOffset at the raw angle and
        // the height unchanged.
        if(Math.abs(this.pendingOffset) > 60) return;
        if(this.facingDirection!=1) this.pendingOffset=  -this.pendingOffset;

        // Keeps the angle on the same turn as rotation: with rotation 0, an angle of 350 becomes
        // -10, and after the negation below, 10.
        if (Math.abs(this.rotation - this.pendingOffset) > 180) {
            this.pendingOffset -= 360;
        }
        this.pendingOffset = -this.pendingOffset;  //angle

        //y
        this.position.y = (float) Math.ceil(slopePoints[nearestPointIndex] - this.behaviour.getHeight()/2);
    }


    /**
     * True while the hurt animation plays; updateStateMachine2 then only applies recoil, and
     * handleInput ignores facing requests.
     */
    protected boolean isHurtState() {
        return animator.currentAnimation == AnimationIds.PLAYER_HURT;
    }

    /**
     * True while the turn animation plays; it blocks input, attacks and the fall animation, and
     * onSignalValue flips facingDirection on any event fired during it.
     */
    protected boolean clampToScreen() {
        return (animator.currentAnimation == AnimationIds.PLAYER_TURN);
    }

    /**
     * Ground walking speed along the slope: 5 times the cosine of slopeAngle, so a 60 degree slope
     * gives 2.5. applyDrag later multiplies it by facingDirection.
     */
    public void updateFlipTimer() {
        velocity.x = 5 * GeometryUtils.cosDegrees(slopeAngle);
    }

    /**
     * Called once from the constructor: stops horizontal motion, sets rowIndex to 20 and starts
     * the shared idle timer.
     */
    private void resetAttack() {
        velocity.x = 0;
        rowIndex = 20;
        attackCooldown.start();
    }

    /**
     * Called by beginAttack so an attack starts from a standstill.
     */
    public void updateStateMachine() {
        velocity.x = 0;
    }

    /**
     * Plays the fall animation; it follows a jump or air attack that ends, and any downward motion
     * without a jump, attack, turn or landing animation.
     */
    private void playRecover() {
        animator.configure(AnimationIds.PLAYER_FALL, false, -1);
    }

    /**
     * The LAND_RUN event divides this count by FallState.getFallSpeedCap() to judge how long the
     * fall was.
     */
    private void countAirTime() {
        if (!isSolid && velocity.y > 0) {
            attackTimer++;
        }
    }

    /**
     * Keeps dashCooldown running while an attack animation plays and sets chargeReady when tick
     * reports true; while SceneController.endActive is set it restarts the timer on every call.
     */
    private void updateChargeTimer() {

        if (isInAttackState()) {
            if (!dashCooldown.isRunning() || SceneController.endActive) {
                dashCooldown.start();
            }
            if (dashCooldown.tick()) {
                chargeReady = true;
            }
        }
    }

    /**
     * The four animations counted as an attack: ground and air attacks and their combos.
     * startAttack refuses to restart during any of them, and hurtByEnemy ignores hits from actors
     * then.
     */
    private boolean isInAttackState() {
        return animator.currentAnimation == AnimationIds.PLAYER_ATTACK || animator.currentAnimation == AnimationIds.PLAYER_ATTACK_COMBO || animator.currentAnimation == AnimationIds.PLAYER_AIR_ATTACK || animator.currentAnimation == AnimationIds.PLAYER_AIR_ATTACK_COMBO;
    }

    /**
     * Per-frame physics run by update after the state machine and applyDrag. Gravity moves the
     * body before updateGroundCollision, so the floor probe sees the new height, and the wall
     * probes in resetFlags run after the ground pass, so they use any pendingOffset it has just
     * set. The skeleton is flipped for a facingDirection of -1.
     */
    private void updateAll() {
        saveLastPosition();
        resetFrameFlags();
        applyGravity();
        updateGroundCollision();
        snapToGroundRaycast();
        resetFlags();
        animator.spineActor.skeleton.setFlipX(facingDirection == -1);
        facingRight = facingDirection == 1;
        updateAnimation();
        updateDamageFlag();
        attachedEffect = null;
        updateTimers();
        super.onUpdateExtra();
        moveChildren();
        clampToScrollArea();
    }

    /**
     * Works on GamePlayView.player rather than this object: once that player's velocity.y is zero
     * or downward after a jump, it plays the landing sound and clears hasJumped; while a scene is
     * showing it clears the flag silently.
     */
    private void updateDamageFlag() {
        if (GamePlayView.player.velocity.y >= 0 && GamePlayView.player.hasJumped) {
            SoundManager.playSound(AnimationIds.SOUND_LAND);
            GamePlayView.player.hasJumped = false;
        } else if (SceneController.isShowing()) {
            GamePlayView.player.hasJumped = false;
        }
    }

    /**
     * Facing is driven by scene flags here: an outro turns the player left and an intro turns it
     * right, and nothing happens while hurt, turning or stunned. If both flags are set, faceLeft
     * runs first and faceRight second.
     */
    private void handleInput() {

        if (isHurtState() || clampToScreen() || isStunned2) {
            return;
        }

        if (SceneController.showOutro) {
            faceLeft();
        }
        if (SceneController.showIntro) {
            faceRight();
        }
    }

    /**
     * When facing left: on solid ground with no attack queued it starts the turn animation, whose
     * event later flips facingDirection; in the air it flips at once and ends any attack. When
     * already facing right with no attack queued, it sets a walking speed of 5 on the ground (not
     * while landing) or 7 in the air, both scaled by the slope.
     */
    private void faceRight() {
        if (facingDirection == -1) {
            if (isSolid) {
                if(!isGrounded2)updateAimTarget();
            } else {
                facingDirection = 1;
                endAttackCooldown();
            }
        }
        else {
            if (!isGrounded2) {
                if (isSolid) {
                    if(!isDownAttackState())updateFlipTimer();
                }
                else isStateBusy();
                facingDirection = 1;
            }
        }
    }

    /**
     * Mirror of faceRight toward facingDirection -1; unlike faceRight it also calls
     * endAttackCooldown when it was already facing left.
     */
    private void faceLeft() {
        if (facingDirection == 1) {
            if (isSolid) {
                if(!isGrounded2) updateAimTarget();
            }
            else {
                facingDirection = -1;
                endAttackCooldown();
            }
        }
        else {
            if (!isGrounded2) {
                if (isSolid){
                    if(!isDownAttackState())updateFlipTimer();
                }
                else isStateBusy();
                facingDirection = -1;
                endAttackCooldown();
            }

        }
    }

    /**
     * Landing on the ground: stops horizontal motion and plays PLAYER_LAND, which keeps
     * updateStateMachine2 from switching to run or idle until its end signal.
     */
    private void playHeavyAttack() {
        velocity.x = 0;
        animator.configure(AnimationIds.PLAYER_LAND, false, 1);
    }

    /**
     * Landing while an intro or outro is showing: plays PLAYER_LAND_RUN without stopping, and its
     * timeline events judge the fall length in onSignalValue.
     */
    private void playAttackEnd() {
        animator.configure(AnimationIds.PLAYER_LAND_RUN, false, 1);
    }

    /**
     * Starts an attack that isGrounded2 has queued. It does nothing during get-up or while rising
     * in the air; while falling it starts an air attack, and on the ground, unless turning, it
     * sets moveScaleX to 1.5 before a ground attack, a scale that lasts until endAttackCooldown
     * resets it to 1.
     */
    private void tryQueuedAttack() {
        if (animator.currentAnimation == AnimationIds.PLAYER_GET_UP) {
            return;
        }
        if (!isSolid && velocity.y > 0) {
            startAttack();
        } else if (isSolid) {
            if (animator.currentAnimation != AnimationIds.PLAYER_TURN) {
                moveScaleX = 1.5f;
                startAttack();
            }

        }
    }

    /**
     * Jump animation chosen by horizontal speed: PLAYER_JUMP when standing, PLAYER_JUMP_FORWARD
     * otherwise.
     */
    private void playIdleAnim2() {

        if (velocity.x == 0)
            animator.configure(AnimationIds.PLAYER_JUMP, true, 1);
        else
            animator.configure(AnimationIds.PLAYER_JUMP_FORWARD, true, 1);


    }

    /**
     * While boosted during an attack, extends the hit box 100 units on the facing side: the right
     * edge when facing 1, the left edge otherwise. Outside attacks the boost flag is dropped, so
     * events 9 and 10 only matter within an attack.
     */
    @Override
    public void onPostUpdate() {
        if (isInAttackState()) {
            if (isBoosted2) {
                BoxCollider box = behaviour.box;
                if (PlayerController.facingDirection == 1)
                    box.right += 100;
                else
                    box.left -= 100;
            }
        } else {
            if (isBoosted2) {
                isBoosted2 = false;
            }
        }
    }

    @Override
    public boolean isStateActive() {
        return isHurtState();
    }

    /**
     * Probes for walls behind first, then ahead. A miss at centre height in the first call uses
     * and clears pendingOffset, so the forward call then probes unrotated unless the first call
     * hit a hurt collider and set it again.
     */
    @Override
    public void resetFlags() {
        resolveHorizontal(-facingDirection);
        resolveHorizontal(facingDirection);
    }

    /**
     * velocity.y is the vertical speed, and positive values move down. moveScaleX scales both
     * the 0.5 gravity step and the position step. With 0.5 (an air attack), gravity adds 0.25 per
     * frame and the body moves half the speed.
     */
    @Override
    protected void applyGravity() {
        // Frozen bodies and bodies caught by a death floor neither accelerate nor move vertically.
        if (isFrozen) return;
        if (hitCeilingTrap) return;

        velocity.y += 0.5f * moveScaleX;
        // Only the downward speed is clamped; upward speed is not limited here.
        if (velocity.y > maxFallSpeed3) {
            velocity.y = maxFallSpeed3;
        }
        position.y += (velocity.y * moveScaleX);
    }

    /**
     * Plays the looping turn animation; its event in onSignalValue flips facingDirection and its
     * end signal picks idle, run or fall.
     */
    protected void updateAimTarget() {
        animator.configure(AnimationIds.PLAYER_TURN, true, 1);
    }

    /**
     * Air speed: 7 times the cosine of slopeAngle, set by faceRight and faceLeft when airborne.
     */
    public void isStateBusy() {
        velocity.x = 7 * GeometryUtils.cosDegrees(slopeAngle);
    }

    /**
     * Chooses the next animation each frame. Auto-scroll is paused during the intro of an
     * auto-scrolling level. Dead, intro and hurt states stop here, hurt after applying recoil. The
     * hurt-floor latch hitSpringTrigger is re-armed once nothing hurts and no timer runs. On the
     * ground, landing from a fall or jump comes first, then walking, then the idle to IDLE_ALT
     * swap, then idle; in the air, falling plays the fall animation. Facing requests run last.
     */
    public void updateStateMachine2() {
        if (isInIntro() && LevelManager.getCurrentLevel().isAutoScroll()) {
            ScrollingAttractor.paused2 = true;
        } else {
            ScrollingAttractor.paused2 = false;
        }

        if (isDeadState() || isInIntro()) {
            return;
        }

        if (isHurtState()) {
            applyHorizontalRecoil();
            return;
        }

        if (!isHurtState() && !isDeadState() && !isTimerRunning) {
            hitSpringTrigger = false;
        }

        // Example: touching ground during PLAYER_FALL with no attack queued and no scene showing
        // plays PLAYER_LAND and zeroes velocity.x; the land end signal then returns to idle
        // because the speed is 0.
        if (isSolid) {
            resetJumpCount();
            if (isRecovering()) {
                if (isGrounded2) {
                    tryQueuedAttack();
                } else if (!SceneController.showIntro && !SceneController.showOutro)
                    playHeavyAttack();
                else {
                    playAttackEnd();
                }
            } else if (velocity.x != 0 && animator.currentAnimation != AnimationIds.PLAYER_TURN && !isChargingState() && animator.currentAnimation != AnimationIds.PLAYER_GET_UP) {
                if (isGrounded2) {
                    tryQueuedAttack();
                } else {
                    playHurtAnim();
                }
            } else if (isInSpecialAnim() && attackCooldown.tick()) {
                playSpecialAttack();
            } else if (animator.currentAnimation != AnimationIds.PLAYER_IDLE_ALT && animator.currentAnimation != AnimationIds.PLAYER_TURN  && !isChargingState() && animator.currentAnimation != AnimationIds.PLAYER_GET_UP && !isInAttackState()) {
                playSpecialAnim();
            }
        } else if (!isSolid && velocity.y > 0) {
            if (isAttackAnim() || isInAttackState() || clampToScreen() || isChargingState()) {
                // Play nothing
            } else {
                playRecover();
            }
        }
        handleInput();
    }

    @Override
    public boolean isInSpecialAnim() {
        return animator.currentAnimation == AnimationIds.PLAYER_IDLE;
    }

    /**
     * Clears the attack request and restores normal move scaling; called when an attack ends
     * without a combo, on a hit, on an airborne flip, on get-up and when a jump cancels an attack.
     */
    public void endAttackCooldown() {
        moveScaleX = 1.0f;
        isGrounded2 = false;
    }

    /**
     * Marks an attack as requested, stops horizontal motion and tries to start it at once; if an
     * attack already plays, startAttack does nothing and isGrounded2 stays set for
     * tryQueuedAttack.
     */
    protected void beginAttack() {
        isGrounded2 = true;
        updateStateMachine();
        startAttack();
    }

    @Override
    public boolean isSpecialAnim() {
        return animator.currentAnimation == AnimationIds.PLAYER_DIE;
    }

    public void playSpecialAttack() {
        animator.configure(AnimationIds.PLAYER_IDLE_ALT, true, 3);

    }

    /**
     * Refused while dead, in the intro, while isInvulnerable2 is set or while a counted activator
     * is active. The jump count limit applies unless isBlocked2 or ignoreJumpLimit is set. A
     * queued attack is cancelled first, then onAttached with null launches upward at
     * defaultKnockback, or 8 when blocked.
     */
    @Override
    public void tryJump() {

        if (isDeadState() || isInIntro() || isInvulnerable2 || CountedActivator.anyActivated) {
            return;
        }

        if ((jumpCount >= maxJumps || isDeadState()) && !isBlocked2 && !ignoreJumpLimit) {
            return;
        }

        if (isGrounded2) {
            endAttackCooldown();
        }

        onAttached((Actor) null);
        jumpCount++;

    }

    /**
     * While a counted activator is active, the request goes to the first flipped contact instead,
     * which must be a CountedActivator and is hidden once its activation has finished. Otherwise
     * it queues an attack unless dead, in the intro or already queued.
     */
    @Override
    public void updateStateFrame() {
        if (CountedActivator.anyActivated) {
            for (int i = 0; i < contactList.size(); i++) {
                Actor a = contactList.get(i);
                if (a.isFlipped) {
                    CountedActivator ca = (CountedActivator) a;

                    if (ca.isActivationFinished()) {
                        ca.hideInner();
                    }
                    return;
                }
            }
            return;
        }

        if (!isDeadState() && !isInIntro() && !isGrounded2 && !isDeadState()) {
            beginAttack();
        }
    }

    /**
     * Plays the run animation and resets the fall frame count.
     */
    public void playHurtAnim() {
        attackTimer = 0;
        animator.configure(AnimationIds.PLAYER_RUN, false, -1);
    }

    /**
     * velocity.x holds a speed along facingDirection, so facing -1 with 5 changes x by -5. Hurt
     * and dead bodies are skipped, since hurt recoil moves through applyHorizontalRecoil instead.
     * Speed is only damped when no attack is queued.
     */
    protected void applyDrag() {

        if (isHurtState() || isDeadState()) {
            return;
        }
        if (!isGrounded2)
            velocity.x = snapToGroundY(velocity.x);

        position.x += (velocity.x * PlayerController.facingDirection);
    }

    /**
     * Ground attacks keep the current moveScaleX; air attacks halve it, which per applyGravity
     * halves both fall acceleration and vertical step while the attack plays.
     */
    public void startAttack() {
        if (isInAttackState()) {
            return;
        }

        comboQueued = false;

        if (isSolid) {
            animator.configure(AnimationIds.PLAYER_ATTACK, false, 1);
        } else {
            moveScaleX = 0.5f;
            animator.configure(AnimationIds.PLAYER_AIR_ATTACK, false, 1);
        }
    }

    /**
     * Switches to idle only when not already idle, so the animation is not restarted each frame.
     */
    protected void playSpecialAnim() {
        if (animator.currentAnimation != AnimationIds.PLAYER_IDLE) {
            attackTimer = 0;
            animator.configure(AnimationIds.PLAYER_IDLE, false, -1);
        }
    }

    /**
     * A death floor outside a bonus area schedules command 4, zeroes the health of
     * GamePlayView.player and clears both trap latches without playing the death animation. Any
     * other death zeroes this object's health and starts the death animation and sound once.
     */
    protected void handleDeath() {
        if (hitCeilingTrap && !CameraManager.isBonusArea()) {
            GamePlayView.scheduleCommand(4);

            GamePlayView.player.health = 0;
            hitCeilingTrap = false;
            hitSpringTrigger = false;
        } else {
            health = 0;
            if (animator.currentAnimation != AnimationIds.PLAYER_DIE) {
                SoundManager.playSound(AnimationIds.SOUND_DEATH);
                animator.configure(AnimationIds.PLAYER_DIE, true, 1);
            }
        }
    }

    public boolean isDeadState() {
        return animator.currentAnimation == AnimationIds.PLAYER_DIE;
    }

    @Override
    public void triggerDeath() {
        isOnScreen = false;
        handleDeath();
    }

    /**
     * Frame entry point; behaviour updates even when paused. Trail points are cleared before
     * resolveHorizontal, inside updateAll, adds this frame's wall contacts. The state machine sets
     * animation and speed before applyDrag moves horizontally and updateAll moves vertically and
     * resolves collisions.
     */
    @Override
    public void update() {
        behaviour.update();
        if (isPaused) return;
        trailPoints.clear();
        updateStateMachine2();
        applyDrag();
        updateAll();
        clampToScrollArea();
        updateChargeTimer();
        countAirTime();
    }

    /**
     * Probes for a wall at the body's side edge in the given direction. If the centre probe
     * misses, it tries points at +0.2 and -0.3 of the height rotated by pendingOffset, then clears
     * it, and then a point further out by half the speed. Hurt colliders trigger one slope
     * adjustment per latch, secret areas set hitWall and are linked, and mud is skipped. Otherwise
     * the wall's (x, angle) pairs decide whether the body is stopped.
     */
    @Override
    protected void resolveHorizontal(float facingDir) {
        float scanX = position.x + facingDir * behaviour.getWidth() / 2.0f;
        Collider collider = GamePlayView.world.findColliderAt(scanX, position.y);

        if (collider == null) {
            float topY = position.y + behaviour.getHeight() * 0.2f;
            float bottomY = position.y - behaviour.getHeight() * 0.3f;
            float tx0 = GeometryUtils.rotatedPointY(position.x, position.y, scanX, bottomY, facingDir * pendingOffset);
            float tx1 = GeometryUtils.rotatedPointY(position.x, position.y, scanX, topY, facingDir * pendingOffset);
            pendingOffset = 0;
            if (collider == null)
                collider = GamePlayView.world.findColliderAt(scanX, tx1);

            if (collider == null)
                collider = GamePlayView.world.findColliderAt(scanX, tx0);

            if (collider == null) {
                scanX = position.x + facingDir * (behaviour.getWidth() / 2.0f + velocity.x / 2.0f);
                collider = GamePlayView.world.findColliderAt(scanX, position.y);
            }
        }


        if (collider == null || hitCeilingTrap || collider.ignoresTopAndSide) {
            return;
        }
        if (collider.isHurt) {
            if (!hitSpringTrigger) {
                hitSpringTrigger = true;
                getSlopeHeightsForPlatform(collider);
            }
        } else {
            if (hitSpringTrigger) return;
            if (collider.isSecretArea) {
                hitWall = true;
                collider.linkSecretArea();
                return;
            }
            else if (collider.isMud || collider.isSecretArea) {
                return;
            }

            float[] slopeAngles = collider.slopeAnglesAtY(collider.offsetY);
            int index = findNearestPointIndex(slopeAngles, scanX);
            float gradientCenterX = slopeAngles[index];
            float gradient = slopeAngles[index + 1] * facingDir;
            // Example: facing 1 and an angle of -30 gives -30, which is passable; an angle of 60
            // or -50 blocks.
            if (gradient < 0 && gradient > -45)
                return;

            // Places the side edge on the wall's point: facing 1 with a point at 200 and width 40
            // leaves position.x at 180.
            position.x = gradientCenterX - facingDir * behaviour.getWidth() / 2.0f;

            velocity.x = 0;

            // Records the contact for this frame; update clears the list before the next pass.
            trailPoints.add(new Vector3(gradientCenterX, collider.offsetY));
        }
    }


    /**
     * Handles a signal whose id is compared with animation ids. Checks on the current animation
     * (intro, jump, landing, dead) sit between the id checks, so they take precedence over later
     * ids. Ground attacks chain into their combo when message 611 set comboQueued, otherwise
     * return to idle; air attacks do the same but return to falling.
     */
    @Override
    public void onSignal(int id) {
        if (id == AnimationIds.PLAYER_IDLE_ALT) {
            attackCooldown.start();
            playSpecialAnim();
            return;
        }
        // Get-up ends the attack; a stunned player turns instead of idling and is unstunned.
        if (id == AnimationIds.PLAYER_GET_UP) {
            endAttackCooldown();
            if (!isStunned2)
                playSpecialAnim();
            else {
                updateAimTarget();
                isStunned2 = false;
            }
            return;
        }
        if (id == AnimationIds.PLAYER_HURT || isInIntro()) {
            playSpecialAnim();
            return;
        }

        if (isAttackAnim()) {
            playRecover();
            return;
        }
        if (id == AnimationIds.PLAYER_TURN) {
            if (isSolid) {
                if (velocity.x == 0) {
                    playSpecialAnim();
                } else {
                    playHurtAnim();
                }
            } else
                animator.configure(AnimationIds.PLAYER_FALL, false, 1);

            return;
        }
        if (isChargingState()) {
            if (velocity.x == 0) {
                playSpecialAnim();
            } else {
                playHurtAnim();
            }
            return;
        }
        // At the end of the death animation command 4 is scheduled; a death-floor latch set in a
        // bonus area is cleared here.
        if (isDeadState()) {
            GamePlayView.scheduleCommand(4);

            if (hitCeilingTrap && CameraManager.isBonusArea()) hitCeilingTrap = false;
            return;
        }

        //attack and combo
        if (id == AnimationIds.PLAYER_ATTACK) {
            if (comboQueued) {
                comboQueued = false;

                animator.configure(AnimationIds.PLAYER_ATTACK_COMBO, false, 1);
            } else {
                endAttackCooldown();
                playSpecialAnim();
            }
            return;
        } else if (id == AnimationIds.PLAYER_ATTACK_COMBO) {
            endAttackCooldown();
            playSpecialAnim();
            return;
        }

        //fall attack and combo
        if (id == AnimationIds.PLAYER_AIR_ATTACK) {
            if (comboQueued) {
                comboQueued = false;

                animator.configure(AnimationIds.PLAYER_AIR_ATTACK_COMBO, false, 1);
            } else {
                endAttackCooldown();
                playRecover();
            }
            return;
        } else if (id == AnimationIds.PLAYER_AIR_ATTACK_COMBO) {
            endAttackCooldown();
            playRecover();
            return;
        }

    }

    /**
     * During a turn any event flips facingDirection. During an attack, 9 and 10 switch the hit-box
     * boost and 50 to 52 are smash events; otherwise 15 plays a step sound and, during
     * PLAYER_LAND_RUN, other events compare the fall frame count with the fall speed cap.
     */
    @Override
    public void onSignalValue(int id, float value, String val2) {
        float maxChargeAmount = 1;
        if (animator.currentAnimation == AnimationIds.PLAYER_TURN) {
            facingDirection = -facingDirection;
            return;
        }
        if (isInAttackState()) {

            if (id == 9) {
                isBoosted2 = true;
            } else if (id == 10) {
                isBoosted2 = false;

            } else if (id == 50 || id == 51 || id == 52) { // smash events
                SoundManager.playSound(AnimationIds.SOUND_SMASH);
                // The sound plays even without a target; the effect and messages need an enemy
                // recorded by canInteract since the last clear.
                if (attachedEffect == null) {
                    return;
                }
                Bone bone = null;
                float rotation = 0;
                // Events 50 and 51 use the rotation -90 times the facing, so 90 when facing left;
                // event 52 uses 120 / 4 = 30 in integer division, giving -30 when facing right.
                // hurtBy in this class reads an attacker's zIndex as damage; here the player's own
                // zIndex becomes 1 or 2.
                if (id == 50 || id == 51) {
                    if (id == 50) {
                        bone = vfx2Bone;
                    } else {
                        bone = vfx1Bone;
                    }
                    rotation = 90 * facingDirection * -1;
                    zIndex = 1;
                    attachedEffect.onMessage(608, this);
                }

                if (id == 52) {
                    bone = vfx2AltBone;
                    rotation = 120 / 4 * facingDirection * -1;
                    zIndex = 2;
                    attachedEffect.onMessage(609, this);
                }
                attachedEffect.beginDisable();
                attachedEffect.disabled = false;
                float x = bone.getWorldX() + position.x;
                float y = bone.getWorldY() + position.y;
                SpineEffect.create(SpineEffect.jumpOverCrusherSmackId, x, y, 1, this, false, rotation, 1.2f);
            }
        } else {
            if (id == 15) {
                SoundManager.playSound(AnimationIds.SOUND_STEP);
                
            } else if(animator.currentAnimation==AnimationIds.PLAYER_LAND_RUN){
                // Example: with a cap of 40, a count of 80 gives 2, which plays the heavy landing
                // sound and resets the count; a count of 4 gives a ratio below 0.2, so the count
                // is kept. A ratio of at least 1 leaves maxChargeAmount at 1, so that case resets
                // the count too.
                float value2 = attackTimer / FallState.getFallSpeedCap();
                DebugManager.logDevice("scale: "+ value2);
                if (value2 >= 1.0f) {
                    SoundManager.playSound(AnimationIds.SOUND_HEAVY_LAND);
                } else {
                    maxChargeAmount = value2;
                }
                if (!(maxChargeAmount < 0.2f))
                {
                    attackTimer = 0;
                }
            }
        }
    }

    @Override
    public void setupAnimMixes() {

        animator.spineActor.setMix(AnimationIds.PLAYER_RUN, AnimationIds.PLAYER_IDLE, 0.005f);
        animator.spineActor.setMix(AnimationIds.PLAYER_RUN, AnimationIds.PLAYER_ATTACK, 0.004f);
        animator.spineActor.setMix(AnimationIds.PLAYER_IDLE_ALT, AnimationIds.PLAYER_IDLE, 0.004f);
        animator.spineActor.setMix(AnimationIds.PLAYER_JUMP, AnimationIds.PLAYER_RUN, 0.004f);
        animator.spineActor.setMix(AnimationIds.PLAYER_IDLE, AnimationIds.PLAYER_IDLE_ALT, 0.004f);
        animator.spineActor.setMix(AnimationIds.PLAYER_TURN, AnimationIds.PLAYER_FALL, 0.004f);
        animator.spineActor.setMix(AnimationIds.PLAYER_LAND, AnimationIds.PLAYER_RUN, 0.0001f);
        animator.spineActor.setMix(AnimationIds.PLAYER_LAND_RUN, AnimationIds.PLAYER_RUN, 0.0001f);
        animator.spineActor.setMix(AnimationIds.PLAYER_TURN, AnimationIds.PLAYER_RUN, 0.004f);
        animator.spineActor.setMix(AnimationIds.PLAYER_IDLE, AnimationIds.PLAYER_RUN, 0.0001f);

    }

    /**
     * The combo flag is cleared on every message and set only by 611 from a sender with health
     * left, so a hit that kills the target ends the chain. For id 611 the sender must be an Actor.
     */
    @Override
    public void onMessage(int id, GameObject sender) {
        super.onMessage(id, sender);
        comboQueued = false;
        if (id == 611) {
            if (((Actor)sender).health > 0) {
                comboQueued = true;
            }
        }
    }

    @Override
    public void render(final PolygonSpriteBatch batch, final Vector3 cameraPoint) {
        drawPlayer(batch, cameraPoint);
    }

    /**
     * Lands on a collider: flags it, stores it as attachedPlatform, sets height and slope through
     * getSlopeHeightsForPlatform and resets the combo and jump counts.
     */
    @Override
    protected void alignToPlatformSurface(Collider collider, float bottomY) {

        collider.flagged = true;
        attachedPlatform = collider;

        getSlopeHeightsForPlatform(collider);
        resetCombo();
        resetJumpCount();
    }

    /**
     * Returns false in every case. Hidden actors are ignored while dead and visible ones go to the
     * base class. A hidden actor met on screen with an attack queued is recorded as
     * attachedEffect, and must then be an Enemy, unless its typeId is 231; that case and all
     * remaining ones go to the base class.
     */
    @Override
    public boolean canInteract(Actor object) {
        if (object.hidden && isDeadState()) {
            return false;
        }
        if(!object.hidden){
            super.canInteract(object);
            return false;
        }
        if (isOnScreen && isGrounded2) {
            if (object.typeId != 231) {
                attachedEffect = (Enemy) object;
                return false;
            } else {
                super.canInteract(object);
                return false;
            }
        }
        super.canInteract(object);
        return false;
    }

    public boolean isInIntro() {
        return animator.currentAnimation == AnimationIds.PLAYER_INTRO;
    }

    /**
     * Hurt recoil adds velocity.x directly, not scaled by facingDirection as in applyDrag, so the
     * sign set in hurtBy decides the direction. Small speeds are cut by zeroIfSmall with threshold
     * 0.05.
     */
    protected void applyHorizontalRecoil() {
        velocity.x = GeometryUtils.zeroIfSmall(velocity.x, 0.05f);

        position.x += (velocity.x);
    }

    /**
     * True during the fall or either jump animation, the states that a landing ends.
     */
    public boolean isRecovering() {
        return animator.currentAnimation == AnimationIds.PLAYER_FALL || isAttackAnim();
    }

    public boolean isChargingState() {
        return animator.currentAnimation == AnimationIds.PLAYER_LAND || animator.currentAnimation == AnimationIds.PLAYER_LAND_RUN;
    }

    @Override
    public boolean isAttackAnim() {
        return animator.currentAnimation == AnimationIds.PLAYER_JUMP || animator.currentAnimation == AnimationIds.PLAYER_JUMP_FORWARD;
    }

    /**
     * Probes for floor at the feet, y plus half the height. When falling or still it also tries
     * points 0.3 width ahead and behind, moved to the centre on a tilt over 20 degrees. Once
     * hitCeilingTrap is set the pass is skipped, and secret or player-ignoring colliders end it.
     * Death floors latch and kill once; hurt floors hurt once per hitSpringTrigger latch and count
     * as solid when falling; others go to handlePlatformContact.
     */
    @Override
    protected void updateGroundCollision() {
        float bottomY = position.y + behaviour.getHeight() / 2.0f;

        Collider c = GamePlayView.world.findColliderAt(position.x + behaviour.getWidth() * 0.0f * facingDirection, bottomY);

        if(!hitCeilingTrap) {
            if (velocity.y >= 0) {
                float footForward = position.x + behaviour.getWidth() * 0.3f;
                float footBack = position.x - behaviour.getWidth() * 0.3f;
                if (Math.abs(rotation) > 20) {
                    footForward = position.x;
                    footBack = position.x;
                }
                if (c == null)
                    c = GamePlayView.world.findColliderAt(footForward, bottomY);
                if (c == null)
                    c = GamePlayView.world.findColliderAt(footBack, bottomY);
            }
            if (c != null) {
                if (c.isSecretArea || c.ignoresPlayer) {
                    return;
                }
                if (c.isDeath) {
                    if (!hitCeilingTrap) {
                        hitCeilingTrap = true;
                        handleDeath();
                    }
                } else if (c.isHurt) {
                    if (!hitSpringTrigger) {
                        hitSpringTrigger = true;
                        hurtBy(null);
                    }
                    if (velocity.y >= 0) {
                        isSolid = true;
                    }
                } else handlePlatformContact(c);
            }

            // A solid body not yet landed this frame is aligned to the surface and given a
            // downward velocity.y of 5; position.x shifts by the collider's rotation value when
            // the collider is enabled.
            if (!landedThisFrame && isSolid) {
                moveScaleX = 1;
                moveScaleY = 1;
                alignToPlatformSurface(c, bottomY);
                velocity.y = 5;
                if (c.enabled)
                    position.x += c.rotation;
            }
            // Tilts steeper than 20 degrees raise moveScaleX to 1.5, which speeds up gravity and
            // the vertical step.
            if (Math.abs(rotation) > 20) {
                moveScaleX = 1.5f;
            }
        }
    }

    @Override
    public int getDefaultHealth() {
        return AnimationIds.spikyValue;
    }

    @Override
    public void hideCosmetics() {
        // Hides the listed skeleton slots only when a tint is set.
        if (tint != null) {
            String[] stringArray = new String[]{"__leaf", "__leaf2", "__leaf3", "__leaf4", "__belt","__noseOranament","__horn","__horn2"};
            hideSlots(stringArray);
        }
    }

    @Override
    public void triggerStateHit() {
        SoundManager.playSound(AnimationIds.SOUND_STATE_HIT);
    }

    public boolean isDownAttackState() {
        return animator.currentAnimation == AnimationIds.PLAYER_LAND;
    }

    @Override
    public void onAttached(Actor object) {
        attackTimer = 0;
        if (isSolid)
            knockbackTimer.start();
        if (isBlocked2) {
            velocity.y = -8;
        }
        else if (object == null) {
            velocity.y = -defaultKnockback;
        } else {
            velocity.y = -16;
        }
        SoundManager.playSound(AnimationIds.SOUND_JUMP);
        rotation = 0;

        playIdleAnim2();
        isSolid = false;
        isStunned2 = false;
    }

    @Override
    protected void renderSelf(final PolygonSpriteBatch batch, final Vector3 cameraPoint) {
        // Draws the name of the current animation, from lookupHash, at the player position.
        Bitmap.drawStringAtOffset(batch, "" + PlatformUtils.lookupHash(animator.currentAnimation), position, cameraPoint);
    }

    /**
     * Ignored under control locks 1 to 3, when dead, when an actor hits during an attack, when a
     * 231 or 332 actor hits while collectables are randomized, or while the shared timer runs.
     * Otherwise applies damage, resets the hitting actor and starts the cooldown.
     */
    @Override
    public void hurtByEnemy(Actor object) {

        if (controlLock == 1 || controlLock == 3 || controlLock == 2 || isDeadState() || (object !=null && isInAttackState()) || (object!=null && (object.typeId==231 || object.typeId==332) && AnimationIds.randomizeCollectables) || PlayerController.isTimerRunning) {
            return;
        }
        SoundManager.playSound(AnimationIds.SOUND_HURT);
        hurtBy(object);
        if (object != null) {
            object.onReset();
        }

        startCooldown();

    }

    /**
     * Damage is 1 from the environment (null) or the attacker's zIndex. A survivor plays the hurt
     * animation and faces the attacker, so recoil goes away from it. Example: player at x 100 and
     * enemy at 80 give facing -1 and velocity.x 5, which applyHorizontalRecoil adds each frame,
     * increasing x. Health at or below zero goes to handleDeath.
     */
    protected void hurtBy(Actor object) {
        float damageAmount = object == null ? 1 : object.zIndex;
        health -= damageAmount;
        if (health > 0) {
            animator.configure(AnimationIds.PLAYER_HURT, true, 1);
            if (object != null)
                facingDirection = (position.x > object.position.x) ? -1 : 1;
        } else {
            handleDeath();
        }
        endAttackCooldown();
        velocity.x = (-facingDirection * 5);
    }

    @Override
    public void deallocate() {
        // Stops the static timer shared by all instances.
        attackCooldown.stop();
    }

    /**
     * Stores the bounding box from centre and size; with y growing downward, topBound is the
     * smaller y. Exceptions raised here are logged with typeId and not rethrown.
     */
    @Override
    public void onPause() {
        if (behaviour != null) {
            try {
                leftBound = position.x - (behaviour.getWidth() / 2);
                rightBound = position.x + (behaviour.getWidth() / 2);
                topBound = position.y - (behaviour.getHeight() / 2);
                bottomBound = position.y + (behaviour.getHeight() / 2);
            } catch (Exception e) {
                DebugManager.logDevice("ID ................ " + typeId);
                e.printStackTrace();
            }
        }
    }
}
