/*
 * Runs a boss enemy as a state machine over BossState. update advances the current state each
 * frame. Spine events (onSignalValue) count walk steps and release bones and bombs, and animation
 * ends (onSignal) move an attack on to LAUGH and then to WALK. Hits arrive through takeDamage and
 * canInteract and cause a red flash, a hurt animation, a stun or death; the end of the death
 * animation hands control to the player's state machine. The public constructor must fill
 * position, spawnPosition and the pickers before resetState, which rebuilds the skeleton and looks
 * up the throw bones.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.RandomPool;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.hud.BossHealthBar;
import com.taltavik.newgameproject.hud.HudManager;

/**
 * Boss that stands, walks, then throws a bone or a volley of bombs at the player and laughs; hits
 * stun it until it dies. Every state change goes through changeState, so the exit hook of the old
 * state runs before the enter hook of the new one.
 */
public class BoneBombBoss extends Enemy {
    /**
     * Throw speed of the last free-thrown bomb, written by ThrowableBomb.setVelocity. Bomb volleys
     * use it as their horizontal speed.
     */
    public static int facing2;

    protected BossState state = BossState.STAND;
    protected RandomPool<BossState> attackPicker;
    /**
     * Each draw supplies the third ThrowableBomb argument; the pool holds 0 once and 1 twice.
     */
    protected RandomPool<Integer> bombPattern;
    protected FrameTimer stunTimer3;
    protected FrameTimer idleTimer;
    protected FrameTimer flashTimer;
    protected float flashInterval = 0.1f;
    protected Vector3 throwTarget;
    protected Bone throwBone;
    protected Bone shooterBone;
    protected Bounds bossBounds = new Bounds();
    /** Bombs left in the current volley. */
    protected int attackLoops;
    /** Walk steps (events of the walk animation) left before the next attack is drawn. */
    protected int actionInterval;
    protected boolean dying;
    /** Set by a returning MovingHazard: throw a bone next, and also a bomb if the player touched it. */
    public boolean boneThrowRequested, bombRequested;
    /**
     * A hit of this type only flashes the boss; it defaults to STATE_HIT, and since the field is
     * not final a subclass may set another.
     */
    protected int specialHitType = STATE_HIT;
    /** mrHaddi's bar, shown from its first update; WitchBoss shows its own once in view. */
    private String healthBarImage;

    public BoneBombBoss(float x, float y, MapWrapper<String, String> props) {
        this(280, 50, 1, AnimationIds.DEATH_ANIM, AnimationIds.HURT_ANIM, AnimationIds.ATTACK_ANIM, -1);
        properties = props;
        // position must exist before resetState, which copies spawnPosition into it.
        spawnPosition = new Vector3(x, y);
        position = new Vector3();
        velocity = new Vector3();
        throwTarget = new Vector3();
        // attackPicker must exist before resetState; the bones are looked up by resetState.
        attackPicker = new RandomPool<>(new BossState[]{
                BossState.ATTACK_BOMB_THROW,
                BossState.ATTACK_BONE_THROW,
        });
        bombPattern = new RandomPool<>(new Integer[]{0, 1, 1});
        stunTimer3 = new FrameTimer(4f);
        idleTimer = new FrameTimer(1f);
        flashTimer = new FrameTimer(flashInterval);
        SoundManager.loadBossSounds();
        resetState();
        // The mixes are set on the SpineActor that resetState has just created; resetState never
        // calls this, so a later reset builds a SpineActor without them.
        setupAnimationMixes();
        healthBarImage = "Images/GUI/bossHealth/mrHaddi.png";
    }

    protected BoneBombBoss(int typeId, int health, int damage, int deathAnim, int hurtAnim, int attackAnim, int idleAnim) {
        // healthBarImage is private and stays null here, so update never drives the boss bar for a
        // subclass built this way. position, velocity, the timers and the pickers are also left
        // unset here.
        super(typeId, health, damage, deathAnim, hurtAnim, attackAnim, idleAnim);
    }

    protected void setupAnimationMixes() {
        // Crossfades only the walk, attack, laugh, walk cycle; other switches, such as into
        // STUNNED or DIE, use whatever mix the SpineActor has by default.
        animator.spineActor.setMix(AnimationIds.WALK_ANIM, attackAnim, 0.1f);
        animator.spineActor.setMix(attackAnim, AnimationIds.LAUGH_ANIM, 0.1f);
        animator.spineActor.setMix(AnimationIds.LAUGH_ANIM, AnimationIds.WALK_ANIM, 0.1f);
    }

    /**
     * Rebuilds the animator and collider. The boss starts hidden, paused and invulnerable, at its
     * spawn point.
     */
    @Override
    public void resetState() {
        // A fresh skeleton leaves old Bone references pointing into the discarded one, which is
        // why both bones are looked up again at the end.
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.boneBombAtlas, Constants.boneBombSkeleton));
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        paused = true;
        isOnScreen = true;
        hidden = true;
        isInvulnerable = true;
        dying = false;
        health = maxHp;
        position.x = spawnPosition.x;
        position.y = spawnPosition.y;
        animator.update();
        behaviour.setLayer("enemyLayer");
        attackLoops = 3;
        // startStand is called directly, not through changeState, so no exit hook runs for the
        // state the boss was in.
        startStand();
        throwBone = animator.spineActor.skeleton.findBone("bone");
        shooterBone = animator.spineActor.skeleton.findBone("shooter");
        setDamageValues(3, 0.5f, 5);
    }

    /**
     * Back to STAND as if freshly spawned; used once a death sequence hands control back.
     */
    public void initState() {
        dying = false;
        health = maxHp;
        // Going through changeState runs the old state's exit hook, so leaving STUNNED stops
        // stunTimer3 and sets isInvulnerable again.
        changeState(BossState.STAND);
    }

    public void changeState(BossState next) {
        // The enter hooks also set state themselves, so calling one directly, as resetState does
        // with startStand, keeps state in step.
        exitState(state);
        state = next;
        enterState(next);
    }

    protected void enterState(BossState target) {
        switch (target) {
            case STAND:
                startStand();
                break;
            case WALK:
                startWalk();
                break;
            case ATTACK_BONE_THROW:
                startBoneThrow();
                break;
            case ATTACK_BOMB_THROW:
                startBombThrow();
                break;
            case STUNNED:
                enterStunned();
                break;
            case LAUGH:
                startLaugh();
                break;
            case DIE:
                startDie();
                break;
            default:
                break;
        }
    }

    protected void exitState(BossState current) {
        switch (current) {
            // WALK is the only state that writes velocity.x, so zeroing it here keeps attacks,
            // laughs and stuns standing still.
            case WALK:
                velocity.x = 0;
                break;
            case STUNNED:
                // Only enterStunned clears isInvulnerable, so within this class the flag is false
                // only while STUNNED.
                stunTimer3.stop();
                isInvulnerable = true;
                break;
            default:
                break;
        }
    }

    protected void startStand() {
        state = BossState.STAND;
        animator.configure(AnimationIds.IDLE_ANIM, true, -1);
        idleTimer.start();
    }

    protected void startWalk() {
        state = BossState.WALK;
        animator.configure(AnimationIds.WALK_ANIM, true, -1);
        // Two walk events: the first drops actionInterval to 1, and the second drops it to 0 and
        // draws the attack in onSignalValue.
        actionInterval = 2;
    }

    protected void startBoneThrow() {
        state = BossState.ATTACK_BONE_THROW;
        faceTowardsPlayer();
        // The target is fixed when the throw starts, so the bone flies to where the player stood
        // then, not to where they are at release.
        throwTarget.x = GamePlayView.player.position.x;
        throwTarget.y = GamePlayView.player.position.y;
        animator.configure(attackAnim, false, 1);
    }

    protected void startBombThrow() {
        state = BossState.ATTACK_BOMB_THROW;
        faceTowardsPlayer();
        // The loop count and the bomb budget are both 3; onSignalValue spends one bomb per shoot
        // event and stops at 0.
        attackLoops = 3;
        animator.configure(AnimationIds.ANIM_SHOOT, false, attackLoops);
    }

    protected void enterStunned() {
        state = BossState.STUNNED;
        isInvulnerable = false;
        playStunAnimation();
        stunTimer3.start();
    }

    protected void startLaugh() {
        state = BossState.LAUGH;
        animator.configure(AnimationIds.LAUGH_ANIM, false, 1);
        SoundManager.playSound(AnimationIds.MR_HADDI_LAUGH);
    }

    protected void startDie() {
        dying = true;
        // Clearing isOnScreen keeps takeDamage from entering DIE a second time, in addition to the
        // dying guard.
        paused = false;
        isOnScreen = false;
        state = BossState.DIE;
        animator.configure(deathAnim, false, 1);
        SoundManager.playSound(AnimationIds.bossDieSound);
        MusicManager.pauseCurrent();
        if (!LevelManager.isBonusMode) ThreadUtil.onMessage("YOUR_ACHIEVEMENT_ID_280");
    }

    public void playStunAnimation() {
        animator.configure(AnimationIds.STUNNED_ANIM, true, -1);
        SoundManager.playSound(AnimationIds.MR_HADDI_STUNNED);
    }

    /**
     * Adds a thrown object to the world lists so it updates and draws on its own.
     */
    protected void spawnObject(Actor object) {
        object.layer = object;
        GamePlayView.world.objects.add(object);
        GamePlayView.world.animatedObjects.add(object);
    }

    private void throwBoneAtPlayer() {
        // This unqualified ThrowableBomb is the enemies-package class, not the one throwBomb uses;
        // it starts at the bone's skeleton position shifted by the boss position.
        ThrowableBomb bone = new ThrowableBomb(throwBone.getWorldX() + position.x, throwBone.getWorldY() + position.y, throwTarget.x, throwTarget.y, facing, speedScale);
        spawnObject(bone);
        bone.parent = this;
        SoundManager.playSound(AnimationIds.MR_HADDI_BONE);
    }

    private void throwBomb() {
        com.taltavik.newgameproject.ThrowableBomb bomb = new com.taltavik.newgameproject.ThrowableBomb(shooterBone.getWorldX() + position.x, shooterBone.getWorldY() + position.y, bombPattern.takeRandom(), false);
        // A facing2 of -6 gives speed 6, and a facing2 of 0 falls back to 8; the sign then comes
        // from facing.
        bomb.targetSpeedX = (facing2 != 0 ? Math.abs(facing2) : 8) * facing;
        spawnObject(bomb);
        SoundManager.playSound(AnimationIds.MR_HADDI_SHOOT);
    }

    protected void updateState() {
        switch (state) {
            case STAND:
                applyGravity();
                snapToGround();
                faceTowardsPlayer();
                // idleTimer is stopped before the change so it cannot fire again while walking;
                // startStand starts it again on the next STAND.
                if (idleTimer.tick()) {
                    idleTimer.stop();
                    changeState(BossState.WALK);
                }
                break;
            case WALK:
                // baseSpeed is written every frame and nothing here ends WALK; only the walk
                // events counted in onSignalValue leave it.
                velocity.x = baseSpeed;
                applyVelocity();
                applyGravity();
                checkWallAhead();
                snapToGround();
                break;
            case STUNNED:
                applyGravity();
                snapToGround();
                // The stun lasts until stunTimer3 fires; exitState then stops the timer and sets
                // isInvulnerable again.
                if (stunTimer3.tick()) {
                    changeState(BossState.STAND);
                }
                break;
            case DIE:
                updateDie();
                break;
            default:
                // Attacks, LAUGH and CHASING_BOMB_THROW only fall and stay grounded here; they are
                // left through animation signals.
                applyGravity();
                snapToGround();
                break;
        }
    }

    protected void updateDie() {
        applyGravity();
        snapToGround();
    }

    @Override
    public void update() {
        updateState();
        if (healthBarImage != null) {
            // Created once, on the first update, and kept in HudManager, so a bar that already
            // exists there is reused as it is.
            if (HudManager.bossHealthBar == null) HudManager.bossHealthBar = new BossHealthBar(healthBarImage);
            // The float cast avoids integer division: 25 of 50 health gives 0.5, where int
            // division would give 0 for any health below full.
            HudManager.bossHealthBar.setScale((float) health / maxHp);
        }
        if (boneThrowRequested && !dying) {
            // A bone request cuts into whatever state is running, even mid-walk or mid-laugh,
            // because changeState is called at once; the dying check keeps it out of DIE.
            boneThrowRequested = false;
            changeState(BossState.ATTACK_BONE_THROW);
        }
        if (bombRequested && !dying) {
            bombRequested = false;
            // A requested bomb is thrown without a state change and does not touch attackLoops.
            throwBomb();
        }
        if (isSolid) updateSpriteFacing();
        animator.update();
        behaviour.update();
        if (flashTimer.tick()) {
            // Ends the red flash that takeDamage started: the tint goes back to white and the
            // timer stops until the next flashing hit.
            tint = new Color(1f, 1f, 1f, 1f);
            flashTimer.stop();
        }
    }

    @Override
    public void updateBehavior() {
    }

    /**
     * Signals are the ids of animations that have just ended.
     */
    @Override
    public void onSignal(int signalID) {
        switch (state) {
            case ATTACK_BONE_THROW:
            case ATTACK_BOMB_THROW:
                // Both ids are accepted because a bone throw ends with attackAnim and a bomb
                // volley ends with ANIM_SHOOT.
                if (signalID == attackAnim || signalID == AnimationIds.ANIM_SHOOT) changeState(BossState.LAUGH);
                break;
            case LAUGH:
                // Any signal ends the laugh, whichever animation sent it.
                changeState(BossState.WALK);
                break;
            case DIE:
                // Only the end of the death animation counts, so handleExit runs once the whole
                // animation has played.
                if (signalID == deathAnim) GamePlayView.player.stateMachine.handleExit(this);
                break;
            default:
                // After a stomp's hurt animation the idle loop starts again.
                if (signalID == hurtAnim) animator.configure(AnimationIds.IDLE_ANIM, true, -1);
                break;
        }
    }

    /**
     * Spine events count the walk's steps and release the projectile of the current attack.
     */
    @Override
    public void onSignalValue(int id, float v, String metaData) {
        if (state == BossState.WALK) {
            actionInterval--;
            // The attack is drawn from attackPicker, which holds only the bomb throw and the bone
            // throw.
            if (actionInterval <= 0) changeState(attackPicker.takeRandom());
        } else if (state == BossState.ATTACK_BONE_THROW) {
            // Every event of the bone-throw animation releases one bone aimed at throwTarget.
            throwBoneAtPlayer();
        } else if (state == BossState.ATTACK_BOMB_THROW && attackLoops > 0) {
            attackLoops--;
            throwBomb();
        }
    }

    /**
     * Bullets and special hits only flash the boss, a stomp plays the hurt animation, and any
     * other hit stuns it. Zero health means DIE.
     */
    @Override
    public void takeDamage(GameObject collider, int otherDamage, int animId, int hitType) {
        // Once DIE has begun, every further hit is ignored.
        if (dying) return;
        health -= getDamageFor(hitType, collider);
        if (health > 0) {
            if (collider.typeId == 329 || hitType == specialHitType) {
                tint = new Color(1f, 0f, 0f, 1f);
                flashTimer.start();
            } else if (hitType == jumpoverHitType) {
                SoundManager.playSound(AnimationIds.MR_HADDI_HURT);
                // A stomp during a walk or an attack only plays the sound, so the running
                // animation and its events are not cut off.
                if (state != BossState.WALK && state != BossState.ATTACK_BONE_THROW && state != BossState.ATTACK_BOMB_THROW) {
                    animator.configure(animId, false, 1);
                }
            } else if (state != BossState.STUNNED) {
                changeState(BossState.STUNNED);
            }
        } else if (isOnScreen) {
            changeState(BossState.DIE);
        }
    }

    /**
     * A boss dies only through its health and its DIE state, which ends the level. The blast that
     * kills a common enemy outright (message 602, the bone thrown back) is already a hit through
     * canInteract.
     */
    @Override
    public void onDeath() {
    }

    @Override
    public void render(PolygonSpriteBatch batch, Vector3 offset) {
        SpineActor.drawWithOffset(batch, animator.spineActor.skeleton, offset);
        if (tint != null) animator.spineActor.skeleton.setColor(tint);
        behaviour.draw(batch, offset);
        renderDebugEdges(batch, offset);
        renderDebugPosition(batch, offset);
    }

    @Override
    public void drawSprite(PolygonSpriteBatch batch, Vector3 offset) {
    }

    @Override
    public boolean canInteract(Actor actor) {
        if (actor.isLocked) {
            // A locked actor counts as a break hit with its zIndex passed as the damage, and is
            // then ended through its own onDeath.
            takeDamage(actor, actor.zIndex, hurtAnim, breakHitType);
            actor.onDeath();
        }
        return false;
    }

    @Override
    public boolean canHit(Actor victim) {
        return false;
    }

    @Override
    public void deallocate() {
    }
}
