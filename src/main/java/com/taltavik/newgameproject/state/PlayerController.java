/*
 * Runs the player character of a side-scrolling platformer, with y growing toward the feet. Each
 * frame, update lets the PlayerStateManager act, clears the per-frame contact flags, applies
 * gravity and then probes the world's colliders for walls, ground and ceiling, setting those flags
 * again and aligning the body to slopes. canInteract receives every actor the player touches and
 * dispatches on its typeId to handlers that land on platforms, stomp, bounce, hurt, or hand
 * control to the state machine. Much state is static and shared with the state classes, so
 * resetStaticState, resetLevelState, resetObject and the singleton accessors must be called in the
 * order the game flow expects.
 */
package com.taltavik.newgameproject.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.Collider;
import com.taltavik.collision.ColliderBase;
import com.taltavik.collision.DrawOrderManager;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.debug.DebugStats;
import com.taltavik.newgameproject.AnimatedEffect;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.CandyPickup;
import com.taltavik.newgameproject.CandyPickup2;
import com.taltavik.newgameproject.CandyTreasure;
import com.taltavik.newgameproject.Companion;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.CountedActivator;
import com.taltavik.newgameproject.FlowerCheckpoint;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.HatAttachments;
import com.taltavik.newgameproject.InteractableSwitch;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.RotatingCannon;
import com.taltavik.newgameproject.SceneController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpineEffect;
import com.taltavik.newgameproject.SpringPlayer;
import com.taltavik.newgameproject.SwingObject;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.enemies.RomiEnemy;
import com.taltavik.newgameproject.hud.GlideHudContainer;
import com.taltavik.newgameproject.hud.HudManager;
import com.taltavik.newgameproject.platform.BreakablePlatform;
import com.taltavik.newgameproject.platform.CollapsingPlatform;
import com.taltavik.newgameproject.platform.PathPlatform;
import com.taltavik.newgameproject.platform.RespawningPlatform;
import com.taltavik.newgameproject.platform.SwingingVine;
import com.taltavik.newgameproject.platform.ThemedPlatform;
import com.taltavik.newgameproject.platform.TimedPlatform;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;

/**
 * The player actor; one live instance is kept in the static instance field and also reached
 * through GamePlayView.player, which several methods use instead of this.
 */
public class PlayerController extends Actor {
    /**
     * Lazily created by getInstance and dropped by clearInstance, resetLevelState and deallocate;
     * the next getInstance then builds a fresh controller.
     */
    private static PlayerController instance = null;

    public boolean isGrounded2;
    public boolean hasCollected;
    public boolean touchedHazard;

    /**
     * Stays null if the player was mounted when initState ran, which is why most delegating
     * methods test it before use.
     */
    public PlayerStateManager stateMachine;
    public static boolean isAiming;
    public static boolean isChingzilla;
    /**
     * Actors seen by canInteract in the current frame; resetFrameFlags clears it, and resetObject
     * sets it to null, which makes canInteract skip recording.
     */
    public static ItemList<Actor> contactList;
    public static boolean isBlocked2;
    public static boolean facingRight;
    /**
     * takeDamage and hurtByEnemy ignore all damage while this is 1, 2 or 3; the value 1 also
     * excludes enemy contact in canInteract and springs in handleItemCollision.
     */
    public static int controlLock;
    /**
     * Counted up by tryJump and bounces and compared with maxJumps; every landing path resets it
     * to 0.
     */
    public int jumpCount;
    public static int maxJumps = 2;
    public float slopeAngle;
    /**
     * moveScaleX scales both gravity and the vertical step in applyGravity, and moveScaleY scales
     * the horizontal step in collideWithSlopeWall; both are 1 on normal ground and drift toward
     * 0.3 while stunned.
     */
    public static float moveScaleX;
    public static float moveScaleY;
    public static boolean isStunned;
    public static boolean isFrozen;
    public static boolean hitSpringTrigger;
    public static boolean hitCeilingTrap;
    /**
     * Stomps counted since the last landing; landing handlers clear it, drawPlayer shows it as
     * "xN" once above 2, and triggerComboEffect reads it.
     */
    private static int comboCount;
    public static boolean landedThisFrame;
    public static boolean hitWall;
    public static boolean isSlipping;
    public static float slipX;
    public static float slipY;
    public static boolean isSlidingAlt;
    public static boolean autoMoveActive;
    public static boolean edgeAhead;
    public static float slipSpeed;
    /**
     * Caps downward speed in applyGravity and widens the landing tolerance in canInteract;
     * resetStaticState sets it to 0.
     */
    public static float maxFallSpeed3;
    protected boolean isOnLedge;
    /**
     * Toggles isHidden on each tick while isTimerRunning, producing the blink drawn by drawPlayer.
     */
    private FrameTimer flipTimer;
    /**
     * Started by startInvulnTimer; while it runs, cooldownActive keeps handleStateContact from
     * starting a swing.
     */
    private FrameTimer cooldownTimer;
    private boolean cooldownActive;
    private FrameTimer chingzillaTimer;
    /**
     * Limits how long handleCollectible ignores the cannon last passed to attachToTarget.
     */
    private FrameTimer attachTimer;
    public boolean hasEaten;
    public boolean isReset;
    public boolean justSwapped;
    /**
     * Length of the hurt window; when it ticks, resetActionTimers clears isHurt and the blink. It
     * is 2 seconds from initTimers and onPlayerHit sets 6.
     */
    public FrameTimer actionTimer;
    public FrameTimer knockbackTimer;
    public boolean isInvulnerable2;
    /**
     * True while the hurt or end-of-mode blink runs; takeDamage and hurtByEnemy refuse damage
     * during it.
     */
    public static boolean isTimerRunning;
    public boolean isHidden;
    public static int hitStreak;
    public static boolean isMounted;
    public static boolean isMountedAlt;
    public static boolean isPaused;
    public static boolean isHurt;
    public static boolean hitWallThisFrame;
    public static int startLives;
    public static boolean ignoreJumpLimit;
    public Bone headBone;
    protected Bone hipBone;
    public static CharacterSkin skinType;
    public static HatAttachments.HatType characterType;
    /**
     * Health restored by resetObject in bonus mode instead of the mode default.
     */
    public static int savedHealth;
    /**
     * Health kept by saveHealthForMount and given back by resetOnRespawn when no mount was saved.
     */
    private static int savedHealthBackup;
    private static boolean wasMounted;
    private static int savedMountHealth;
    private static int savedMountType;

    public static boolean isBoosted;
    /**
     * +1 faces right and -1 faces left; resetStaticState leaves it 0, and setDirection keeps
     * facingRight in step.
     */
    public static int facingDirection;
    public int hitboxHeight = 190;
    public int hitboxWidth = 70;
    /**
     * Scratch rectangle that the camera fills in for updateAimTarget, clampToScrollArea and
     * drawPlayer; reusing it avoids an allocation per frame.
     */
    Bounds tmpRect = new Bounds();
    /**
     * Probe hit points for the debug overlay; update empties it each frame before the probes add
     * new ones.
     */
    protected ItemList<Vector3> trailPoints = new ItemList<Vector3>();
    float pendingOffset;
    public float slopeSpeed;
    public boolean isSliding;
    public float landingY;
    public float landingX;
    public Actor grabbedEntity;
    public Collider attachedPlatform;
    public FlowerCheckpoint attachedRope;
    /**
     * Exists only while the player is left behind the camera; clampToScrollArea creates it, and
     * drops it once the player is back in view.
     */
    FrameTimer speedBoostTimer = null;
    public SpineActor aimReticle;
    /**
     * Whole seconds of the special mode, taken from AnimationIds.enemyCoinValue before initTimers
     * builds chingzillaTimer.
     */
    private int chingzillaDuration;
    private Vector3[] historyPositions;
    private RotatingCannon attachTarget;
    private float wallX;
    private float lastX3;
    /**
     * Screen-edge point where the off-screen indicator is drawn, recomputed by updateAimTarget.
     */
    private float aimX;
    private float aimY;
    public boolean hasJumped;
    public Vector3 contactPoint;
    private boolean isAttachedToTarget;


    /**
     * The steps run in a fixed order: the animator must exist before setupAnimMixes and findBones,
     * and chingzillaDuration must be set before initState, because initTimers builds
     * chingzillaTimer from it.
     */
    public PlayerController() {
        typeId = 100;
        position = new Vector3(0.0f, 0.0f);
        Constants.loadPlayerAssets();
        initSpine();
        animator.spineActor.setTimeScale(1.0f);
        velocity = new Vector3(0.0f, 0.0f);
        // The box collider is created after the Spine entity and placed on the player layer so
        // world queries can separate it from other actors.
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        behaviour.setLayer("playerLayer");
        setupAnimMixes();
        chingzillaDuration = AnimationIds.enemyCoinValue;
        initState();
        zIndex = 1;
        // Only the first slot is filled here, seeded with the start position (0, 0).
        historyPositions = new Vector3[1000];
        historyPositions[0] = new Vector3(position.x, position.y);
        findBones();
        zIndex = 1;

        // The arrow skeleton is built once and only posed and drawn while the player is off
        // screen.
        aimReticle = new SpineActor(this, Constants.ARROW_ATLAS, Constants.ARROW_SKELETON);
        aimReticle.playAnimation(AnimationIds.AIM_ARROW_ANIM, true);

        characterType = ThreadUtil.getCurrentHat();
    }


    // Places the off-screen arrow at the screen edge nearest to the player
    private void updateAimTarget() {
        // The indicator is clamped to the camera rectangle inset on each side by three quarters of
        // the character icon's width. Example: camera left 0 and icon width 80 give an inset of
        // 60; a player at x -200 clamps to aimX 60.
        float arrowOffsetY = 30.0f;
        float topOffsetY = -30.0f;
        float arrowOffsetX = 0.0f;

        float playerX = position.x;
        float playerY = position.y;

        float HUD_SIZE = HudManager.characterIcon.width() * 0.75f;
        CameraManager.alignTo(tmpRect);
        float minX = tmpRect.getLeft() + HUD_SIZE;
        float maxX = tmpRect.getRight() - HUD_SIZE;
        float minY = tmpRect.getTop() + HUD_SIZE;
        float maxY = tmpRect.getBottom() - HUD_SIZE;

        this.aimX = playerX;
        this.aimY = playerY;

        this.aimX = GeometryUtils.clamp(minX, maxX, this.aimX);
        this.aimY = GeometryUtils.clamp(minY, maxY, this.aimY);

        float arrowRotation;
        float sideOffsetX;

        // The horizontal default points right (0 degrees) with a +30 px offset; an arrow pinned to
        // the left inset turns 180 degrees with a -30 px offset.
        if (this.aimX == minX) {
            arrowRotation = 180f;
            sideOffsetX = -30.0f;
        } else {
            sideOffsetX = 30.0f;
            arrowRotation = 0f;
        }

        // Pinned to the top inset, the arrow turns 90 degrees and sits 30 px above the aim point;
        // in every other case the vertical offset is dropped.
        if (this.aimY == minY) {
            arrowRotation = 90f;
            sideOffsetX = 0.0f;
        } else {
            topOffsetY = 0.0f;
        }

        // Pinned to the bottom inset, it turns 270 degrees and keeps the initial (0, +30) offset;
        // otherwise the left/right offset chosen above is applied with no vertical shift.
        if (this.aimY == maxY) {
            arrowRotation = 270f;
        } else {
            arrowOffsetY = topOffsetY;
            arrowOffsetX = sideOffsetX;
        }

        aimReticle.skeleton.setX(this.aimX + arrowOffsetX);
        aimReticle.skeleton.setY(this.aimY + arrowOffsetY);

        Bone root = aimReticle.skeleton.getRootBone();
        root.setRotation(arrowRotation);

        aimReticle.update();
    }

    private void clampToScreen() {
        // Keeps the player's centre at least 30 px inside the world's left and right edges, then
        // applies the camera-based limits.
        if (position.x - 30.0f < GamePlayView.world.worldRect.getLeft()) {
            position.x = GamePlayView.world.worldRect.getLeft() + 30.0f;
        }
        if (position.x + 30.0f > GamePlayView.world.worldRect.getRight()) {
            position.x = GamePlayView.world.worldRect.getRight() - 30.0f;
        }
        clampToScrollArea();
    }


    /**
     * Runs only while isTimerRunning (see updateTimers); each flipTimer tick flips visibility, and
     * the actionTimer tick ends the whole hurt window.
     */
    private void updateFlipTimer() {
        if (flipTimer.tick()) {
            isHidden = !isHidden;
        }

        if (actionTimer.tick()) {
            resetActionTimers();
        }
    }

    private boolean isStateBusy() {
        return stateMachine != null && stateMachine.isTransitionState();
    }


    /**
     * Asks the state machine to check its pause condition; tryJump calls this when a jump is
     * refused because the limit is reached.
     */
    private void updateStateMachine() {
        if (stateMachine != null) {
            stateMachine.checkPauseRequest();
        }
    }

    private int getAnimForType(HatAttachments.HatType type) {
        // A null type, or any type without its own costume animation, falls back to the default
        // costume animation.
        if (type == null) {
            return AnimationIds.COSTUME_DEFAULT_ANIM;
        }
        switch (type) {
            case Santa:
                return AnimationIds.COSTUME_SANTA_ANIM;
            case RedIndian:
                return AnimationIds.COSTUME_RED_INDIAN_ANIM;
            default:
                return AnimationIds.COSTUME_DEFAULT_ANIM;
        }
    }

    /**
     * targetPoints holds pairs, a height followed by a second value, so only even indices are
     * compared. The earliest closest entry wins, and an empty array throws. Example: [100, 10,
     * 140, -5] with worldY 130 gives distances 30 and 10, so the result is 2.
     */
    public static int findNearestPointIndex(float[] targetPoints, float worldY) {
        int closestIndex = 0;
        float minDistance = Math.abs(worldY - targetPoints[0]);

        for (int i = 2; i < targetPoints.length; i += 2) {
            float dist = Math.abs(worldY - targetPoints[i]);

            if (dist < minDistance) {
                closestIndex = i;
                minDistance = dist;
            }
        }
        return closestIndex;
    }

    static void spawnBullet(float projX, float projY, int bulletType) {
        // The reward pickup is marked as already scored and starts floating at once.
        CandyPickup b1 = new CandyPickup(projX, projY, bulletType, 1);
        GamePlayView.world.objects.add(b1);
        b1.scored = true;
        b1.floatMotion.start();
    }

    static void spawnEffect(float effX, float effY, int effectType, float effScale) {
        CandyPickup2 effect = new CandyPickup2(effX, effY, effectType);
        // The effect goes on the overlay list, so it draws above the regular world objects.
        GamePlayView.world.overlayObjects.add(effect);
    }


    /**
     * edgeAhead becomes true when a point 20 px beyond a front sensor lies outside this platform.
     * The sensor sits 15% of the width toward the facing side and a third of the height plus 20 px
     * below the centre. Example: x 100, width 70, facing right gives a probe at x 130.5.
     */
    private void updateEdgeCheck(ColliderBase platform) {
        edgeAhead = false;
        float sensorX1 = position.x + behaviour.getWidth() * 0.15f;
        float sensorX2 = position.x - behaviour.getWidth() * 0.15f;
        float sensorX;
        if (facingRight) {
            sensorX = sensorX1;
        } else {
            sensorX = sensorX2;
        }
        int frontDir = facingRight ? 1 : -1;
        float checkX = sensorX + frontDir * 20;
        float checkY = position.y + behaviour.getHeight() / 3.0f + 20.0f;
        if (!platform.containsPoint(checkX, checkY)) {
            edgeAhead = true;
        }
    }

    private void collideWithSidePlatform(Actor other, float currentEntityTop, boolean verticalOverlap) {
        // The player first lands on the platform's shape; then, if the middle of its right side is
        // inside the shape, it is pushed out horizontally.
        landOnPlatform(other, other.behaviour.circle);

        Collider platformCollider = other.behaviour.circle;
        boolean isInside = platformCollider.containsPoint2(position.x + behaviour.getWidth() / 2.0f, position.y);

        if (isInside) {
            float[] collisionPoints = platformCollider.intersectionsAtY(position.y);

            float wallHitX = GeometryUtils.nearestValue(collisionPoints, position.x);

            // Places the player's edge on the crossing nearest to its centre, on the facing side.
            // Example: crossing 500, width 70, facing right gives x 465.
            position.x = wallHitX - behaviour.getWidth() / 2.0f * facingDirection;
        }
    }


    private void landOnPlatform(Actor other, Collider platform) {
        // Nothing happens when fewer than two of the three foot probes touch the platform.
        float[] surfaceHeights = getSlopeHeightsForPlatform(platform);
        if (surfaceHeights == null) {
            return;
        }
        float feetY = position.y + behaviour.getHeight() / 2.0f;
        // The smallest y is taken as the top surface because y grows downward.
        float platformSurfaceY = GeometryUtils.minValue(surfaceHeights);
        // Landing needs the feet within 20 px of that surface and the player not rising; a
        // negative velocity.y means upward motion.
        if (Math.abs(platformSurfaceY - feetY) < 20.0f) {
            if (velocity.y < 0.0f) {
                return;
            }
            // Puts the feet 1 px into the surface so the next frame's probes still hit it.
            // Example: surface 400 and height 190 give y 306.
            float newPlayerRestingY = platformSurfaceY - behaviour.getHeight() / 2.0f + 1.0f;
            position.y = newPlayerRestingY;
            landedThisFrame = true;
            isSolid = true;
            // A small downward speed keeps the player pressed onto the surface instead of resting
            // at zero.
            velocity.y = 1.0f;

            resetJumpCount();
            clearComboState();

            contactPoint = new Vector3();
            contactPoint.x = position.x;
            contactPoint.y = position.y + behaviour.getHeight() / 2.0f;

            // The contact point at the feet is attached to the platform and the player becomes its
            // child, so it rides the platform's motion and rotation.
            platform.attachPoint(this, contactPoint);
            other.addChild(this);
            rotation = other.rotation;
        } else if (position.y > platformSurfaceY) {

        }
    }

    private void handleEnemyCollision(Actor other, boolean verticalOverlap) {
        // Reached only for typeId 258, so the cast to RomiEnemy holds for that type.
        RomiEnemy romi = (RomiEnemy) other;
        // A stomp needs the player level or falling, feet over the enemy's top, and an enemy not
        // already in its attack state; the stomp turns that state on, so the same enemy cannot be
        // stomped twice in a row.
        if (velocity.y >= 0.0f && !romi.canAttack && verticalOverlap) {
            romi.canAttack = true;
            romi.animator.configure(AnimationIds.ROMI_STOMPED_ANIM, false, 1);
            romi.cooldownTimer.start();

            // Passing null asks the state machine for a plain bounce off the stomped enemy.
            onAttached(null);

            if (other.health > 0) {
                SoundManager.playSound(AnimationIds.STOMP_SOUND);
            }
            SpineEffect.create(SpineEffect.jumpOverCrusherSmackId, position.x, bottomBound, 1, romi, false, 0.0f, 1.3f);
            // Lifts the player above the enemy's top by half the animator height, scaled by the
            // enemy's speedScale.
            position.y = romi.topBound - (animator.getHeight() / 2) * romi.speedScale;
        } else if (!romi.canAttack && !verticalOverlap) {
            // Side contact with an enemy that is not attacking hurts the player; an attacking
            // enemy is left alone here.
            hurtByEnemy(other);
        }
    }

    private void collideWithSlopeWall(Actor other, SkeletonCollider platform) {
        float wallHitX;
        float[] playerCollisionPoints = null;
        float playerY = position.y;

        // Crossing x positions are sampled at three heights, a quarter of the platform height
        // above the player's centre, at it, and a quarter below, and whichever arrays exist are
        // merged.
        float[] topHeights = platform.xIntersections(playerY - platform.getHeight() / 4.0f);
        float[] midHeights = platform.xIntersections(playerY);
        float[] bottomHeights = platform.xIntersections(playerY + platform.getHeight() / 4.0f);


        if (topHeights != null && midHeights != null && bottomHeights != null) {

            playerCollisionPoints = new float[(topHeights.length + midHeights.length + bottomHeights.length)];
            System.arraycopy(topHeights, 0, playerCollisionPoints, 0, topHeights.length);
            System.arraycopy(midHeights, 0, playerCollisionPoints, topHeights.length, midHeights.length);
            System.arraycopy(bottomHeights, 0, playerCollisionPoints, topHeights.length + midHeights.length, bottomHeights.length);
        } else if (topHeights != null && midHeights != null) {
            playerCollisionPoints = new float[topHeights.length + midHeights.length];
            System.arraycopy(topHeights, 0, playerCollisionPoints, 0, topHeights.length);
            System.arraycopy(midHeights, 0, playerCollisionPoints, topHeights.length, midHeights.length);
        } else if (bottomHeights != null && midHeights != null) {
            playerCollisionPoints = new float[bottomHeights.length + midHeights.length];
            System.arraycopy(bottomHeights, 0, playerCollisionPoints, 0, bottomHeights.length);
            System.arraycopy(midHeights, 0, playerCollisionPoints, bottomHeights.length, midHeights.length);
        } else if (bottomHeights != null && topHeights != null) {
            playerCollisionPoints = new float[bottomHeights.length + topHeights.length];
            System.arraycopy(bottomHeights, 0, playerCollisionPoints, 0, bottomHeights.length);
            System.arraycopy(topHeights, 0, playerCollisionPoints, bottomHeights.length, topHeights.length);
        } else if (topHeights != null) {
            playerCollisionPoints = topHeights;
        } else if (midHeights != null) {
            playerCollisionPoints = midHeights;
        } else if (bottomHeights != null) {
            playerCollisionPoints = bottomHeights;
        }


        // The candidate x steps against the facing direction by the horizontal speed scaled by
        // moveScaleY.
        float futureX = position.x - (velocity.x * facingDirection) * moveScaleY;

        if (playerCollisionPoints != null) {
            wallHitX = GeometryUtils.nearestValue(playerCollisionPoints, futureX);
            // The candidate is accepted only when it lies within half a width before the nearest
            // crossing. Example: crossing 500, width 70, facing right gives wallX 465; a candidate
            // of 480 is taken, while 450 leaves x unchanged.
            if (facingDirection == 1 && futureX < wallHitX) {
                wallX = wallHitX - (behaviour.getWidth() / 2.0f);
                if (futureX > wallX) {
                    position.x = futureX;
                }
            } else if (facingDirection == -1 && futureX > wallHitX) {
                wallX = wallHitX + (behaviour.getWidth() / 2.0f);
                if (futureX < wallX) {
                    position.x = futureX;
                }
            }
        }
    }

    private void handleStateContact(final SwingObject swingObject) {
        // A swing starts only after the short cooldown from startInvulnTimer has ended, while not
        // mounted, and when a state machine exists.
        if (!cooldownActive && !isOnMount() && stateMachine != null) {
            stateMachine.handleSwing(swingObject);
        }
    }

    public static void showMessage(String msg) {
        // The message is drawn at a fixed position with a drift vector of (0, -1), which moves it
        // upward.
        GamePlayView.world.effects.pushStyled(msg, 1500, new Vector3(400.0f, 200.0f), new Vector3(0.0f, -1.0f), 255, 255, 255, 0.8f);
    }


    private float[] getSlopeHeights(SkeletonCollider platform) {
        // Three probes at x minus a quarter width, x, and x plus a quarter width each return the y
        // crossings of the platform at that column.
        float playerHitboxLeft = position.x - (behaviour.getWidth() / 4.0f);
        float playerHitboxLeft2 = position.x;
        float playerHitboxRight = (behaviour.getWidth() / 4.0f) + position.x;

        float[] intersectionsLeftHigh = platform.yIntersections(playerHitboxLeft);
        float[] intersectionsLeftLow = platform.yIntersections(playerHitboxLeft2);
        float[] intersectionsRightHigh = platform.yIntersections(playerHitboxRight);

        float[] surfaceHeights = null;

        // The sample column depends on which probes hit: all three use the centre, two neighbours
        // use their midpoint, and the two outer ones also give the centre. Example: width 70 with
        // only the left pair hitting samples x - 8.75. With one hit or none the result is null.
        if (intersectionsLeftHigh != null && intersectionsLeftLow != null && intersectionsRightHigh != null) {
            float checkX = playerHitboxLeft2;
            surfaceHeights = platform.yIntersections(checkX);
        } else if (intersectionsLeftHigh != null && intersectionsLeftLow != null) {
            float checkX = (playerHitboxLeft + playerHitboxLeft2) / 2.0f;
            surfaceHeights = platform.yIntersections(checkX);
        } else if (intersectionsLeftLow != null && intersectionsRightHigh != null) {
            float checkX = (playerHitboxLeft2 + playerHitboxRight) / 2.0f;
            surfaceHeights = platform.yIntersections(checkX);
        } else if (intersectionsLeftHigh != null && intersectionsRightHigh != null) {
            float checkX = (playerHitboxLeft + playerHitboxRight) / 2.0f;
            surfaceHeights = platform.yIntersections(checkX);
        }
        return surfaceHeights;
    }


    // Rewards a chain of stomps; the reward grows with the combo, capped at 10
    public static void triggerComboEffect() {

        // Combos under 3 give nothing. Above 10 the stored count is clamped to 10, so it stays at
        // the top reward until resetCombo.
        if (comboCount >= 3) {
            if (comboCount > 10) {
                comboCount = 10;
            }
            switch (comboCount) {
                case 3:
                    spawnEffect(GamePlayView.player.position.x, GamePlayView.player.position.y, 6, 10.0f);
                    break;
                // The four-stomp reward spawns three effects: 50 px above the player, 50 px to its
                // right and 50 px to its left.
                case 4:
                    spawnEffect(GamePlayView.player.position.x, GamePlayView.player.position.y - 50.0f, 6, 1.0f);
                    spawnEffect(GamePlayView.player.position.x + 50.0f, GamePlayView.player.position.y, 6, 1.0f);
                    spawnEffect(GamePlayView.player.position.x - 50.0f, GamePlayView.player.position.y, 6, 1.0f);
                    break;
                case 5:
                    spawnBullet(GamePlayView.player.position.x, GamePlayView.player.position.y, 22);
                    break;
                case 6:
                    spawnBullet(GamePlayView.player.position.x, GamePlayView.player.position.y, 23);
                    break;
                case 7:
                    spawnBullet(GamePlayView.player.position.x, GamePlayView.player.position.y, 24);
                    break;
                // Combos of 8 and 9 spawn CandyTreasure objects through spawnEnemyShot rather than
                // pickups.
                case 8:
                    spawnEnemyShot(GamePlayView.player.position.x, GamePlayView.player.position.y, 2);
                    break;
                case 9:
                    spawnEnemyShot(GamePlayView.player.position.x, GamePlayView.player.position.y, 5);
                    break;
                case 10:
                    spawnBullet(GamePlayView.player.position.x, GamePlayView.player.position.y, 4);
                    break;
                default:
                    break;
            }
        }
    }


    public static void resetCombo() {
        comboCount = 0;
    }


    public static PlayerController getInstance() {
        // The first call builds the controller, which loads player assets and the Spine skeleton
        // through the constructor.
        if (instance == null) {
            instance = new PlayerController();
        }
        return instance;
    }


    public static void spawnDustBurst() {
        // Delegates entirely to CameraManager.handleInput with fixed arguments.
        CameraManager.handleInput(250, 10.0f, 10);
    }


    /**
     * Leaves moveScaleX and moveScaleY at 0, so applyGravity neither accelerates nor moves the
     * player until resetLevelState or resetObject sets them to 1. maxJumps returns to 2, and
     * contactList gets a fresh list.
     */
    public static void resetStaticState() {
        isBoosted = false;
        isHurt = false;
        startLives = 0;
        slipX = 0.0f;
        slipY = 0.0f;
        slipSpeed = 0.0f;
        maxJumps = 2;
        facingDirection = 0;
        controlLock = 0;
        isAiming = false;
        isChingzilla = false;
        contactList = new ItemList<Actor>();
        facingRight = false;
        isStunned = false;
        isBlocked2 = false;
        hitWall = false;
        landedThisFrame = false;
        isSlipping = false;
        hitCeilingTrap = false;
        hitSpringTrigger = false;
        isSlidingAlt = false;
        autoMoveActive = false;
        isFrozen = false;
        edgeAhead = false;
        maxFallSpeed3 = 0.0f;
        moveScaleX = 0.0f;
        moveScaleY = 0.0f;
        isTimerRunning = false;
        hitStreak = 0;
        isMounted = false;
        isMountedAlt = false;
        isPaused = false;
        savedHealthBackup = 0;
        wasMounted = false;
        savedMountHealth = 0;
        savedMountType = 0;
        comboCount = 0;
        hitWallThisFrame = false;
        ignoreJumpLimit = false;
        skinType = null;
        characterType = null;
        savedHealth = 0;
    }

    public static void clearComboState() {
        // Landing paths call this to end the stomp combo.
        resetCombo();
    }

    private void snapToGroundY(float groundY) {
        // Puts the feet on groundY and stops vertical motion. Example: groundY 401 and height 190
        // give y 306.
        position.y = groundY - behaviour.getHeight() / 2.0f;
        velocity.y = 0.0f;
        isSolid = true;

        resetCombo();
        resetJumpCount();
    }

    static void spawnEnemyShot(float x, float y, int shotType) {
        // The spawned treasure starts disabled with its state timer running.
        CandyTreasure enemyShot = new CandyTreasure(x, y, shotType, null);
        GamePlayView.world.objects.add(enemyShot);
        enemyShot.disabled = true;
        enemyShot.stateTimer.start();
    }


    private void collideWithWallFromSide(Actor other, float currentEntityTop, boolean verticalOverlap) {
        float right = behaviour.box.right;
        float left2 = behaviour.box.left;
        float bottom = behaviour.box.bottom;
        float top = behaviour.box.top;
        int direction = PlayerController.facingDirection;

        // The leading side of the box is tested at the centre and a third of the height above and
        // below it; the leading side is the right edge when facingDirection is 1 and the left edge
        // otherwise.
        boolean overlapX = other.behaviour.box.containsPoint(direction == 1 ? right : left2, position.y) || other.behaviour.box.containsPoint(direction == 1 ? right : left2, position.y - behaviour.getHeight() / 3.0f) || other.behaviour.box.containsPoint(direction == 1 ? right : left2, position.y + behaviour.getHeight() / 3.0f);
        boolean hitTop = other.behaviour.box.containsPoint(position.x, top);
        boolean hitBottom = other.behaviour.box.containsPoint(position.x, bottom);

        if (overlapX) {
            // Pushes the player flush against the near face of the block. Example: block centre
            // 600, width 100, facing right gives a face at 550; player width 70 gives x 515.
            float blockWorldX = other.position.x - other.behaviour.getWidth() / 2.0f * direction;
            position.x = blockWorldX - (behaviour.getWidth() / 2.0f) * direction;
            velocity.x = 0.0f;
        } else if (hitTop) {
            // Landing on the block needs the player not rising and the feet over the block's top;
            // the feet go 1 px below currentEntityTop.
            if (velocity.y >= 0.0f && verticalOverlap) {
                landedThisFrame = true;
                grabbedEntity = other;
                float groundY = currentEntityTop + 1.0f;
                snapToGroundY(groundY);
                resetJumpCount();
            } else if (velocity.y < 0.0f && isInAnimState()) {
            }
        } else if (hitBottom) {
            // Contact at the box bottom holds the player just past the block's box.top and cancels
            // vertical speed.
            float ceilingLimit = other.behaviour.box.top + behaviour.getHeight() / 2.0f + 1.0f;
            position.y = ceilingLimit;
            velocity.y = 0.0f;
        }
        // The player box is refreshed after the push so later overlap tests in the same frame see
        // the new position.
        behaviour.update();

    }


    private void collideWithSlopeCeiling(Actor other, SkeletonCollider platform) {
        // Reached only from collideWithRampEnemy (typeId 331); the cast to SwingingVine below
        // relies on that caller.
        float[] surfaceHeights = getSlopeHeights(platform);
        if (surfaceHeights == null) {
            return;
        }

        float feetY = position.y + behaviour.getHeight() / 2.0f;
        float platformSurfaceY = GeometryUtils.minValue(surfaceHeights);
        // Compares absolute values, so the 15 px test acts as a distance only when surface and
        // feet have the same sign. Example: surface 400 and feet 390 differ by 10 and the player
        // lands.
        if (Math.abs(Math.abs(platformSurfaceY) - Math.abs(feetY)) < 15.0f) {
            if (velocity.y < 0.0f) {
                return;
            }
            float newPlayerRestingY = platformSurfaceY - behaviour.getHeight() / 2.0f;
            position.y = newPlayerRestingY;
            updateEdgeCheck(platform);
            landedThisFrame = true;
            isSolid = true;
            velocity.y = 1.0f;
            resetJumpCount();
            clearComboState();
            SwingingVine vine = (SwingingVine) other;

            vine.active = true;
        }
    }

    private void handleItemCollision(Actor other, boolean verticalOverlap) {
        // Reached for typeIds 305, 330 and 355, which canInteract treats as springs.
        SpringPlayer springPlayer = (SpringPlayer) other;
        if (isSolid) {
            // On the ground, springType 0 acts as a hazard unless controlLock is 1 or 3 or the
            // player is already hurt.
            if (springPlayer.springType == 0 && controlLock != 1 && controlLock != 3 && !isHurt) {
                hurtByEnemy(other);
            }
        } else {
            if (springPlayer.triggered && velocity.y >= 0) {
                // A spring with no path bounces: speed is multiplied by its force, one jump is
                // counted, and an effect and a sound play at the feet.
                if (springPlayer.path == null) {
                    jumpCount = 1;
                    onAttached(other);
                    hasJumped = true;
                    velocity.y = velocity.y * springPlayer.force;
                    SpineEffect.create(SpineEffect.tyreJumpId, position.x, position.y + behaviour.getHeight() / 2.0f, 1, this, false);
                    SoundManager.playSound(AnimationIds.SPRING_SOUND);
                } else {
                    // A path spring re-initialises the current state when another spring is still
                    // the dismount target, so the old ride ends first.
                    if (DismountState.target != null && (other != DismountState.target)) {
                        stateMachine.initCurrentState();
                    }
                }
                // A tilted spring throws the player sideways with 27·|sin(rotation)| and faces it
                // away from the tilt. Example: rotation 30 gives velocity.x 13.5 and direction -1.
                if (other.rotation != 0) {
                    velocity.x = Math.abs(27.0f * GeometryUtils.sinDegrees(other.rotation));
                    facingDirection = other.rotation < 0 ? 1 : -1;
                }
                if (!DismountState.pending && springPlayer.path != null) {
                    stateMachine.handleSpring(springPlayer);
                }
            } else if (velocity.y >= 0) {
                springPlayer.jumpOver();
            }
        }
    }

    /**
     * Does the same as getSlopeHeights, but against a generic Collider through intersectionsAtX.
     */
    private float[] getSlopeHeightsForPlatform(Collider platform) {
        float playerHitboxLeft = position.x - (behaviour.getWidth() / 4.0f);
        float playerHitboxLeft2 = position.x;
        float playerHitboxRight = (behaviour.getWidth() / 4.0f) + position.x;

        float[] intersectionsLeftHigh = platform.intersectionsAtX(playerHitboxLeft);
        float[] intersectionsLeftLow = platform.intersectionsAtX(playerHitboxLeft2);
        float[] intersectionsRightHigh = platform.intersectionsAtX(playerHitboxRight);

        float[] surfaceHeights = null;

        if (intersectionsLeftHigh != null && intersectionsLeftLow != null && intersectionsRightHigh != null) {
            float checkX = playerHitboxLeft2;
            surfaceHeights = platform.intersectionsAtX(checkX);
        } else if (intersectionsLeftHigh != null && intersectionsLeftLow != null) {
            float checkX = (playerHitboxLeft + playerHitboxLeft2) / 2.0f;
            surfaceHeights = platform.intersectionsAtX(checkX);
        } else if (intersectionsLeftLow != null && intersectionsRightHigh != null) {
            float checkX = (playerHitboxLeft2 + playerHitboxRight) / 2.0f;
            surfaceHeights = platform.intersectionsAtX(checkX);
        } else if (intersectionsLeftHigh != null && intersectionsRightHigh != null) {
            float checkX = (playerHitboxLeft + playerHitboxRight) / 2.0f;
            surfaceHeights = platform.intersectionsAtX(checkX);
        }
        return surfaceHeights;
    }


    public static boolean isOnMount() {
        return (isMounted || isMountedAlt);
    }

    public static void resetLevelState() {
        // Unlike resetStaticState, this sets moveScale to 1, facingDirection to 1 and startLives
        // to 5, and leaves maxJumps, isBoosted, skinType, characterType and savedHealth as they
        // are. It ends by dropping the singleton.
        LaunchState.launched = false;
        isHurt = false;
        startLives = 5;
        facingDirection = 1;
        facingRight = false;
        isStunned = false;
        isBlocked2 = false;
        hitWall = false;
        landedThisFrame = false;
        isSlipping = false;
        hitCeilingTrap = false;
        hitSpringTrigger = false;
        isSlidingAlt = false;
        autoMoveActive = false;
        isFrozen = false;
        moveScaleX = 1.0f;
        moveScaleY = 1.0f;
        isTimerRunning = false;
        isMountedAlt = false;
        isMounted = false;
        isPaused = false;
        comboCount = 0;
        wasMounted = false;
        isAiming = false;

        clearInstance();
    }


    public static void clearInstance() {
        // Clearing the mount flags here lets the next instance's initState create a state machine.
        instance = null;
        isMountedAlt = false;
        isMounted = false;
    }


    private void collideWithSideBlock(Actor other, float currentEntityTop, boolean verticalOverlap) {
        // The active ridden player is skipped, and in the death state only contact from above is
        // handled.
        if (other.equals(State.activePlayer)) {
            return;
        }
        if (stateMachine != null) {
            if (stateMachine.isInDeathState() && !verticalOverlap) {
                return;
            }
        }

        float right = behaviour.box.right;
        float left2 = behaviour.box.left;
        float bottom = behaviour.box.bottom;
        float top = behaviour.box.top;
        int direction = PlayerController.facingDirection;


        // Like collideWithWallFromSide, but the side test uses a quarter of the height.
        boolean horizontalOverlap = other.behaviour.box.containsPoint(direction == 1 ? right : left2, position.y) || other.behaviour.box.containsPoint(direction == 1 ? right : left2, position.y - behaviour.getHeight() / 4.0f) || other.behaviour.box.containsPoint(direction == 1 ? right : left2, position.y + behaviour.getHeight() / 4.0f);
        boolean isOnTop = other.behaviour.box.containsPoint(position.x, top);
        boolean isOnBottom = other.behaviour.box.containsPoint(position.x, bottom);

        if (horizontalOverlap) {

            float blockWorldX = other.position.x - other.behaviour.getWidth() / 2.0f * direction;
            // Rests the player 1 px inside the block's face, for example x 516 for a face at 550
            // with a player width of 70 facing right.
            position.x = blockWorldX - (behaviour.getWidth() / 2.0f) * direction + ((1) * direction);

            velocity.x = 0.0f;


            // When mounted, the skeleton is moved at once and the x is stored in lastX3.
            if (isOnMount()) {
                animator.spineActor.skeleton.setX(position.x);
                lastX3 = position.x;
            }
        } else if (isOnTop) {
            // A top landing also marks the block visible and runs the edge probe against its
            // collider.
            if (velocity.y >= 0.0f && verticalOverlap) {
                landedThisFrame = true;
                grabbedEntity = other;
                float groundY = 1.0f + currentEntityTop;
                snapToGroundY(groundY);
                resetJumpCount();
                other.isVisible = true;
                updateEdgeCheck(other.behaviour);
            } else if (velocity.y < 0.0f && isInAnimState()) {
            }
        } else if (isOnBottom) {

            // Contact at the box bottom is handed to the state machine of GamePlayView.player.
            GamePlayView.player.notifyStateEntity(other);

        }
        behaviour.update();
    }


    private void collideWithSlopeFloor(Actor other, SkeletonCollider platform) {
        // Reached only from collideWithGuardEnemy (typeId 326); the cast to RespawningPlatform
        // below relies on that caller.
        float[] surfaceHeights = getSlopeHeights(platform);

        if (surfaceHeights == null) return;

        float playerFeetY = position.y + (behaviour.getHeight() / 2.0f);

        float platformSurfaceY = GeometryUtils.minValue(surfaceHeights);

        // Lands only within 15 px and while not rising; then the player is placed on the surface,
        // the edge probe runs, and the platform learns it is being ridden.
        if (Math.abs(platformSurfaceY - playerFeetY) < 15.0f) {
            if (velocity.y < 0.0f) {
                return;
            }

            float newPlayerRestingY = platformSurfaceY - behaviour.getHeight() / 2.0f;

            position.y = newPlayerRestingY;

            updateEdgeCheck(platform);

            landedThisFrame = true;

            isSolid = true;

            velocity.y = 1.0f;

            resetJumpCount();

            clearComboState();

            RespawningPlatform vine = (RespawningPlatform) other;

            vine.playerRiding = true;
        }
    }

    private void spawnPickupEffect(final Actor other) {
        // The stomp sound needs the touched actor's health above 0; the smack effect is shown at
        // the feet in every case.
        if (other.health > 0) {
            SoundManager.playSound(AnimationIds.STOMP_SOUND);
        }
        SpineEffect.create(SpineEffect.jumpOverCrusherSmackId, position.x, position.y + behaviour.getHeight() / 2.0f, 1, this, false, 0.0f, 1.3f);
    }


    private void collideWithSpring(Actor other, float currentEntityTop, boolean verticalOverlap) {
        // typeId 311 reaches this; the collider must be a SkeletonCollider and the actor a
        // ThemedPlatform.
        collideWithSlopeSpring(other, (SkeletonCollider) other.behaviour);
    }

    private void collideWithSlopeSpring(Actor other, SkeletonCollider platform) {

        float[] surfaceHeights = getSlopeHeights(platform);
        if (surfaceHeights == null) {
            return;
        }
        float playerFeetY = position.y + (behaviour.getHeight() / 2.0f);
        float platformSurfaceY = GeometryUtils.minValue(surfaceHeights);
        // The same 15 px landing rule as collideWithSlopeFloor; success marks the ThemedPlatform
        // as stood on.
        if (Math.abs(platformSurfaceY - playerFeetY) < 15.0f) {
            if (velocity.y < 0.0f) {
                return;
            }
            float newPlayerRestingY = platformSurfaceY - behaviour.getHeight() / 2.0f;
            position.y = newPlayerRestingY;
            updateEdgeCheck(platform);
            landedThisFrame = true;
            isSolid = true;
            velocity.y = 1.0f;
            resetJumpCount();
            clearComboState();

            ThemedPlatform vine = (ThemedPlatform) other;

            vine.playerOnTop = true;
        }

    }

    private void stompEnemy(Actor other, float currentEntityTop, boolean verticalOverlap) {

        // typeId 322; needs strictly downward speed and feet over the top. The player rests on the
        // top face using the animator's half height rather than the collider's, and vertical speed
        // becomes 0.
        if (velocity.y > 0 && verticalOverlap) {
            landedThisFrame = true;
            isSolid = true;
            position.y = other.position.y - other.behaviour.getHeight() / 2.0f - (animator.getHeight() / 2) + 1.0f;
            velocity.y = 0;
            resetJumpCount();
            clearComboState();
            updateEdgeCheck(other.behaviour);
            // The landing sets the CollapsingPlatform active.
            CollapsingPlatform platform = (CollapsingPlatform) other;

            platform.active = true;
        }
    }


    private void collideWithSlopeStomp(Actor other, SkeletonCollider platform) {
        // Reached through collideWithBouncer (typeId 300), whose caller computes its own overlap;
        // here only the 15 px surface rule decides.
        float[] surfaceHeights = getSlopeHeights(platform);

        if (surfaceHeights == null) return;

        float feetWorldY = position.y + behaviour.getHeight() / 2.0f;
        float surfaceWorldY = GeometryUtils.minValue(surfaceHeights);

        if (Math.abs(surfaceWorldY - feetWorldY) < 15.0f) {
            if (velocity.y < 0.0f) {
                return;
            }
            float newPlayerRestingY = surfaceWorldY - behaviour.getHeight() / 2.0f;

            position.y = newPlayerRestingY;

            updateEdgeCheck(platform);

            landedThisFrame = true;

            isSolid = true;

            velocity.y = 1.0f;

            resetJumpCount();

            clearComboState();

            // A landing sets the BreakablePlatform active.
            BreakablePlatform vine = (BreakablePlatform) other;

            vine.active = true;
        }
    }

    private void collideWithRampEnemy(Actor other, float currentEntityTop, boolean verticalOverlap) {
        // typeId 331 reuses the slope ceiling routine, which sets the SwingingVine active.
        collideWithSlopeCeiling(other, (SkeletonCollider) other.behaviour);
    }

    private void collideWithSlopeRamp(Actor other, SkeletonCollider platform) {

        // Reached through collideWithFlagEnemy (typeId 302). It has a wider 20 px tolerance and
        // leaves the feet 1 px into the surface, like landOnPlatform.
        float[] surfaceHeights = getSlopeHeights(platform);

        if (surfaceHeights == null) {
            return;
        }
        float feetWorldY = position.y + (behaviour.getHeight() / 2.0f);
        float surfaceWorldY = GeometryUtils.minValue(surfaceHeights);
        if (Math.abs(surfaceWorldY - feetWorldY) < 20.0f) {
            if (velocity.y < 0.0f) {
                return;
            }
            float newPlayerRestingY = surfaceWorldY - (behaviour.getHeight() / 2.0f) + 1.0f;
            position.y = newPlayerRestingY;
            landedThisFrame = true;
            isSolid = true;
            velocity.y = 1.0f;
            resetJumpCount();
            clearComboState();

            // The PathPlatform is told it is ridden before the edge probe runs against its shape.
            PathPlatform vine = (PathPlatform) other;

            vine.playerRiding = true;
            updateEdgeCheck(platform);
        } else if (position.y > surfaceWorldY) {
        }
    }

    private void handleSwitch(Actor other) {
        // typeIds 310 and 503 send message 603 on every contact; hasCollected only reports whether
        // the switch is now activated.
        InteractableSwitch interactableSwitch = (InteractableSwitch) other;
        interactableSwitch.onMessage(603, this);
        if (interactableSwitch.isActivated()) {
            hasCollected = true;
        }
        // While mounted and with the scene's end active, the switch also receives 604 from
        // GamePlayView.player.
        if (isOnMount() && SceneController.endActive) {
            interactableSwitch.onMessage(604, GamePlayView.player);
        }
    }

    private void collideWithGuardEnemy(Actor other, float currentEntityTop, boolean verticalOverlap) {
        collideWithSlopeFloor(other, (SkeletonCollider) other.behaviour);
    }

    private void drawAimAndSprite(PolygonSpriteBatch pSB, Vector3 parentOffset) {
        // The aim point is recomputed first; the icon is centred on it and shifted by
        // parentOffset, and the arrow skeleton is drawn with the same offset.
        updateAimTarget();
        Bitmap.drawBitmapTransformed(pSB, HudManager.characterIcon,
                aimX - HudManager.characterIcon.width() / 2 - parentOffset.x,
                aimY - HudManager.characterIcon.height() / 2 - parentOffset.y,
                HudManager.characterIcon.width() / 2,
                HudManager.characterIcon.height() / 2,
                0.0f, 1.0f, 1.0f);
        SpineActor.drawWithOffset(pSB, aimReticle.skeleton, parentOffset);
    }

    private void handleBounceTrigger(Actor other) {
        // typeId 332 always goes through the normal hurt rules; canInteract skips its other
        // handlers for that type.
        hurtByEnemy(other);
    }


    private void collideWithBouncer(Actor other, float currentEntityTop, boolean verticalOverlap) {
        collideWithSlopeStomp(other, (SkeletonCollider) other.behaviour);
    }

    private void collideWithRopeEnemy(Actor other, float currentEntityTop, boolean verticalOverlap) {
        // typeId 321 only carries the player while the TimedPlatform is not out. The landing
        // places the feet on its top face and flags the platform as touched.
        if (velocity.y > 0 && verticalOverlap) {
            TimedPlatform timedPlatform = (TimedPlatform) other;
            if (!timedPlatform.isOut) {
                landedThisFrame = true;
                isSolid = true;
                position.y = other.position.y - other.behaviour.getHeight() / 2.0f - (animator.getHeight() / 2) + 1.0f;
                updateEdgeCheck(other.behaviour);
                velocity.y = 0;
                resetJumpCount();
                clearComboState();

                timedPlatform.collidedWithPlayer = true;
            }
        }
    }

    private boolean isHealthDepleted(Actor other) {
        // The other actor's zIndex serves as the damage amount, and a null attacker counts as 1.
        // Example: health 3 against zIndex 1 leaves 2, which is not depleted.
        float otherWeight = (other == null) ? 1.0f : other.zIndex;
        return (health - otherWeight) <= 0.0f;
    }

    private void collideWithFlagEnemy(Actor other, float currentEntityTop, boolean verticalOverlap) {
        collideWithSlopeRamp(other, (SkeletonCollider) other.behaviour);
    }

    protected void initTimers() {
        // Durations are in seconds; recreating the timers discards any that were running, and the
        // blink flag is reset to match.
        isTimerRunning = false;
        actionTimer = new FrameTimer(2.0f);
        flipTimer = new FrameTimer(0.1f);
        cooldownTimer = new FrameTimer(1f / 6f);
        attachTimer = new FrameTimer(0.5f);
        knockbackTimer = new FrameTimer(0.1f);
        chingzillaTimer = new FrameTimer(chingzillaDuration);
    }

    public void initSpine() {
        // Replaces the animator with the normal player skeleton; any animation mixes must then be
        // set again with setupAnimMixes.
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.PLAYER_ATLAS, Constants.PLAYER_SKELETON));
    }


    public void onPostUpdate() {

    }


    public boolean isStateActive() {
        return stateMachine != null && stateMachine.isInMenuState();
    }

    public void resetFlags() {
        // isSliding is cleared first; the two probes then set it again if either side is against a
        // wall.
        isSliding = false;
        resolveHorizontal(facingDirection);
        resolveHorizontal(-facingDirection);
    }


    /**
     * velocity.y is used as the vertical speed, positive downward because y grows toward the
     * feet. Each frame adds 0.5·moveScaleX, caps the result at maxFallSpeed3, then moves by
     * speed·moveScaleX. Example: speed 3 at scale 1 becomes 3.5 and drops 3.5 px; at scale 0.5 it
     * becomes 3.25 and drops 1.625 px.
     */
    protected void applyGravity() {
        // While frozen, both speed and position stay as they are.
        if (isFrozen) return;
        velocity.y = velocity.y + 0.5f * moveScaleX;
        if (velocity.y > maxFallSpeed3) {
            velocity.y = maxFallSpeed3;
        }
        position.y += velocity.y * moveScaleX;
    }

    public boolean isInSpecialAnim() {
        // True in any of the four idle animations, so playIdleAnim does not restart an idle that
        // is already playing.
        return (animator.currentAnimation == AnimationIds.IDLE_ANIM) || (animator.currentAnimation == AnimationIds.IDLE_ALT_ANIM) || (animator.currentAnimation == AnimationIds.IDLE_BORED_ANIM)
                || (animator.currentAnimation == AnimationIds.IDLE_LOOK_ANIM);
    }


    public void tryJump() {
        // Jumps are refused off screen, frozen, in hit stun, while any CountedActivator is active,
        // or during a transition state.
        if (!isOnScreen) return;
        if (isFrozen) return;
        if (isInHitStun()) return;
        if (CountedActivator.anyActivated) return;
        if (isStateBusy()) return;

        // In mud or while stunned, every press jumps and the limit is not checked.
        boolean canDoubleJump = isBlocked2 || isStunned;
        if (canDoubleJump) {
            jumpCount++;
            onAttached(null);
            return;
        }

        // With maxJumps 2, the first two presses raise jumpCount to 1 and 2 and the third is
        // refused, unless ignoreJumpLimit is set. A refused press asks for the pause check outside
        // the special mode.
        if (jumpCount >= maxJumps && !ignoreJumpLimit) {
            if (!isChingzilla) {
                updateStateMachine();
            }
            return;
        }

        // On the ground, no new jump starts during jump, fall or jump-start animations; in the
        // air, none starts while isInvulnerable2 is set.
        if (isSolid && isAttackAnim()) {
            return;
        }

        if (!isSolid && isInvulnerable2) {
            return;
        }
        jumpCount++;
        // The jump itself is a null target sent to the state machine.
        onAttached(null);
    }


    public void updateStateFrame() {
        if (stateMachine != null) {
            stateMachine.checkAttackState();
        }
    }


    public void triggerDeath() {
        // Delegates to checkHurtState with no null check on the state machine.
        stateMachine.checkHurtState();
    }

    @Override
    public void update() {
        // Paused skips the whole frame, animation included.
        if (isPaused) {
            return;
        }

        if (trailPoints.size() > 0) {
            trailPoints.clear();
        }
        // The previous position is stored before the state machine or physics move the player.
        saveLastPosition();

        if (stateMachine != null) {
            stateMachine.updateState();
        }

        // The per-frame flags are cleared before gravity and the probes, because each probe sets
        // them again and later logic reads them this frame.
        resetFrameFlags();
        applyGravity();
        // Side walls are resolved before the ground probe, and the ceiling probe runs after it, so
        // a ceiling can override the final y.
        resetFlags();
        updateGroundCollision();
        snapToGroundRaycast();
        updateAimAngle();

        // The skeleton is mirrored whenever facingRight is false.
        animator.spineActor.skeleton.setFlipX(!facingRight);
        clampToScreen();
        updateTimers();

        // The extra hook is skipped while stunned or in mud.
        if (!isStunned && !isBlocked2) {
            onUpdateExtra();
        }
        State.updateActive();
        // Children move before the animation update, so the skeleton is drawn at the final
        // position of this frame.
        moveChildren();
        updateAnimation();
    }

    @Override
    public void onSignal(int animId) {
        if (stateMachine != null) {
            stateMachine.handleEvent(animId);
        }
    }

    @Override
    public void onSignalValue(int eventId, float value, String data) {
        if (stateMachine != null) {
            stateMachine.handleEventData(eventId, value, data);
        }
    }

    @Override
    public void onMessage(int messageId, GameObject sender) {
        // Message 603 from another object is treated as an enemy hit, so the sender must be an
        // Actor.
        if (603 == messageId) {
            hurtByEnemy((Actor) sender);
        }
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch pSB) {
    }

    @Override
    public void render(PolygonSpriteBatch pSB, Vector3 parentOffset) {
        // The player and its off-screen indicator are drawn first and the debug edges on top.
        drawPlayer(pSB, parentOffset);
        renderDebugEdges(pSB, parentOffset);
    }

    /**
     * Probes the side edge in the given direction (±1); resetFlags calls it for both directions. In
     * Chingzilla mode, animator.getWidth()/2 is used as the half-width. A solid wall puts that
     * edge on the nearest crossing and zeroes horizontal speed. Example: wall at 500, width 70,
     * direction 1 gives x = 465.
     */
    protected void resolveHorizontal(float direction) {
        float rawDir;

        // The probe height removes this frame's vertical speed from y, stepping back to the height
        // before gravity's move when moveScaleX is 1.
        float offY = position.y - velocity.y;
        float checkX = (behaviour.getWidth() / 2.0f * direction) + position.x;

        if (isChingzilla) {
            rawDir = animator.getWidth() / 2 * direction;
            checkX = rawDir + position.x;
        }
        Collider platform = GamePlayView.world.findColliderAtFiltered(checkX, offY, true);
        // Solid walls are skipped while a death or damage latch is set, and for colliders flagged
        // to ignore the player or to be passed from the side.
        if (platform != null && !hitCeilingTrap && !platform.ignoresTopAndSide && !hitSpringTrigger && !platform.isHurt && !platform.ignoresPlayer && !platform.isDeath) {
            // A secret-area wall does not push; it sets hitWall and links the area. Mud walls do
            // nothing.
            if (platform.isSecretArea) {
                hitWall = true;
                platform.linkSecretArea();
            } else if (platform.isMud) {
            } else {
                float[] intersections = platform.intersectionsAtY(platform.offsetY);
                float finalX = GeometryUtils.nearestValue(intersections, position.x);

                position.x = finalX - (behaviour.getWidth() / 2.0f * direction);
                if (isChingzilla)
                    position.x = finalX - (animator.getWidth() / 2 * direction);
                isSliding = true;
                velocity.x = 0f;
                // The crossing is stored for the debug overlay, and hitWallThisFrame is raised.
                Vector3 v = new Vector3(finalX, platform.offsetY);
                trailPoints.add(v);
                hitWallThisFrame = true;
            }
        } else if (platform != null && platform.isHurt && !isHurt && !hitSpringTrigger) {
            hitSpringTrigger = true;
            takeDamage(platform.damage);
        }
    }

    protected void handlePlatformContact(Collider platform) {
        // The first matching surface kind wins: mud, secret area, slide, ice, and then plain
        // ground.
        if (platform.isMud) {
            isBlocked2 = true;
        } else if (platform.isSecretArea) {
            hitWall = true;
        } else if (platform.slideSpeed != 0) {
            // Slide speeds are copied into the static slip values for the state code; solidity
            // still needs the player not rising.
            isSlipping = true;
            slipX = platform.slideSpeed;
            slipY = platform.climbSpeed;
            if (velocity.y >= 0f)
                isSolid = true;
        } else if (platform.iceSlipSpeed != 0) {
            isSlidingAlt = true;
            slipSpeed = platform.iceSlipSpeed;
            if (velocity.y >= 0f)
                isSolid = true;
        } else if (velocity.y >= 0f) {
            isSolid = true;
            // Hurt checks happen only in the plain-ground branch.
            if (platform.isHurt && !isHurt && !hitSpringTrigger) {
                hitSpringTrigger = true;
                takeDamage(platform.damage);
            }
        }
    }

    protected void alignToPlatformSurface(Collider platform, float feetY) {

        // The result is read as pairs, a height followed by a slope angle, and the height nearest
        // to feetY is chosen.
        float[] slopeData = platform.slopeAnglesAtX(platform.offsetX);

        int closestIdx = findNearestPointIndex(slopeData, feetY);

        float markedHeight = slopeData[closestIdx];
        float markedSlope = -slopeData[closestIdx + 1];

        // A surface steeper than 70 degrees either way does not hold the player.
        if (Math.abs(markedSlope) > 70f) {
            // too steep to stand on
            isSolid = false;
        } else {
            if (animator.currentAnimation != AnimationIds.SLIDE_ANIM) {
                // The body tilts by the negated angle, mirrored for facing and clamped to ±30,
                // except while sliding. Example: angle -50 becomes 50 and is clamped to 30.
                rotation = (facingRight ? 1 : -1) * markedSlope;
                rotation = GeometryUtils.clamp(-30.0f, 30.0f, rotation);
            }

            attachedPlatform = platform;
            platform.flagged = true;
            // Feet go onto the chosen height, and the landing spot and the platform's deltaY are
            // recorded.
            position.y = markedHeight - (behaviour.getHeight() / 2.0f);
            landingY = markedHeight;
            landingX = position.x;
            slopeSpeed = platform.deltaY;
            resetJumpCount();
            clearComboState();

            trailPoints.add(new Vector3(platform.offsetX, markedHeight));
        }
    }

    public void attachToTarget(RotatingCannon cannon) {
        // For the attach time, handleCollectible ignores this cannon so the same contact does not
        // restart it.
        attachTimer.start();
        isAttachedToTarget = true;
        attachTarget = cannon;
    }

    public void attachToRope(final FlowerCheckpoint rope) {
        // The camera target is placed one rope animator width to the side away from the facing.
        // Example: rope x 300, width 80, facing right gives 220.
        float animScale = rope.animator.getWidth();
        if (facingDirection == 1) {
            animScale *= -1.0f;
        }
        FlowerCheckpoint.cameraX = animScale + rope.position.x;
        FlowerCheckpoint.cameraY = rope.position.y;
        FlowerCheckpoint.unlockIndex = facingDirection;
        attachedRope = rope;
    }

    /**
     * Despite the name, every slot whose name is not in visibleList gets its color set to tint,
     * and listed slots are not touched.
     */
    public void hideSlots(String[] visibleList) {
        Array<Slot> slots = animator.spineActor.skeleton.getSlots();
        for (int i = 0; i < slots.size; ++i) {
            Slot slot = slots.get(i);
            String slotName = slot.getData().getName();
            boolean found = false;
            for (String name : visibleList) {
                if (slotName.equals(name)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                slot.getColor().set(tint);
            }
        }
    }

    @Override
    public boolean collidesWith(Bounds worldRect) {
        // Always reports a collision, so the world tests the player against every candidate.
        return true;
    }

    @Override
    public boolean canInteract(Actor o) {
        boolean canInteract = false;
        boolean surfaceOverlap = true;
        // The boolean result is true only for these early exits, off screen or paused and scene
        // locked, and false on every path that handles a contact.
        if (!isOnScreen || isPaused) {
            return true;
        }
        if (SceneController.isLocked()) {
            return true;
        }

        if (contactList != null) {
            contactList.add(o);
        }

        float playerBottom = position.y + (behaviour.getHeight() / 2.0f);

        float otherTop;
        // For typeIds 280 and 281 that have a box, the box bottom serves as the other actor's top
        // surface; every other actor uses its centre minus half its height.
        if ((o.typeId != 280 && o.typeId != 281) || o.behaviour.box == null) {
            otherTop = o.position.y - (o.behaviour.getHeight() / 2.0f);
        } else {
            otherTop = o.behaviour.box.bottom;
        }

        // Counts as landed when the feet are above that top plus maxFallSpeed3 plus 5. Example:
        // top 400 and cap 20 need feet below 425.
        boolean hasLanded = playerBottom < (maxFallSpeed3 + otherTop + 5.0f);
        if (o.hidden) {
            float reach = (behaviour.getHeight() / 2.0f) + (o.behaviour.getHeight() / 2.0f) + maxFallSpeed3 + velocity.y;

            hasLanded = playerBottom < (maxFallSpeed3 + otherTop + 5.0f);
            // A hidden actor touched in the special mode gets message 607 and no other handling.
            if (isChingzilla) {
                o.onMessage(607, this);
                return canInteract;
            }
        }


        // typeId 258 goes only to the enemy stomp handler; everything else continues below.
        if (o.typeId == 258) {
            handleEnemyCollision(o, hasLanded);
        } else {

            if (o.isFacingLeft) {
                touchedHazard = true;
            }

            boolean landedThisContact = false;
            // Contact counts only for an actor on screen, or hidden, paused and locked, that is
            // not invulnerable, and only while the player is not stunned.
            if ((o.isOnScreen || (o.hidden && o.paused && o.isLocked)) && !o.isInvulnerable && !isStunned) {

                isOnLedge = hasLanded;
                landedThisContact = hasLanded;

                boolean itemCollision = o.typeId == 305 || o.typeId == 330 || o.typeId == 355;
                if (!itemCollision) {
                    // A stomp needs downward speed, a landing, and a paused actor other than 255;
                    // it adds to the combo except in menu state and for types 258 and 266.
                    if (velocity.y > 0 && hasLanded && o.paused && o.typeId != 255) {
                        isOnLedge = true;
                        if (!isStateActive() && o.typeId != 258 && o.typeId != 266) {
                            comboCount++;
                        }

                        o.onMessage(601, this);

                        spawnPickupEffect(o);

                        // State 909 suppresses the bounce; mounted players bounce too. Setting
                        // jumpCount to 1 leaves one more jump when maxJumps is 2.
                        boolean applyRipple = !isOnMount() && stateMachine.currentState.stateId != 909;

                        if (applyRipple) {
                            if (o.typeId != 258) {
                                // Types 281, 263 and 280 become the bounce target; other stomped
                                // actors bounce with a null target.
                                if (o.typeId != 281 && o.typeId != 263 && o.typeId != 280) {
                                    onAttached(null);
                                } else {
                                    onAttached(o);
                                }
                            } else {
                                position.y = otherTop - velocity.y + o.velocity.y - 2.0f;
                                onAttached(o);
                            }
                            jumpCount = 1;
                        } else if (isOnMount()) {
                            if (o.typeId != 258) {
                                onAttached(null);
                            } else {
                                onAttached(o);
                            }
                            jumpCount = 1;
                        }
                    }
                } else {
                    handleItemCollision(o, hasLanded);
                }
            }

            // These three typeIds kill at once: an effect is spawned and drawn after the player,
            // death is triggered and the player is hidden.
            if (o.typeId == 317 || o.typeId == 359 || o.typeId == 328) {
                AnimatedEffect anim = new AnimatedEffect(position.x, position.y);
                GamePlayView.world.objects.add(anim);
                DrawOrderManager.queueDrawOrderChange(anim, this, 1);
                triggerDeath();
                isHidden = true;
            } else {
                boolean shapeIntersects;
                float oldScale;
                // The other box is scaled by the actor's friction for the overlap test and
                // restored afterwards. Example: friction 0.8 on scale 1 tests at 0.8.
                if (o.behaviour.box != null && o.typeId != 281 && o.typeId != 280) {
                    oldScale = o.behaviour.box.getScale();
                    BoxCollider oBehaviour = o.behaviour.box;
                    oBehaviour.setScale(o.friction * oldScale);
                    oBehaviour.update();
                    shapeIntersects = oBehaviour.collidesWith(behaviour);
                } else {
                    oldScale = 1.0f;
                    shapeIntersects = true;
                }

                // Hurting contact needs a paused or invulnerable actor that was not landed on, is
                // not active, has a non-zero spriteIndex and intersects the shape, with the player
                // not hurt and not under controlLock 1.
                boolean isEnemy = ((o.paused || o.isInvulnerable) && !landedThisContact && ((o.isOnScreen && !o.isLocked) || (o.isLocked && !AnimationIds.IGNORE_LOCKED_ENEMIES)) && !o.isActive && o.spriteIndex != 0 && !isHurt && controlLock != 1 && !o.isFacingLeft && shapeIntersects);

                // typeId 354 hurts whenever it is on screen, whatever the other conditions.
                if (isEnemy || (o.typeId == 354 && o.isOnScreen)) {

                    if (o.typeId == 232) {
                        collideWithSlopeWall(o, (SkeletonCollider) o.behaviour);
                    }
                    hurtByEnemy(o);
                }
                if (o.behaviour.box != null && o.typeId != 281 && o.typeId != 280) {
                    o.behaviour.box.setScale(oldScale);
                    o.behaviour.update();
                }
                // typeId 300 measures its top from its polygon's minimum y with only 1 px of
                // tolerance; every other type reuses hasLanded.
                if (o.typeId == 300) {
                    otherTop = o.behaviour.polygon.getMinY();
                    if (!(playerBottom < maxFallSpeed3 + otherTop + 1.0f)) {
                        surfaceOverlap = false;
                    }
                    collideWithBouncer(o, otherTop, surfaceOverlap);
                } else {
                    surfaceOverlap = hasLanded;
                }
                // The platform handlers are skipped during hit stun, so a stunned player falls
                // through these types.
                if (o.typeId == 321 && !isInHitStun()) {
                    collideWithRopeEnemy(o, otherTop, surfaceOverlap);
                }
                if (o.typeId == 326 && !isInHitStun()) {
                    collideWithGuardEnemy(o, otherTop, surfaceOverlap);
                }
                if (o.typeId == 302 && !isInHitStun()) {
                    collideWithFlagEnemy(o, otherTop, surfaceOverlap);
                }
                if (o.typeId == 311 && !isInHitStun()) {
                    collideWithSpring(o, otherTop, surfaceOverlap);
                }
                if (o.typeId == 322 && !isInHitStun()) {
                    stompEnemy(o, otherTop, surfaceOverlap);
                }
                if (o.typeId == 331 && !isInHitStun()) {
                    collideWithRampEnemy(o, otherTop, surfaceOverlap);
                }
                // typeId 332 only hurts; the handlers for the other types run only when it is not
                // 332.
                if (o.typeId == 332) {
                    handleBounceTrigger(o);
                } else {
                    if (o.typeId == 306 && !isChingzilla) {
                        handleStateContact((SwingObject) o);
                    }
                    if (o.typeId == 308) {
                        collideWithSideBlock(o, otherTop, surfaceOverlap);
                    }
                    if (o.typeId == 309) {
                        handleCollectible(o);
                    }
                    if (o.typeId == 310 || o.typeId == 503) {
                        handleSwitch(o);
                    }
                    if (o.typeId == 327) {
                        hurtByEnemy(o);
                    }
                    if (o.typeId == 496) {
                        collideWithWallFromSide(o, otherTop, surfaceOverlap);
                    }
                    if (o.typeId == 6000) {
                        collideWithSidePlatform(o, otherTop, surfaceOverlap);
                    }
                }
            }
        }
        return canInteract;
    }


    protected void snapToGroundRaycast() {
        // Runs while rising or level, or in mud or stunned; the probe point is the head plus this
        // frame's vertical speed.
        boolean movingDown = velocity.y > 0;
        if (!movingDown || isBlocked2 || isStunned) {
            float headY = (position.y - (behaviour.getHeight() / 2.0f)) + velocity.y;
            Collider platform = GamePlayView.world.findColliderAt(position.x, headY);
            if (platform != null && !platform.ignoresTopAndSide && !platform.isEnemyCollider && !platform.ignoresPlayer && !platform.isDeath) {
                if (platform.isSecretArea) {
                    hitWall = true;
                } else if (platform.isMud) {
                    // Mud above the head kills.
                    triggerDeath();
                } else {
                    float hitY = GeometryUtils.nearestValue(platform.intersectionsAtX(position.x), headY);
                    // A solid ceiling puts the head on the nearest crossing and cancels vertical
                    // speed. Example: crossing 200 and height 190 give y 295.
                    position.y = (behaviour.getHeight() / 2.0f) + hitY;
                    velocity.y = 0;
                    trailPoints.add(new Vector3(platform.offsetX, hitY));
                }
            }
        }
    }

    public void resetActionTimers() {
        // Ends the hurt window: damage is allowed again, blinking stops visible, and the hazard
        // latch is cleared.
        isTimerRunning = false;
        isHurt = false;
        flipTimer.stop();
        actionTimer.stop();
        isHidden = false;
        hitSpringTrigger = false;
    }


    public void onPlayerHit() {
        // Works on GamePlayView.player and lengthens its hurt window to 6 seconds before the hit
        // state runs.
        if (!isChingzilla) {
            GamePlayView.player.actionTimer.setDurationSeconds(6.0f);
            GamePlayView.player.startCooldown();
            triggerStateHit();
        }
    }


    public void startCooldown() {
        // Starts the blink and the hurt window together; isTimerRunning blocks damage until
        // actionTimer ticks.
        isTimerRunning = true;
        actionTimer.start();
        flipTimer.start();
    }


    public void startInvulnTimer() {
        cooldownTimer.start();
        cooldownActive = true;
    }


    public void initState() {
        // When the player is mounted, the existing state machine is kept, which leaves it null on
        // a first construction while mounted.
        contactList = new ItemList<Actor>();
        if (!isOnMount()) {
            stateMachine = new PlayerStateManager(this);
        }
        isOnScreen = true;
        initTimers();
        attachTarget = null;
    }

    public void resetHealthForMode() {
        // Boosted players get 100 health; otherwise the game maximum.
        if (isBoosted) {
            health = 100;
        } else {
            health = AnimationIds.MAX_HEALTH;
        }
    }


    public void resetOnRespawn() {
        // The latches and contacts are cleared and the state is re-initialised unless mounted.
        hitCeilingTrap = false;
        hitSpringTrigger = false;
        if (contactList != null) {
            contactList.clear();
        }
        resetJumpCount();
        if (!isOnMount()) {
            stateMachine.initCurrentState();
        }
        isTimerRunning = false;
        isHurt = false;
        isHidden = false;
        isPaused = false;
        SceneController.unsuppress();
        SceneController.resetFlags();
        isPaused = false;
        hitCeilingTrap = false;
        isFrozen = false;

        // A saved mount is scheduled again with its type and health, and the player gets full
        // health; otherwise the backup from saveHealthForMount is restored.
        if (wasMounted) {
            GamePlayView.scheduleCommandWithState(savedMountType, savedMountHealth);
            wasMounted = false;
            health = AnimationIds.MAX_HEALTH;
        } else {
            health = savedHealthBackup;
        }
    }

    public void saveHealthForMount() {
        // health is set to the maximum before the snapshot, so savedMountHealth holds MAX_HEALTH.
        // The type is stored as 1 for isMounted and 2 for isMountedAlt.
        savedHealthBackup = health;
        health = AnimationIds.MAX_HEALTH;
        wasMounted = isOnMount();
        if (wasMounted) {
            savedMountHealth = health;
            savedMountType = isMounted ? 1 : 2;
            GamePlayView.scheduleCommand(4);
        }
    }

    /**
     * A cannon target (309) starts the player at its barrel; anything else starts at
     * path.savedPreviousIndex. path must be set in either case. Speed then points at the next path
     * point.
     */
    public void restorePosition() {
        if (PlatformState.target.typeId == 309) {
            final RotatingCannon cannon = (RotatingCannon) PlatformState.target;
            position = cannon.getBarrelPosition();
        } else {
            position.x = path.points[path.savedPreviousIndex][0];
            position.y = path.points[path.savedPreviousIndex][1];
        }
        path.previousIndex = path.savedPreviousIndex;
        path.currentIndex = path.savedCurrentIndex;
        // Velocity becomes the direction from the restored start to the current path point.
        Vector3 nPos = new Vector3(path.points[path.currentIndex][0], path.points[path.currentIndex][1]);
        velocity = GeometryUtils.directionBetween(position, nPos);
    }


    public boolean isFalling() {
        // This and the two checks below return false while the state machine is null.
        return stateMachine != null && stateMachine.isInSpecialState();
    }


    public boolean isInHitStun() {
        return stateMachine != null && stateMachine.isInPauseState();
    }


    public boolean isCrouched() {
        return stateMachine != null && stateMachine.isInClimbState();
    }


    public boolean isInAnimState() {
        // True only during the jump and double jump animations.
        final int c1 = animator.currentAnimation;
        return (c1 == AnimationIds.JUMP_ANIM) || (c1 == AnimationIds.DOUBLE_JUMP_ANIM);
    }


    public void clampToScrollArea() {
        CameraManager.alignTo(tmpRect);
        // In auto-scroll levels the player cannot pass 90% of the camera width. Example: left
        // 1000, width 800 gives a limit of 1720.
        if (LevelManager.getCurrentLevel().isAutoScroll() && !CameraManager.isScrollLockedX()) {
            float maxX = tmpRect.getLeft() + (tmpRect.getScaledWidth() * 0.9f);
            if (GamePlayView.player.position.x > maxX) {
                GamePlayView.player.position.x = maxX;
            }
        }
        // A delay of -999 turns this off. Otherwise, a player out of view whose right edge is
        // behind the camera's left edge starts a timer of delay/1000 seconds (2000 gives 2 s);
        // when it ticks, a restart is flagged and death triggered.
        if (CameraManager.getExitDelay() != -999 && !checkBounds(tmpRect)
                && position.x + (animator.getWidth() / 2) < CameraManager.getCenterX() - (CameraManager.getWidth() / 2.0f)) {
            final int exitIndex = CameraManager.getExitDelay();
            if (speedBoostTimer == null) {
                speedBoostTimer = new FrameTimer(exitIndex / 1000.0f);
                speedBoostTimer.start();
            } else if (speedBoostTimer.tick()) {
                speedBoostTimer.stop();
                GameOverState.pendingRestart = true;
                triggerDeath();
            }
        } else if (speedBoostTimer != null) {
            speedBoostTimer = null;
        }
    }


    public boolean isRidingEnemy() {
        // State id 907 is the riding state.
        return stateMachine != null && stateMachine.currentState.stateId == 907;
    }


    public boolean isMaxJumpsReached() {
        // True only when gliding is available and every allowed jump has been used.
        return GlideHudContainer.canGlide() && jumpCount == maxJumps;
    }


    public void playIdleAnim() {
        if (isInSpecialAnim()) return;

        int j = PlatformUtils.randomInt(2);
        // Chooses between the two idle animations at random.
        if (j == 0) {
            animator.configure(AnimationIds.IDLE_ANIM, false, -1);
        } else {
            animator.configure(AnimationIds.IDLE_ALT_ANIM, false, -1);
        }
    }


    public void activateChingzilla() {
        // enterChingzillaMode already calls checkWinState on a first entry; it is called again
        // here in every case.
        enterChingzillaMode();
        stateMachine.checkWinState();
    }


    public void endChingzillaState() {
        stateMachine.checkDeathState();
    }

    public void enterChingzillaMode() {
        // The first entry swaps in the special skeleton, reapplies the mixes and changes the
        // music; entering again only restarts the timer, which extends the mode.
        if (!isChingzilla) {
            isChingzilla = true;
            DebugStats.addMessage("chingzilla time (sec): " + chingzillaTimer.getDurationSeconds(), 2000);
            chingzillaTimer.start();
            resetAnimator();
            setupAnimMixes();
            stateMachine.checkWinState();
            MusicManager.playTrack(10);
        } else {
            chingzillaTimer.start();
        }
    }


    public void exitChingzillaMode() {
        // The normal skeleton is rebuilt and its mixes reapplied, since mixes belong to each
        // SpineActor.
        isChingzilla = false;
        chingzillaTimer.stop();
        initSpine();
        setupAnimMixes();
    }


    public void setupAnimMixes() {
        // Mix times are set per pair of animations; the special skeleton gets its own smaller set,
        // and this must run after every animator replacement.
        if (isChingzilla) {
            animator.spineActor.setMix(AnimationIds.RUN_FAST_ANIM, AnimationIds.LAND_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.RUN_FAST_ANIM, AnimationIds.IDLE_LOOK_ANIM, 0.01f);
            animator.spineActor.setMix(AnimationIds.ATTACK_ANIM, AnimationIds.IDLE_LOOK_ANIM, 0.1f);
            animator.spineActor.setMix(AnimationIds.ATTACK_ANIM, AnimationIds.RUN_FAST_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.JUMP_ANIM, AnimationIds.LAND_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.DOUBLE_JUMP_ANIM, AnimationIds.LAND_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.JUMP_ANIM, AnimationIds.FALL_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.DOUBLE_JUMP_ANIM, AnimationIds.FALL_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.RUN_FAST_ANIM, AnimationIds.TURN_ANIM, 0.0025f);
            animator.spineActor.setMix(AnimationIds.TURN_ANIM, AnimationIds.RUN_FAST_ANIM, 0.0025f);
        } else {
            animator.spineActor.setMix(AnimationIds.RUN_START_ANIM, AnimationIds.LAND_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.runAnim(), AnimationIds.LAND_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.JUMP_START_ANIM, AnimationIds.LAND_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.COSTUME_DEFAULT_ANIM, AnimationIds.LAND_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.WALK_ANIM, AnimationIds.IDLE_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.runAnim(), AnimationIds.IDLE_ANIM, 0.01f);
            animator.spineActor.setMix(AnimationIds.STOP_ANIM, AnimationIds.IDLE_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.WALK_ANIM, AnimationIds.IDLE_ALT_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.runAnim(), AnimationIds.IDLE_ALT_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.STOP_ANIM, AnimationIds.IDLE_ALT_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.PUSH_START_ANIM, AnimationIds.PUSH_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.LAND_RECOVER_ANIM, AnimationIds.IDLE_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.HURT_ANIM, AnimationIds.IDLE_ANIM, 0.1f);
            animator.spineActor.setMix(AnimationIds.LAND_RECOVER_ANIM, AnimationIds.IDLE_ALT_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.HURT_ANIM, AnimationIds.IDLE_ALT_ANIM, 0.1f);
            animator.spineActor.setMix(AnimationIds.HURT_ANIM, AnimationIds.runAnim(), 0.005f);
            animator.spineActor.setMix(AnimationIds.JUMP_ANIM, AnimationIds.LAND_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.DOUBLE_JUMP_ANIM, AnimationIds.LAND_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.JUMP_ANIM, AnimationIds.FALL_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.DOUBLE_JUMP_ANIM, AnimationIds.FALL_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.CLIMB_ANIM, AnimationIds.CLIMB_END_ANIM, 0.0025f);
            animator.spineActor.setMix(AnimationIds.WALK_ANIM, AnimationIds.TURN_ANIM, 0.0025f);
            animator.spineActor.setMix(AnimationIds.runAnim(), AnimationIds.TURN_ANIM, 0.0025f);
            animator.spineActor.setMix(AnimationIds.TURN_ANIM, AnimationIds.runAnim(), 0.0025f);
            animator.spineActor.setMix(AnimationIds.PUSH_START_ANIM, AnimationIds.PUSH_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.WALK_ANIM, AnimationIds.PUSH_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.SLIDE_ANIM, AnimationIds.IDLE_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.IDLE_ANIM, AnimationIds.CELEBRATE_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.IDLE_ALT_ANIM, AnimationIds.CELEBRATE_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.SPAWN_ANIM, AnimationIds.IDLE_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.SPAWN_ANIM, AnimationIds.IDLE_ALT_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.IDLE_BORED_ANIM, AnimationIds.TURN_ANIM, 0.0025f);
            animator.spineActor.setMix(AnimationIds.RUN_SLOPE_ANIM, AnimationIds.IDLE_ANIM, 0.0025f);
            animator.spineActor.setMix(AnimationIds.RUN_SLOPE_ANIM, AnimationIds.IDLE_ALT_ANIM, 0.0025f);
            animator.spineActor.setMix(AnimationIds.IDLE_ANIM, AnimationIds.runAnim(), 0.005f);
            animator.spineActor.setMix(AnimationIds.IDLE_ALT_ANIM, AnimationIds.runAnim(), 0.005f);
            animator.spineActor.setMix(AnimationIds.IDLE_ANIM, AnimationIds.LOOK_UP_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.IDLE_ALT_ANIM, AnimationIds.LOOK_UP_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.LOOK_UP_ANIM, AnimationIds.IDLE_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.LOOK_UP_ANIM, AnimationIds.IDLE_ALT_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.PUSH_START_ANIM, AnimationIds.RUN_SLOPE_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.RUN_SLOPE_ANIM, AnimationIds.PUSH_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.PUSH_ANIM, AnimationIds.PUSH_END_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.ATTACK_ANIM, AnimationIds.IDLE_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.ATTACK_ANIM, AnimationIds.IDLE_ALT_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.IDLE_BORED_ANIM, AnimationIds.IDLE_ALT_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.IDLE_ALT_ANIM, AnimationIds.IDLE_BORED_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.IDLE_BORED_ANIM, AnimationIds.IDLE_ANIM, 0.005f);
            animator.spineActor.setMix(AnimationIds.IDLE_ANIM, AnimationIds.IDLE_BORED_ANIM, 0.005f);
        }
    }


    public boolean isAttackAnim() {
        // Covers jump start, jump, double jump and both falls; tryJump uses it to refuse grounded
        // jumps during them.
        final int c1 = animator.currentAnimation;
        return (c1 == AnimationIds.JUMP_START_ANIM) || isInAnimState() || (c1 == AnimationIds.FALL_ANIM) || c1 == AnimationIds.FALL_FAST_ANIM;
    }


    protected void updateGroundCollision() {
        // Tilt and slope speed are cleared each frame and set again only by
        // alignToPlatformSurface.
        rotation = 0.0f;
        float feetY = position.y + (behaviour.getHeight() / 2.0f);
        slopeSpeed = 0;
        if (hitCeilingTrap) {
            return;
        }

        Collider groundSensor = GamePlayView.world.findColliderAt(position.x, feetY);
        // While not rising, the foot probe prefers a point 15% of the width toward the facing
        // side, then the centre, then the back side. Example: width 70 gives ±10.5.
        if (velocity.y >= 0.0f) {

            float rightSideX = (behaviour.getWidth() * 0.15f) + position.x;
            float leftSideX = position.x - (behaviour.getWidth() * 0.15f);
            float frontSideX = facingRight ? rightSideX : leftSideX;

            Collider sideCollider = GamePlayView.world.findColliderAt(frontSideX, feetY);

            if (sideCollider == null) {
                sideCollider = groundSensor;
            }

            float backSideX = facingRight ? leftSideX : rightSideX;
            if (sideCollider == null) {
                sideCollider = GamePlayView.world.findColliderAt(backSideX, feetY);
            }
            groundSensor = sideCollider;
        }

        if (groundSensor != null) {
            // Colliders that ignore the player, secret areas, enemy colliders and hit stun leave
            // the player unsupported this frame.
            if (groundSensor.ignoresPlayer || groundSensor.isSecretArea || groundSensor.isEnemyCollider || isInHitStun()) {
                return;
            }

            if (groundSensor.isDeath) {
                // A death surface triggers the hurt check once, latched by hitCeilingTrap.
                if (!hitCeilingTrap) {
                    hitCeilingTrap = true;
                    if (stateMachine != null) {
                        stateMachine.checkHurtState();
                    }
                }
            } else {
                if (groundSensor.isHurt) {
                    // A hurt surface deals its damage once and returns before platform contact, so
                    // the player is not made solid on it.
                    if (!hitSpringTrigger) {
                        hitSpringTrigger = true;
                        takeDamage(groundSensor.damage);
                    }
                    return;
                }

                handlePlatformContact(groundSensor);
            }
        }
        // no ground below the player
        else if (!isStunned) {
            // In open air, movement scales return to 1 unless stunned.
            moveScaleX = 1.0f;
            moveScaleY = 1.0f;
            if (isBlocked2) {
            }
        }

        if (isStunned) {
            // While stunned, both scales ease toward 0.3; if solid, the player is aligned and its
            // fall stopped.
            moveScaleX = GeometryUtils.interpolate(moveScaleX, 0.3f, 0.1f);
            moveScaleY = GeometryUtils.interpolate(moveScaleY, 0.3f, 0.1f);
            if (isSolid) {
                alignToPlatformSurface(groundSensor, feetY);
                velocity.y = 0.0f;
            }
        } else if (!isBlocked2) {
            if (!landedThisFrame && isSolid) {
                if (stateMachine != null && !stateMachine.isInWinState()) {
                    moveScaleX = 1.0f;
                }
                moveScaleY = 1.0f;

                // The alignment probe is lowered to a third of the height, and a downward speed of
                // 5 keeps the player on the slope next frame.
                feetY = position.y + (behaviour.getHeight() / 3.0f);
                alignToPlatformSurface(groundSensor, feetY);
                velocity.y = 5.0f;

                // An enabled ground collider moves the player sideways by its rotation value each
                // frame.
                if (groundSensor.enabled) {
                    position.x += groundSensor.rotation;
                }

                float rightSideX = position.x + (behaviour.getWidth() * 0.15f);
                float leftSideX = position.x - (behaviour.getWidth() * 0.15f);
                // The edge probe sits 20 px beyond the front sensor and 15 px below the alignment
                // probe; an empty spot there sets edgeAhead.
                float frontSideX = (facingRight ? rightSideX : leftSideX) + 20 * (facingRight ? 1 : -1);

                Collider edgeCollider = GamePlayView.world.findColliderAt(frontSideX, 15.0f + feetY);
                Vector3 v = new Vector3(frontSideX, feetY + 15.0f);
                trailPoints.add(v);
                if (edgeCollider == null) {
                    edgeAhead = true;
                }
            }

            // A ground collider that has a parent is asked to carry the player.
            if (groundSensor != null && groundSensor.parent != null) {
                groundSensor.parent.carryPlayer();
            }
        }
    }


    public int getDefaultHealth() {
        return AnimationIds.MAX_HEALTH;
    }


    public boolean isSpecialAnim() {
        // True only in the death animation; drawPlayer then hides the off-screen indicator.
        return animator.currentAnimation == AnimationIds.DEATH_ANIM;
    }


    public void hideCosmetics() {
        // The hat is applied only outside the special mode; with a tint set, every slot except the
        // listed ones is tinted.
        if (characterType != null && !isChingzilla) {
            HatAttachments.applyHat(animator.spineActor.skeleton, characterType);
        }
        if (tint != null) {
            hideSlots(new String[]{"__leaf", "__leaf2", "__leaf3", "__leaf4", "__belt", "banana", "skin"});
        }
    }


    public void triggerStateHit() {
        // Uses GamePlayView.player's state machine, not necessarily this instance's.
        GamePlayView.player.stateMachine.checkLandingState();
    }


    public void resetAnimator() {
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.CHINGZILLA_ATLAS, Constants.CHINGZILLA_SKELETON));
    }


    protected void findBones() {
        // hipBone is taken from the skeleton present at construction.
        hipBone = animator.spineActor.skeleton.findBone("bone5");
    }


    public void updateAnimForType() {
        animator.configure(getAnimForType(characterType), false, -1);
    }


    public void resetJumpCount() {
        jumpCount = 0;
    }


    public void onUpdateExtra() {
    }

    protected void resetFrameFlags() {
        // Everything cleared here is a per-frame result that the probes and contact handlers set
        // again.
        isOnLedge = false;
        grabbedEntity = null;
        attachedPlatform = null;
        if (contactList != null) {
            contactList.clear();
        }
        hasCollected = false;
        touchedHazard = false;
        edgeAhead = false;
        isSolid = false;
        landedThisFrame = false;
        isBlocked2 = false;
        isSlipping = false;
        isSlidingAlt = false;
        hitWall = false;
        hitWallThisFrame = false;
    }

    protected void updateAnimation() {
        if (isOnMount()) {
            // When mounted, the skeleton is posed by hand: it rises by 30·|sin(rotation)| and its
            // root takes the body rotation. Example: rotation 30 lifts it 15 px.
            float tilt = Math.abs(GeometryUtils.sinDegrees(rotation));
            animator.spineActor.skeleton.setX(position.x + 0.0f * tilt);
            animator.spineActor.skeleton.setY(position.y - tilt * 30.0f);
            animator.spineActor.skeleton.getRootBone().setRotation(rotation);
            animator.spineActor.update();
        } else {
            // An exception from the animator is printed and swallowed, so the collider update and
            // post hook still run.
            try {
                animator.update();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        behaviour.update();
        if (isChingzilla) {
            // The row index is 50 in the special mode and 0 otherwise.
            rowIndex = 50;
        } else {
            rowIndex = 0;
        }
        onPostUpdate();
    }

    protected void updateTimers() {
        if (isChingzilla) {
            // The blink starts 5 seconds before the special mode ends, only once, since
            // isTimerRunning is then set. Example: a 20 s mode blinks from 15 s.
            if (chingzillaTimer.getElapsedSeconds() >= chingzillaTimer.getDurationSeconds() - 5.0f && !isTimerRunning) {
                startCooldown();
            }
            if (chingzillaTimer.tick()) {
                resetActionTimers();
                endChingzillaState();
            }
        }
        if (cooldownActive && cooldownTimer.tick()) {
            cooldownActive = false;
        }
        if (isInvulnerable2 && knockbackTimer.tick()) {
            isInvulnerable2 = false;
        }
        // The attach window only counts down outside the menu state.
        if (isAttachedToTarget && !isStateActive() && attachTimer.tick()) {
            isAttachedToTarget = false;
            attachTarget = null;
        }
        if (isTimerRunning) {
            updateFlipTimer();
        }
    }

    protected void updateAimAngle() {
        float leftX = position.x - 10.0f;
        // Measured between points 10 px either side of the centre, 25 px above it; reported as 0
        // when not solid.
        slopeAngle = calculateSeparation(position.x + 10.0f, leftX, position.y - 25.0f, rotation);
        if (!isSolid) {
            slopeAngle = 0.0f;
        }
    }

    public boolean isRunAnim() {
        return animator.currentAnimation == AnimationIds.runAnim() || animator.currentAnimation == AnimationIds.RUN_FAST_ANIM
                || animator.currentAnimation == AnimationIds.RUN_SLOPE_ANIM || animator.currentAnimation == AnimationIds.RUN_START_ANIM;
    }

    @Override
    public void onDeath() {
        triggerDeath();
    }

    public void setPosition3(float setX, float setY) {
        position.x = setX;
        position.y = setY;
        // Once a world exists, the player is paused and re-indexed in the spatial grid so grid
        // queries find it at the new position.
        if (GamePlayView.world != null) {
            onPause();
            GamePlayView.world.spatialGrid.indexItem(this);
        }
    }


    public void takeDamage(int damageAmount) {
        // Damage is blocked by control locks 1 to 3, an active hurt window, the hurt state and the
        // special mode.
        if (controlLock == 1 || controlLock == 3) return;
        if (controlLock == 2) return;
        if (isHurt || isTimerRunning) return;
        if (stateMachine.isInHurtState() || isChingzilla) return;

        // health is compared here but not lowered. Example: health 3 with damage 3 reaches 0 and
        // triggers death; damage 1 only starts the hurt window.
        float finalHealth = (float) health - damageAmount;
        if (finalHealth <= 0) {
            triggerDeath();
        } else {
            stateMachine.handleAttach(null);
            isHurt = true;
            startCooldown();
        }
    }

    public void enableAutoMove(int forceUnlock, GameObject o) {
        // Only the first activation counts; the audio starts, the scene is locked, and the ridden
        // player is released with an upward speed of 7.
        if (autoMoveActive) {
            return;
        }
        DebugManager.logDevice("AUTO MOVE ACTIVATED BY: " + o);
        autoMoveActive = true;
        GamePlayView.playLevelAudio();

        SceneController.lockForType(forceUnlock);
        if (State.activePlayer != null) {
            State.activePlayer.isActive = false;
            State.activePlayer.velocity.y = -7.0f;
        }
        State.exitActive();
    }

    public void onAttached(Actor actor) {
        if (stateMachine != null) {
            stateMachine.handleTarget(actor);
        }
    }


    public void notifyAndHide() {
        resetActionTimers();
        isHidden = true;
    }


    public void setDirection(int direction) {
        // facingRight is true only for direction 1.
        facingDirection = direction;
        facingRight = facingDirection == 1;
    }


    public void hurtByEnemy(Actor other) {
        if (controlLock == 1 || controlLock == 3) return;
        if (controlLock == 2) return;
        // An attacker with zIndex 0 never hurts, since its zIndex is the damage weight used by
        // isHealthDepleted.
        if (isHurt || other != null && other.zIndex == 0) return;
        if (isTimerRunning || stateMachine.isInHurtState() || isChingzilla) return;

        if (other != null) {
            // The attacker is reset before the outcome is decided.
            other.onReset();
        }

        if (isHealthDepleted(other)) {
            triggerDeath();
        } else {
            stateMachine.handleAttach(other);
            isHurt = true;
            startCooldown();
        }
    }

    @Override
    public boolean isVisibleIn(Bounds cameraRect) {
        // Always visible, so culling never skips the player; off-screen drawing is handled in
        // drawPlayer.
        return true;
    }

    public enum CharacterSkin {AlienFemale, AlienMale, Bunny, Classic, Hip, Colour}

    @Override
    public void deallocate() {
        // Only the atlas is disposed; the active state and the singleton are then cleared.
        if (animator != null) {
            if (animator.spineActor != null) {
                if (animator.spineActor.atlas != null) {
                    animator.spineActor.atlas.dispose();
                }
            }
        }
        State.activeState = null;
        instance = null;
    }


    protected void handleCollectible(Actor o) {
        // Reached for typeId 309; decoration cannons are ignored.
        final RotatingCannon cannon = (RotatingCannon) o;
        if (cannon.decoration) {
            return;
        }

        // A mounted player is moved to the cannon and the launch is recorded: tilt 2 for the
        // alternate mount and 1 otherwise, with the current health.
        if (isOnMount()) {
            GamePlayView.player.position.x = cannon.position.x;
            GamePlayView.player.position.y = cannon.position.y;
            GamePlayView.scheduleCommand(4);
            SoundManager.stopSound(AnimationIds.CANNON_SOUND);
            hasEaten = true;
            LaunchState.launched = true;
            LaunchState.savedTilt = isMountedAlt ? 2 : 1;
            LaunchState.savedBoost = health;
        }
        if (stateMachine != null) {
            // The cannon set by attachToTarget is skipped while attached. Type 0 needs a path,
            // type 1 must not be moving yet, and types 2 to 5 always qualify.
            if (isAttachedToTarget && attachTarget == o) {
            } else if ((cannon.cannonType == 0 && cannon.path != null) ||
                    cannon.cannonType == 2 ||
                    cannon.cannonType == 3 ||
                    (cannon.cannonType == 1 && !cannon.movingAlongPath) ||
                    cannon.cannonType == 4 ||
                    cannon.cannonType == 5) {
                if (GroundState.target != null && o != GroundState.target) {
                    stateMachine.initCurrentState();
                }

                stateMachine.handleCannon(cannon);
                // A type 1 cannon is marked moving, so later contacts with it skip the hand-off.
                if (cannon.cannonType == 1) {
                    cannon.movingAlongPath = true;
                }
            }
        }
    }


    public boolean checkBounds(Bounds boundingBox) {
        // Tests the player against the bounds with the base class check.
        return super.containsPoint(boundingBox);
    }


    public void notifyStateEntity(Actor actor) {
        if (stateMachine != null) {
            stateMachine.handleCollectible(actor);
        }
    }


    public void drawPlayer(PolygonSpriteBatch pSB, Vector3 parentOffset) {
        CameraManager.alignTo(tmpRect);

        // Inside the camera, the skeleton and the collider are drawn. Outside, the edge indicator
        // is drawn unless the player is dying or hurt.
        boolean isVisible = checkBounds(tmpRect);

        if (!isVisible) {
            boolean special = isSpecialAnim() || (stateMachine != null && stateMachine.isInHurtState());
            if (special) {
                return;
            }

            drawAimAndSprite(pSB, parentOffset);
        } else {
            // isHidden toggles during the blink, so the skeleton flickers while the collider
            // outline still draws.
            if (!isHidden) {
                SpineActor.drawWithOffset(pSB, animator.spineActor.skeleton, parentOffset);
            }

            behaviour.draw(pSB, parentOffset);
            if (comboCount > 2) {
                ThreadUtil.hudFont.draw("x" + comboCount, pSB, position.x - parentOffset.x, position.y - 50.0f - parentOffset.y);
            }
            // The debug overlay shows the state, animation, rotation and speeds, and marks each
            // probe point.
            if (DebugManager.enabled) {
                Bitmap.drawAtOffset(pSB, position, parentOffset);
                if (stateMachine != null) {
                    DebugStats.putDebugValue("state: ", stateMachine.currentState.getClass().getSimpleName());
                }
                DebugStats.putDebugValue("anim: ", PlatformUtils.lookupHash(animator.currentAnimation));
                DebugStats.putDebugValue("rot : ", rotation);
                DebugStats.putDebugValue("vx : ", velocity.x);
                DebugStats.putDebugValue("vy : ", velocity.y);
                if (DebugManager.enabled) {
                    for (int i = 0; i < trailPoints.size(); i++) {
                        Bitmap.drawAtOffset(pSB, trailPoints.get(i), parentOffset);
                    }
                }
            }
        }
    }


    @Override
    public void resetObject() {

        // The normal skeleton is rebuilt before its mixes are set, and the hat is applied last on
        // that new skeleton.
        isReset = false;
        initSpine();
        isChingzilla = false;
        setupAnimMixes();
        autoMoveActive = false;
        SceneController.resetFlags();
        CountedActivator.anyActivated = false;
        isPaused = false;

        layer = this;
        hitSpringTrigger = false;
        // A null contact list makes canInteract stop recording contacts until initState creates a
        // new one.
        contactList = null;
        isFrozen = false;
        controlLock = 0;
        isAiming = false;
        PlayerController.facingDirection = 1;
        moveScaleX = 1.0f;
        moveScaleY = 1.0f;

        resetCombo();
        resetJumpCount();
        if (!isOnMount()) {
            stateMachine.initCurrentState();
        }

        PlayerStateManager.isLocked = false;
        PlayerStateManager.isGrounded = false;

        // Bonus mode restores savedHealth; other modes use the boosted or normal default.
        if (LevelManager.isBonusMode) {
            health = savedHealth;
        } else {
            resetHealthForMode();
        }

        isOnScreen = true;
        isTimerRunning = false;
        isHurt = false;
        resetActionTimers();
        Companion.isCompanionActive = false;
        hitCeilingTrap = false;
        moveScaleX = 1.0f;
        SceneController.unsuppress();
        GroundState.target = null;
        chingzillaTimer.stop();
        HatAttachments.applyHat(animator.spineActor.skeleton, characterType);
    }

}
