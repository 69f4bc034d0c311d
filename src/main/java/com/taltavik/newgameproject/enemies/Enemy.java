/*
 * Base class for map enemies. Each frame, update() ticks the stun, invulnerability and hit timers
 * and obeys the global freeze. It then removes or converts the enemy when needed, runs the
 * subclass's updateBehavior, and manages the shared ability sound and effect. Movement helpers
 * probe the world's colliders with bit masks to snap to floors, tilt along slopes and turn at
 * walls and drop-offs. Messages (onMessage) and contacts (canInteract) lead to takeDamage and
 * onDeath. deactivate/enterThrownState, setVelocity and activate move the enemy between states
 * through hitTimer and MapManager.persistentObjects. Static fields are shared by every enemy and
 * restored by resetStatics.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.Collider;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.CandyPickup2;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.InteractableSwitch;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpineEffect;
import com.taltavik.newgameproject.state.PlayerController;

public abstract class Enemy extends Actor
{
    /**
     * While true, update returns right after ticking its timers, so no subclass behaviour runs;
     * any status effect is dropped and needsReset makes updateMovement show it again later.
     */
    public static boolean frozen = false;
    /**
     * One flag for all enemies: update starts the ability only while it is false, and any enemy's
     * endAbility clears it and stops the shared loop sound.
     */
    public static boolean abilityActive = false;
    public static ItemList<Enemy> enemyList = new ItemList<>();
    static int spawnOffset = 40;
    public Bone bone;
    public Vector3 spawnPosition;
    /**
     * Multiplies the half-height used to find and sit on the floor; set from the
     * "collisionReduction" property.
     */
    float scaleFactor2 = 1;
    public int hitCount = 0;
    /**
     * Set to 0.5 whenever a floor probe lands the enemy, and to the configured gravity2 on reset.
     */
    public float gravity2O = 0.5f;
    public float baseSpeed = 1;
    /**
     * Written by checkWallAhead and checkLedgeAhead; when false, applyVelocity reverses facing and
     * updateMovement counts a bump.
     */
    public boolean canMoveForward = true, onLedge;
    public int rotationDir = 0;
    /**
     * +1 moves right and -1 left; it multiplies velocity.x in every horizontal move, and
     * updateSpriteFacing flips the skeleton when it is positive.
     */
    public int facing = 1;
    public boolean patrolEnabled = true;
    public boolean disabled;
    /**
     * Scales per-frame displacement in applyGravity, applyVelocity and applyPhysics.
     */
    public float timeScale = 1;
    public boolean hitFromAbove, hitFromSide, landedHit;
    /**
     * Target that updateMovement eases velocity.x toward; setVelocity derives it from the player's
     * startLives and resetState zeroes it.
     */
    protected float knockbackSpeed;
    /**
     * Started by beginDisable; when it expires, update clears disabled so playKillEffect can fire
     * again.
     */
    protected FrameTimer stunTimer = new FrameTimer(1.0f);
    /**
     * Started by deactivate and enterThrownState; on expiry update restores the enemy and, if
     * isActive is set, hurts the player.
     */
    FrameTimer hitTimer;
    FrameTimer bounceTimer;
    FrameTimer deathTimer;
    /**
     * Gates message 610 so a second one during its run deals no damage.
     */
    FrameTimer invulnTimer;
    public int maxHp;
    /**
     * Also the default deathAnim; takeDamage may swap deathAnim to the fly-away animation and
     * resetState swaps it back.
     */
    int initialAnimId;
    protected int deathAnim;
    protected int hurtAnim;
    protected int attackAnim;
    int auxCounter;
    protected int breakHitType = STATE_ACTIVE, jumpoverHitType = STATE_IDLE;
    protected int idleAnim;
    /**
     * needsReset asks updateMovement to re-show the status effect after a freeze; shadowPending
     * delays the shadow attachment until the enemy is on the ground.
     */
    private boolean needsReset, shadowPending;
    private float gravity2 = 0.5f;
    /**
     * state2 and loop record the animation and layer count seen in initFromSpawn, and are replayed
     * by resetState and updateWhileThrown.
     */
    private int state2;
    private int loop;
    private boolean facePlayer;
    private float hurtDamage;
    private float meleeDamage;
    private float specialDamage;
    private int wobbleAngle;
    int startPoint;
    float targetAngle;
    int turnCount = 0;
    
    SpineEffect statusEffect;
    boolean thrown;

    /**
     * The damage value is stored in the inherited zIndex, which onMessage reads from the sender as
     * the hit amount. depth serves as movement speed and starts at 1.
     */
    public Enemy(int typeId, int health, int damage, int initialAnimId, int knockbackAnim, int attackAnim, int idleAnim)
    {
        this.typeId = typeId;
        hitTimer = new FrameTimer(8);
        bounceTimer = new FrameTimer(0.25f);
        deathTimer = new FrameTimer(8);
        velocity = new Vector3();
        maxHp = health;
        this.zIndex = damage;
        this.initialAnimId = initialAnimId;
        deathAnim = initialAnimId;
        this.hurtAnim = knockbackAnim;
        this.attackAnim = attackAnim;
        this.idleAnim = idleAnim;
        baseSpeed = 1;
        depth = baseSpeed;
        invulnTimer = new FrameTimer(2);
    }

    /**
     * Restores every static to its initial value, including a new empty enemyList.
     */
    public static void resetStatics()
    {
        enemyList = new ItemList<>();
        frozen = false;
        spawnOffset = 40;
        abilityActive = false;
    }

    /**
     * True only when controlLock is 2, the enemy is not invulnerable (type 504 ignores that), and
     * the player is within 300 units. update then turns the enemy into a candy drop.
     */
    private boolean canChasePlayer()
    {
        return PlayerController.controlLock == 2 && (!isInvulnerable || typeId == 504) && isInRange(300);
    }

    /**
     * Carries the player by the same delta plus one unit down, but only while isVisible is set;
     * clearing it limits this to one move.
     */
    private void repositionPlayer(float x, float y)
    {
        if (isVisible)
        {
            Vector3 pos = GamePlayView.player.position;
            GamePlayView.player.setPosition3(pos.x + x, pos.y + y + 1);
            isVisible = false;
        }
    }

    /**
     * With effectOnSelf, the smack appears on the side of the enemy facing the player, rotated -90
     * for a player on the right and 90 for one on the left. Otherwise it appears spawnOffset from
     * the enemy and is attached to the player.
     */
    private void spawnDamageEffect(boolean effectOnSelf)
    {
        spawnOffset *= PlayerController.facingDirection;
        if (effectOnSelf)
        {
            Vector3 pos = GamePlayView.player.position;
            int dir;
            if (pos.x > position.x)
                dir = 1;
            else
                dir = -1;
            SpineEffect.create(SpineEffect.jumpOverCrusherSmackId, position.x + dir * behaviour.getWidth() / 2, position.y, 1, this, false, dir == -1 ? 90 : -90, 1.5f);
        }
        else
            SpineEffect.create(SpineEffect.jumpOverCrusherSmackId, position.x + spawnOffset, position.y, 1, GamePlayView.player, false, 0, 1.2f);
    }

    public abstract void updateBehavior();

    /**
     * Puts the enemy back as spawned: spawn position, recorded animation, full health and base
     * speed moving at once. A missing spawnPosition or animator is caught and logged with name and
     * type instead of aborting.
     */
    public void resetState()
    {
        try
        {
            deathAnim = initialAnimId;
            position = new Vector3(spawnPosition.x, spawnPosition.y);
            animator.configure(state2, false, loop);

            // Sets isOnScreen, hidden and paused together.
            activate4();
            queued = false;
            isLocked = false;
            markedForRemoval = false;
            health = maxHp;
            depth = baseSpeed;
            velocity.x = depth;
            if (animator.spineActor != null)
            {
                animator.spineActor.setAlpha(1);
            }

            hitTimer.stop();
            isFacingLeft = false;
            turnCount = 0;
            rotation = 0;
            rowIndex = 0;
            colIndex = 0;
            knockbackSpeed = 0;
            // A thrown enemy must also leave the throwable layer and drop its thrown flag, which
            // resetAfterHit handles.
            if (thrown)
                resetAfterHit();
            hitTimer.stop();
            clearStatusEffect();
            gravity2O = gravity2;
            if (animator.spineActor != null)
                animator.spineActor.skeleton.getColor().a = 1;
        }
        catch (Exception e)
        {

            DebugManager.logDevice(name + "   ID " + typeId);
            e.printStackTrace();
        }
    }

    /**
     * Y grows downward, so this pulls the enemy down by 0.5 per frame up to a cap of 8. Starting
     * from rest, the cap is reached after 16 frames.
     */
    public void applyGravity()
    {
        if (!isSolid)
        {
            velocity.y += 0.5;
            if (velocity.y > 8)
                velocity.y = 8;
            position.y += velocity.y * timeScale;
        }
    }

    //Attaches itself to a surface
    public void snapToGround()
    {

        // Skipped while dying or while isActive is set, so a dead or held enemy is not pulled back
        // onto a floor.
        if (animator.currentAnimation == deathAnim || isActive)
        {
            return;
        }
        // The probe sits at the feet, scaled by scaleFactor2. Finding nothing means the enemy is
        // airborne, and a 3326 parent lets go of it.
        Collider hit = GamePlayView.world.findColliderAtMasked(position.x, position.y + behaviour.getHeight() / 2 * scaleFactor2, 0b100010000000);
        if (hit == null)
        {
            isSolid = false;
            onParentLost();
            return;
        }
        else if (hit.isDeath)
        {
            // Death colliders kill through message 602, which onMessage ignores when isOnScreen is
            // false.
            onMessage(602, this);
            velocity.y = 0;
            return;

        }
        if (hit.dontPatrol)
        {
            onLedge = true;
        }
        else
        {
            onLedge = false;
        }
        // Of all floor crossings under the enemy, the one nearest its unscaled feet is used. The
        // body is placed half a scaled height above it, rounded up. For example, height 40,
        // scaleFactor2 0.5 and a floor at 100 give y = 90.
        float[] floorPoints = hit.intersectionPoints(position.x, position.y + behaviour.getHeight() / 2);
        int wallIndex = GeometryUtils.nearestIndex(floorPoints, position.y + behaviour.getHeight() / 2);
        position.y = (float) Math.ceil(floorPoints[wallIndex] - behaviour.getHeight() / 2 * scaleFactor2);
        gravity2O = 0.5f;
        isSolid = true;
        attachToSurface(hit);

    }

    /**
     * The skeleton is flipped when the player is to the right, matching updateSpriteFacing's rule
     * that flipX means facing right. Needs a loaded spineActor.
     */
    public void faceTowardsPlayer()
    {
        if (GamePlayView.player.position.x > position.x)
        {
            facing = 1;
            animator.spineActor.skeleton.setFlipX(true);
        }
        else
        {
            facing = -1;
            animator.spineActor.skeleton.setFlipX(false);
        }
    }

    /**
     * Sliding movement for a launched enemy. Each blocked frame reverses facing, mirrors the tilt
     * and plays a bump sound and effect; the third bump ends the ability and kills the enemy.
     * turnCount is zeroed by resetState and resetAfterHit.
     */
    public void updateMovement()
    {
        if (needsReset)
        {
            showStunEffect();
            needsReset = false;
        }
        if (!canMoveForward)
        {
            SoundManager.playSound(AnimationIds.wallBumpSound.intValue());
            facing = -facing;
            rotation = -rotation;
            showStunEffect();
            turnCount++;
            SpineEffect.create(SpineEffect.impactId, position.x - facing * behaviour.getWidth() / 2, position.y, 1, this, false, facing == 1 ? 90 : 270, 0.4f);

            if (turnCount >= 3)
            {
                endAbility();
                onDeath();
            }
        }

        if (bounceTimer.tick())
        {
            bounceTimer.stop();
        }

        // Dividing by -1.5 flips and damps vertical speed on the ground, so 6 becomes -4, a
        // smaller bounce each time.
        if (isSolid)
            velocity.y /= -1.5;

        // Horizontal speed eases toward knockbackSpeed instead of jumping to it.
        velocity.x = GeometryUtils.interpolate(velocity.x, knockbackSpeed, 0.1f);
        position.x += facing * velocity.x;

        checkLedgeAhead();

        followGroundSlope();
        updateSpriteFacing();

        // Only launched (locked) enemies are removed for falling out of view here.
        if (isLocked)
        {
            checkFellOff();
        }
    }

    /**
     * Mirrors a slope angle for a left-facing enemy. It then shifts the angle down by 360 when it
     * lies more than half a turn from the current rotation, so easing does not spin the long way:
     * rotation -20 and angle 350 give -10.
     */
    protected float adjustAngle(float angle)
    {
        if (facing == -1)
            angle = -angle;
        float offset = Math.abs(rotation - angle);
        if (offset > 180)
        {
            angle -= 360;
        }
        return angle;
    }

    @Override
    public void update()
    {
        // Saved before anything moves this frame so the previous position survives for collision
        // use.
        saveLastPosition();
        if (stunTimer.tick())
        {
            disabled = false;
            stunTimer.stop();
        }

        // Timers tick before the freeze check, so stun and invulnerability keep running while
        // enemies are frozen.
        if (invulnTimer.tick())
            invulnTimer.stop();

        if (frozen)
        {
            if (statusEffect != null)
            {
                needsReset = true;
                clearStatusEffect();
            }
            return;
        }

        // A launched enemy that leaves MapManager.removeRect is marked for removal unless
        // invulnerable.
        if (!isInvulnerable)
            if (isLocked && !isVisibleIn(MapManager.removeRect))
            {
                markedForRemoval = true;
            }

        if (canChasePlayer())
            convertToDrop();

        // When the hit timer expires, the enemy is visible again, leaves the persistent list and
        // is restored to full health on its enemy layer.
        if (hitTimer.tick())
        {
            isFacingLeft = false;
            isOnScreen = true;
            hitTimer.stop();
            unregisterFromList();
            if (isActive)
            {
                GamePlayView.player.hurtByEnemy(this);
            }
            resetAfterHit();
        }

        updateBehavior();

        moveChildren();

        // Ability effects run only while a launched enemy is on the ground; type 235 never starts
        // them. They end once it is marked for removal or leaves the ground.
        if (!abilityActive && isLocked && isSolid && typeId != 235)
            startAbility();
        if (markedForRemoval || (!isSolid && isLocked))
            endAbility();

        // Reapplied each frame so a changed scaleFactor reaches the skeleton.
        if (bone != null)
            bone.setScale(scaleFactor);

        // Completes the shadow attachment that deactivate deferred while airborne.
        if (shadowPending && isSolid)
        {
            shadowPending = false;
            try
            {
                animator.spineActor.skeleton.setAttachment("shadow", "shadow");
            }
            catch (Exception e)
            {
                DebugManager.logDevice("Shadow slot not found" + typeId);
            }
        }
    }


    /**
     * After the base move, the player is carried once by the same delta.
     */
    @Override
    public void move(float x, float y, float distScale)
    {
        super.move(x, y, distScale);
        repositionPlayer(x, y);
    }

    /**
     * Must run after the animator holds the spawn animation, because that animation and its layer
     * count become the reset target. Without a "scale" property, or before applyProperties has
     * stored any, the scale is forced to 1.
     */
    public void initFromSpawn(int state, float x, float y)
    {
        this.state2 = animator.currentAnimation;
        this.loop = animator.layerCount;
        spawnPosition = new Vector3(x, y);
        bone = animator.spineActor.skeleton.getRootBone();
        baseSpeed = depth;
        if (properties == null || !properties.containsKey("scale"))
        {
            scaleFactor = 1;
        }
        bone.setScale(scaleFactor);
        if (behaviour.box != null)
            behaviour.box.setScale(scaleFactor);

    }


    /**
     * Every message is ignored while isOnScreen is false. The codes pick the animation and state
     * passed to takeDamage: 609 and 608 use attackAnim with HIT and DEAD, 600 uses ACTIVE, 601
     * uses hurtAnim with IDLE, 607 and 602 kill outright, and 610 deals damage once per invuln
     * window.
     */
    @Override
    public void onMessage(int message, GameObject sender)
    {
        if (!isOnScreen)
        {
            return;
        }
        switch (message)
        {
            case 609:
                takeDamage(sender, sender.zIndex, attackAnim, STATE_HIT);
                break;
            case 608:
                takeDamage(sender, sender.zIndex, attackAnim, STATE_DEAD);
                break;
            case 607:
                SpineEffect obj = SpineEffect.create(SpineEffect.jumpOverCrusherSmackId, position, 1, this, false, 90 * (sender.position.x <= position.x ? 1 : -1), 2.5f);
                // Raised so the smack is drawn above other objects.
                obj.drawPriority = 9999999;
                onDeath();
                break;
            case 601:
                // Types 258 and 266 skip the combo effect, and type 252 also stops the two Hen
                // sounds. The ability ends and the lock clears before damage, so the hit does not
                // count as a launched one.
                if (typeId != 258 && typeId != 266)
                {
                    PlayerController.triggerComboEffect();
                }
                if (typeId == 252)
                {
                    SoundManager.stopSound(Hen.scoreCount);
                    SoundManager.stopSound(Hen.eggCount);
                }
                endAbility();
                isLocked = false;
                takeDamage(sender, sender.zIndex, hurtAnim, STATE_IDLE);
                break;

            case 600:
                takeDamage(sender, sender.zIndex, attackAnim, STATE_ACTIVE);
                break;
            case 602:
                onDeath();
                break;

            case 610:
                if (!invulnTimer.isRunning())
                {
                    playKillEffect(true);
                    invulnTimer.start();
                    takeDamage(sender, sender.zIndex, attackAnim, STATE_DEAD);

                }
                break;
        }
    }

    /**
     * The path is drawn first so the sprite covers it; behaviour is drawn last, on top.
     */
    @Override
    public void render(PolygonSpriteBatch spriteBatch, Vector3 offset)
    {

        if (path != null)
            path.draw(spriteBatch, offset);
        drawSprite(spriteBatch, offset);


        if (behaviour != null)
        {
            behaviour.draw(spriteBatch, offset);
        }
    }

    /**
     * Returns canHit's answer only when the outer test passes, and false otherwise. For type 231
     * touching the player while isChingzilla is set, canHit runs but its result is discarded.
     */
    @Override
    public boolean canInteract(Actor other)
    {
        boolean handled = false;
        if (typeId == 231 && other.typeId == 100 && PlayerController.isChingzilla)
        {
            canHit(other);
        }
        // Types 267 and 272, or an actor of type 329, pass even when this enemy is dead or
        // invulnerable.
        if (other.typeId == 329 || typeId == 267 || typeId == 272 || (health > 0 && !isInvulnerable))
        {
            if (other.typeId == 100)
            {
                // With controlLock 1, touching the player kills this enemy with a tinted impact.
                // Otherwise an active enemy stops its hit and death timers and leaves the
                // persistent list.
                if (PlayerController.controlLock == 1)
                {
                    SpineEffect.create(SpineEffect.impact2Id, position.x, position.y, 1, this, false, 0, 1.5f, 255, 255, 0, 255);
                    onMessage(602, this);
                }
                else if (isActive)
                {
                    hitTimer.stop();
                    unregisterFromList();
                    deathTimer.stop();
                }
            }
            else if (other.hidden && other.isLocked && (!isInvulnerable || typeId == 272))
            {
                Enemy otherEnemy = (Enemy) other;
                if (paused)
                {
                    SoundManager.playSound(AnimationIds.enemyHitSound.intValue());
                    SpineEffect.create(SpineEffect.jumpOverCrusherSmackId, otherEnemy.position.x + otherEnemy.facing * otherEnemy.behaviour.getWidth() / 2, otherEnemy.position.y, 1, otherEnemy, false,
                            otherEnemy.facing == -1 ? -90 : 90, 1);
                }
                if (isLocked)
                {
                    otherEnemy.onDeath();
                }
                try
                {
                    onDeath();
                }
                catch (Exception e)
                {
                    DebugManager.logDevice("Error Catched Exception");
                    e.printStackTrace();
                }
                paused = false;
            }
            handled = canHit(other);
        }
        return handled;
    }

    /**
     * Only an enemy without a path, and with no parent or a type-313 parent, is adopted. A polygon
     * collider names its owner in "belongsTo", and only owners of type 3326 or 498 take the enemy
     * as a child.
     */
    public void attachToSurface(Collider hit)
    {
        if ((parent == null || (parent != null && (parent.typeId == 313))) && path == null)
        {
            if (hit.isPoly)
            {
                String surfaceName = (hit).properties.get("belongsTo");
                GameObject surfacePolygon = MapManager.objectsByName.get(surfaceName);
                if (surfacePolygon != null)
                {
                    if (surfacePolygon.typeId == 3326 || surfacePolygon.typeId == 498)
                    {
                        surfacePolygon.addChild(this);
                    }
                }
            }
        }
    }

    /**
     * The ability always ends first. Damage is skipped if requiredAnim is already playing, except
     * for HIT and DEAD. A survivor plays requiredAnim once unless thrown. A killed enemy flies
     * away at speed 3 in the sender's horizontal direction (sender velocity.x -2 gives -3), except
     * in STATE_IDLE, where it dies in place.
     */
    @Override
    public void takeDamage(GameObject sender, int damage, int requiredAnim, int state)
    {
        endAbility();
        if (animator.currentAnimation != requiredAnim || state == STATE_DEAD || state == STATE_HIT)
        {
            health -= damage;
            if (health > 0)
            {
                if (!thrown)
                    animator.configure(requiredAnim, true, 1);
            }
            else
            {
                if (state != STATE_IDLE)
                {
                    int dir = sender.velocity.x > 0 ? 1 : -1;
                    velocity.x = dir * 3;
                    deathAnim = AnimationIds.flyAwayDeathAnim;
                }
                else
                    velocity.x = 0;
                onDeath();
            }

            // A mounted player that makes a DEAD hit is told of it with message 611.
            if (state == STATE_DEAD && sender.typeId == 100 && PlayerController.isMounted)
            {
                sender.onMessage(611, this);
            }
        }

        // Runs after any onDeath call, so a HIT replaces the death launch with 4 units in the
        // player's facing direction and 12 upward.
        if (state == STATE_HIT)
        {
            isBlocked = true;
            velocity.x = PlayerController.facingDirection * 4;
            velocity.y = -12;
            isSolid = false;
        }
    }

    /**
     * Fires once until stunTimer clears disabled: sound and stun through beginDisable, then the
     * smack effect.
     */
    public void playKillEffect(boolean spawnDeathEffect)
    {
        if (!disabled)
        {
            beginDisable();
            spawnDamageEffect(spawnDeathEffect);
            disabled = true;
        }
    }

    /**
     * Shows the enemy fully opaque, pauses it, starts the dust effect and clears thrown, so
     * landing code treats it as launched rather than held.
     */
    public void onLaunched()
    {
        animator.spineActor.setAlpha(1);
        paused = true;
        showStunEffect();
        thrown = false;
    }

    /**
     * Only a type-3326 parent drops the enemy when the floor under it is lost.
     */
    protected void onParentLost()
    {
        if (parent != null)
        {
            if (parent.typeId == 3326)
            {
                removeFromParent();
            }
        }
    }

    //Aligns with the slope
    public void followGroundSlope()
    {

        if (animator.currentAnimation == deathAnim || isActive)
        {
            return;
        }

        Collider hit = GamePlayView.world.findColliderAtMasked(position.x, position.y + behaviour.getHeight() * 0.5f * scaleFactor2, 0b100010000000);

        if (hit == null)
        {
            isSolid = false;
            onParentLost();
            return;
        }
        else if (hit.isDeath)
        {
            onDeath();
            velocity.y = 0;
            return;
        }

        if (hit.dontPatrol)
        {
            onLedge = true;
        }
        else
        {
            onLedge = false;
        }

        // Entries come in (y, angle) pairs. The pair whose y is nearest the enemy's centre wins:
        // [120, 0, 200, 30] at y 190 gives distances 70 and 10, so angle 30.
        float[] floorPoints = hit.slopeAnglesAtX(position.x);
        int wallIndex = 0;
        {
            float minDistance = Math.abs(position.y - floorPoints[0]);
            for (int i = 2; i < floorPoints.length; i += 2)
            {
                float distance = Math.abs(position.y - floorPoints[i]);
                if (distance < minDistance)
                {
                    minDistance = distance;
                    wallIndex = i;
                }
            }
        }

        // An angle of exactly 90 counts as flat. Rotation eases 40% of the way each frame instead
        // of snapping.
        float fAngle = floorPoints[wallIndex + 1] == 90 ? 0 : adjustAngle(floorPoints[wallIndex + 1]);
        rotation = GeometryUtils.interpolate(rotation, fAngle, 0.4f);
        position.y = (float) Math.ceil(floorPoints[wallIndex] - behaviour.getHeight() / 2 * scaleFactor2);
        gravity2O = 0.5f;
        isSolid = true;
        attachToSurface(hit);

    }

    /**
     * Probes one frame ahead at the leading edge. With no wall, a grounded, visible, unlocked,
     * patrolling enemy off a ledge stops where the ground ends; any other enemy moves freely.
     */
    public void checkWallAhead()
    {

        Collider wall = GamePlayView.world.findColliderAtMasked(position.x + facing * (behaviour.getWidth() * 0.5f) + (velocity.x * facing), position.y, 0b1100010000010);
        if (wall == null)
        {
            if (isSolid && isOnScreen && !isLocked && patrolEnabled && !onLedge)
            {
                canMoveForward = hasGroundAhead();
            }
            else
                canMoveForward = true;
        }
        else
        if (wall.ignoresEnemy)
        {
            canMoveForward = hasGroundAhead();
        }
        else
        if (wall.isDeath)
        {
            onDeath();
            velocity.y = 0;
            return;
        }
        else
        if ((isOnScreen || isLocked) && !wall.ignoresEnemy)
        {
            // Clamps the enemy against the nearest wall crossing, minus half its width and one
            // frame of travel. Facing 1, width 20, speed 2 and a wall at 111 give x = 99.
            float[] wallPoints = wall.intersectionsAtY(position.y);
            int wallIndex = 0;
            for (int i = 1; i < wallPoints.length; i++)
            {
                if (Math.abs((position.x + facing * behaviour.getWidth() / 2) + (velocity.x * facing) - wallPoints[wallIndex]) > Math.abs((position.x + facing * behaviour.getWidth() / 2) + (velocity.x * facing) - wallPoints[i]))
                {
                    wallIndex = i;
                }
            }
            position.x = wallPoints[wallIndex] + (-facing * behaviour.getWidth()) * 0.5f + (-facing * velocity.x);
            canMoveForward = false;
        }

    }

    /**
     * A type-302 or 300 parent with a behaviour shape decides by itself whether the point ahead
     * lies on it. Otherwise three probes are tried at the leading edge: at the feet, then a
     * quarter and three quarters of the height below them. With height 40 they sit at y+20, y+30
     * and y+50, so small steps down still count as ground.
     */
    public boolean hasGroundAhead()
    {
        Collider ground = GamePlayView.world.findColliderAtMasked(position.x + facing * (behaviour.getWidth() * 0.5f), position.y + behaviour.getHeight() / 2f, 0b100010000010);
        if (parent != null && (parent.typeId == 302 || parent.typeId == 300) && ((Actor) parent).behaviour != null)
        {
            return ((Actor) parent).behaviour.containsPoint(position.x + facing * (behaviour.getWidth() * 0.5f), position.y + behaviour.getHeight() / 2f) || parent.typeId == 496;
        }
        else if (ground == null)
        {
            Collider ground2 = GamePlayView.world.findColliderAtMasked(position.x + facing * (behaviour.getWidth() * 0.5f), position.y + behaviour.getHeight() * 0.75f, 0b100010000010);
            if (ground2 == null)
            {
                Collider ground3 = GamePlayView.world.findColliderAtMasked(position.x + facing * (behaviour.getWidth() * 0.5f), position.y + behaviour.getHeight() * 1.25f, 0b100010000010);
                return ground3 != null;
            }
            return true;
        }
        else
            return true;
    }

    /**
     * Used by updateMovement. The probe also reaches velocity.x ahead, and with no wall a
     * grounded, visible, unlocked enemy stops where the ground ends.
     */
    public void checkLedgeAhead()
    {

        Collider wall = GamePlayView.world.findColliderAtMasked(position.x + facing * (behaviour.getWidth() / 2 + velocity.x), position.y, 0b100010000010);
        if (wall == null)
        {
            if (isSolid && isOnScreen && !isLocked)
            {
                canMoveForward = hasGroundAhead();
            }
            else
                canMoveForward = true;
        }
        else
        if (wall.ignoresEnemy || !(isOnScreen || isLocked) || wall.ignoresEnemy)
        {
            return;
        }
        else
        {
            // Entries come in (x, angle) pairs, and the pair nearest the leading edge is chosen.
            // The angle is signed by facing: a result of zero or more, or -60 or less, is a wall,
            // and anything in between is a climbable slope. Facing 1 with angle -30 passes; angle
            // 45 blocks.
            float[] slopePoints = wall.slopeAnglesAtY(position.y);

            int wallIndex = 0;
            for (int i = 2; i < slopePoints.length; i += 2)
            {
                if (Math.abs((position.x + facing * behaviour.getWidth() / 2) + (facing * velocity.x) - slopePoints[wallIndex]) > Math.abs((position.x + facing * behaviour.getWidth() / 2) + (facing * velocity.x) - slopePoints[i]))
                {
                    wallIndex = i;
                }
            }
            float s = facing * slopePoints[wallIndex + 1];

            if (s >= 0 || s <= -60)
            {
                position.x = slopePoints[wallIndex] + (-facing * behaviour.getWidth()) / 2 + (-facing * velocity.x);
                canMoveForward = false;
            }
            else canMoveForward = true;
        }


    }

    /**
     * Bobs by up to 0.35 units, advancing 2 degrees per call, so one cycle lasts 180 calls.
     */
    protected void wobble()
    {
        float wobbleOffset = 0.35f;
        position.y += wobbleOffset * GeometryUtils.sinDegrees(wobbleAngle);
        wobbleAngle = (wobbleAngle + 2) % 360;
    }

    /**
     * The wall check must come before applyVelocity, which reverses facing from its result.
     * Gravity is applied before the slope snap, which then corrects y.
     */
    protected void updateGroundState()
    {
        checkWallAhead();
        if (isSolid)
            updateSpriteFacing();
        applyVelocity();
        applyGravity();
        followGroundSlope();
    }

    /**
     * A grounded enemy gets its shadow back. Any previous status effect is replaced with dust,
     * attached as a child and mirrored when facing left.
     */
    public void showStunEffect()
    {
        try
        {
            if (isSolid)
                animator.spineActor.skeleton.setAttachment("shadow", "shadow");
        }
        catch (Exception e)
        {

            DebugManager.logDevice("Shadow slot not found" + typeId);
        }
        boolean flip = facing == -1;
        clearStatusEffect();
        statusEffect = SpineEffect.create(SpineEffect.runDustId, new Vector3(position.x, position.y + behaviour.getHeight() / 2), -1, this, false, 0f, .8f, flip);
        addChild(statusEffect);
    }

    /**
     * Also clears isTriggered, whether or not an effect exists.
     */
    public void clearStatusEffect()
    {
        isTriggered = false;
        if (statusEffect != null)
        {
            removeChild(statusEffect);
            statusEffect.finish();
        }
    }

    /**
     * Moves without timeScale. Floor and wall checks run only while on screen. On landing, a
     * living enemy returns to patrol speed and its spawn animation.
     */
    public void updateWhileThrown()
    {
        position.x += velocity.x;
        applyGravity();
        if (isOnScreen)
        {
            checkWallAhead();
            snapToGround();
        }
        if (isSolid)
        {
            isBlocked = false;
            if (health > 0)
            {
                velocity.y = 0;
                velocity.x = baseSpeed;
                animator.configure(state2, true, loop);
            }
        }
    }

    /**
     * Y grows downward, so this removes enemies more than 1.5 screen heights past the camera
     * offset.
     */
    protected void checkFellOff()
    {
        if (position.y > GamePlayView.world.cameraOffset.y + GameManager.screenHeight * 1.5f)
        {
            markedForRemoval = true;
        }
    }

    /**
     * Only for dead enemies: spins 3 degrees per call and checks for falling out of view.
     */
    public void applyHurtRecoil()
    {
        if (health <= 0)
        {
            rotation -= 3;
            gravity2O = 0.5f;
            checkFellOff();
        }
    }

    public void clearFlags()
    {
        hitFromAbove = false;
        hitFromSide = false;
    }

    /**
     * When blocked, the enemy turns and moves the same frame in the new direction, so it does not
     * stay pressed into the wall.
     */
    public void applyVelocity()
    {
        if (canMoveForward)
            position.x += (facing * velocity.x * timeScale);
        else
        {
            facing = -facing;
            position.x += (facing * velocity.x * timeScale);
        }
    }


    /**
     * Needs a path. The path supplies the velocity from speed depth and hitCount, and the step is
     * scaled by timeScale and depth. The sprite then follows the travel direction either by
     * tilting or by flipping.
     */
    public void applyPhysics()
    {
        velocity = path.update(position, velocity, depth, hitCount);
        position.x += velocity.x * timeScale * depth;
        position.y += velocity.y * timeScale * depth;
        if (path.orientToPath)
            updateRotation();
        else
            updateSpriteFlip();

        if (facePlayer)
            faceTowardsPlayer();

    }

    /**
     * A player standing still counts as a hit from above and a moving one as a side hit. The enemy
     * then copies the player's x, horizontal speed and facing.
     */
    public void attachToPlayer()
    {

        PlayerController player = GamePlayView.player;
        clearFlags();

        if (player.velocity.x == 0)
        {
            hitFromAbove = true;
        }
        else
        {
            hitFromSide = true;
        }

        bone.setAppliedValid(player.animator.spineActor.skeleton.getFlipX());
        velocity.x = player.velocity.x;
        position.x = player.position.x;
        facing = PlayerController.facingDirection;
        landedHit = true;
    }

    public void grabPlayer()
    {
        if (GamePlayView.player.isOnScreen && !PlayerController.isHurt)
        {
            GamePlayView.player.hurtByEnemy(this);
        }
    }

    /**
     * atan of |vy/vx| gives 0–90; downward travel mirrors it to 360 minus that. So vx 3, vy 3
     * gives 315. The same half-turn shift as adjustAngle follows, then easing 10% per frame.
     */
    protected void updateRotation()
    {
        targetAngle = (float) Math.toDegrees(Math.atan(Math.abs(velocity.y / velocity.x)));
        if (velocity.y > 0)
        {
            targetAngle = 360 - targetAngle;
        }
        if (Math.abs(rotation - targetAngle) > 180)
        {
            targetAngle -= 360;
        }

        rotation = GeometryUtils.interpolate(rotation, targetAngle, 0.1f);

    }

    void updateSpriteFlip()
    {
        animator.spineActor.skeleton.setFlipX(velocity.x > 0);
    }

    void updateSpriteFacing()
    {
        animator.spineActor.skeleton.setFlipX(facing > 0);
    }





    /**
     * Shares one static flag and one looping sound id across all enemies.
     */
    public void startAbility()
    {
        abilityActive = true;
        SoundManager.playSound(AnimationIds.abilityLoopSound.intValue());
        showAbilityEffect();
    }

    public void endAbility()
    {
        abilityActive = false;
        SoundManager.stopSound(AnimationIds.abilityLoopSound.intValue());
        clearAbilityEffect();
    }

    /**
     * Uses the same statusEffect field as showStunEffect, so each replaces the other's effect.
     */
    public void showAbilityEffect()
    {
        boolean flip = facing == -1;
        clearAbilityEffect();
        statusEffect = SpineEffect.create(SpineEffect.runDustId, new Vector3(position.x, position.y + behaviour.getHeight() / 2), -1, this, false, 0f, .8f, flip);
        addChild(statusEffect);
    }

    public void clearAbilityEffect()
    {
        if (statusEffect != null)
        {
            removeChild(statusEffect);
            statusEffect.finish();
        }
    }


    protected void activate4()
    {
        isOnScreen = true;
        hidden = true;
        paused = true;
    }

    /**
     * Spawns a counted candy pickup at the enemy, registered in both the object and animated
     * lists, and marks the enemy for removal.
     */
    protected void convertToDrop()
    {
        CandyPickup2 drop = new CandyPickup2(position.x, position.y, PlatformUtils.randomInt(6));
        drop.countedPickup = true;
        SpineEffect.create(SpineEffect.enemyToFruitId, new Vector3(position.x, position.y), 1, this, false, 0f, 2f);
        SoundManager.playSound(AnimationIds.convertSound.intValue());
        GamePlayView.world.objects.add(drop);

        GamePlayView.world.animatedObjects.add(drop);

        drop.layer = drop;
        drop.name = "convertedFrom_" + name;
        markedForRemoval = true;
    }

    /**
     * Clears isTriggered, which registerInList sets, and drops the enemy from the persistent list
     * if present.
     */
    protected void unregisterFromList()
    {
        isTriggered = false;
        if (MapManager.persistentObjects != null && MapManager.persistentObjects.contains(this))
            MapManager.persistentObjects.remove(this);
    }

    /**
     * Undoes enterThrownState: back on the enemy layer, full health, not thrown, and effects and
     * ability cleared.
     */
    public void resetAfterHit()
    {
        behaviour.setLayer("enemyLayer");
        animator.spineActor.setAlpha(1);
        paused = true;
        turnCount = 0;
        health = maxHp;
        thrown = false;
        colIndex = 0;
        rowIndex = 0;
        clearStatusEffect();
        endAbility();
    }

    /**
     * IDLE uses specialDamage. ACTIVE uses meleeDamage from type 329, hurtDamage from type 495,
     * and the source's zIndex from anything else. Every other state uses the source's zIndex.
     */
    public float getDamageFor(int state, GameObject source)
    {
        return state == STATE_IDLE ? specialDamage : state == STATE_ACTIVE ? source.typeId == 329 ? meleeDamage : source.typeId == 495 ? hurtDamage : (float) source.zIndex : source.zIndex;
    }

    @Override
    public void onDeath()
    {
        // Types 259 and 261 end the ability even when the death itself is refused below.
        if (typeId == 259 || typeId == 261)
            endAbility();
        DebugManager.logDevice("setDie");

        // A repeated death is refused because deathAnim is already playing; idleAnim and
        // invulnerability also block it.
        if (isInvulnerable || (animator.currentAnimation == deathAnim) || animator.currentAnimation == idleAnim)
        {
            return;
        }
        try
        {
            if (isSolid)
                animator.spineActor.skeleton.setAttachment("shadow", null);
        }
        catch (Exception e)
        {

            DebugManager.logDevice("Shadow slot not found" + typeId);
        }
        health = -1;
        isOnScreen = false;
        isFacingLeft = false;
        isLocked = false;
        paused = false;
        SoundManager.playSound(AnimationIds.enemyDieSound.intValue());
        removeFromParent();
        if (!isBlocked)
        {
            velocity.y = -9;
        }
        isSolid = false;


        // A fly-away death loops and keeps its horizontal knockback with a softer rise. Any other
        // death plays once and pops straight up at 9.
        if (deathAnim == AnimationIds.flyAwayDeathAnim)
        {
            animator.configure(deathAnim, true, -1);
            velocity.y = -5;
        }
        else
        {
            animator.configure(deathAnim, true, 1);
            velocity.y = -9;
            velocity.x = 0;
        }

    }
    


    /**
     * Launches the enemy: it is locked, dust plays, and it heads toward knockbackSpeed. angle is
     * also taken as facing and multiplies velocity.x, except that type 252 always triples it.
     */
    @Override
    public void setVelocity(float acc, float spd2, float angle)
    {
        super.setVelocity(acc, spd2, angle);
        isTriggered = false;
        knockbackSpeed = PlayerController.startLives * 1.05f;
        velocity.y = -1;

        if (typeId != 252)
        {
            velocity.x = velocity.x * angle;
        }
        else
        {
            velocity.x = velocity.x * 3;

        }



        isLocked = true;
        isFacingLeft = false;
        isActive = false;
        facing = (int) angle;

        bounceTimer.start();
        try
        {
            animator.spineActor.skeleton.setAttachment("shadow", "shadow");
        }
        catch (Exception e)
        {
            DebugManager.logDevice("Shadow slot not found" + typeId);
        }
        animator.spineActor.setAlpha(1);
        onLaunched();
        colIndex = 0;
        rowIndex = 0;
    }

    /**
     * Puts the enemy in a held state on the throwable layer, at full health, motionless and
     * looping the given animation. It joins the persistent list until hitTimer expires.
     */
    protected void enterThrownState(int idleAnim)
    {
        behaviour.setLayer("throwableObject");
        endAbility();
        clearStatusEffect();
        health = maxHp;
        isLocked = false;
        rowIndex = -50;
        animator.configure(idleAnim, true, -1);
        velocity.y = 0;
        velocity.x = 0;
        paused = false;
        hitTimer.start();
        registerInList();
        thrown = true;
        isFacingLeft = true;
        endAbility();
    }



    /**
     * hp is read as a float and truncated, so "3.7" gives 3. The sign of movementSpeed sets facing
     * and its size sets speed: "-2" gives facing -1, speed 2. Scale1 is read later, so its sign
     * wins over movementSpeed's. damage and startPoint must be integer text.
     */
    void applyProperties(MapWrapper<String, String> properties)
    {
        this.properties = properties;
        if (properties.containsKey("hp"))
        {
            health = (int) Float.parseFloat(properties.get("hp"));
            maxHp = health;
        }

        if (properties.containsKey("damage"))
        {
            this.zIndex = Integer.parseInt(properties.get("damage"));
        }

        if (properties.containsKey("movementSpeed"))
        {
            depth = Float.parseFloat(properties.get("movementSpeed"));
            facing = depth >= 0 ? 1 : -1;
            depth = Math.abs(depth);
            baseSpeed = depth;
            velocity.x = depth;
        }

        if (properties.containsKey("scale"))
        {
            DebugManager.logDevice("name" + name);
            scaleFactor = Float.parseFloat(properties.get("scale"));
            if (behaviour.box != null)
                behaviour.box.setScale(scaleFactor);
        }

        if (properties.containsKey("scaleCollider"))
        {
            float colliderScale = Float.parseFloat(properties.get("scaleCollider"));
            behaviour.box.setScale(colliderScale);
        }

        if (properties.containsKey("startPoint"))
        {
            startPoint = Integer.parseInt(properties.get("startPoint"));
        }

        if (properties.containsKey("dontPatrol"))
        {
            patrolEnabled = false;
        }

        if (properties.containsKey("Scale1"))
        {
            boolean flip = Float.parseFloat(properties.get("Scale1")) >= 0;
            if (flip)
                facing = 1;
            else
                facing = -1;
        }

        if (properties.containsKey("collisionReduction"))
        {
            this.scaleFactor2 = Float.parseFloat(properties.get("collisionReduction"));
        }

        if (properties.containsKey("gravity"))
        {
            this.gravity2 = Float.parseFloat(properties.get("gravity"));
            this.gravity2O = gravity2;
        }


        if (properties.containsKey("facePlayer"))
        {
            this.facePlayer = true;
        }
    }


    /**
     * A value of -999 leaves a coordinate unchanged. posY is stored negated.
     */
    @Override
    public void onSwitchEvent(InteractableSwitch s, String key, float value)
    {
        if (key.equalsIgnoreCase("freeze"))
            spriteIndex = (int) value;
        if (key.equalsIgnoreCase("speed"))
            depth = value;
        if (key.equalsIgnoreCase("posX") && value != -999.0f)
        {
            position.x = value;
        }
        if (key.equalsIgnoreCase("posY") && value != -999.0f)
        {
            position.y = -value;
        }
    }

    /**
     * Compares squared values to avoid a square root: 300 becomes 90000.
     */
    boolean isInRange(float range)
    {
        range *= range;
        return GeometryUtils.squaredDistanceBetween(GamePlayView.player.position, position) <= range;
    }

    /**
     * Queued or locked enemies always count as inside. Others need their bounds to overlap the
     * camera rectangle, where top has the smaller y.
     */
    @Override
    public boolean containsPoint(Bounds cameraBound)
    {
        if (queued || (leftBound < (cameraBound.getLeft() + cameraBound.getScaledWidth()) && rightBound > cameraBound.getLeft() && topBound < cameraBound.getBottom() && bottomBound > cameraBound.getTop()) || isLocked)
        {
            return true;
        }
        return false;
    }

    public abstract boolean canHit(Actor other);

    /**
     * Creates the list on first use and never adds the same enemy twice.
     */
    protected void registerInList()
    {
        isTriggered = true;
        if (MapManager.persistentObjects == null)
            MapManager.persistentObjects = new ItemList<>();
        if (!MapManager.persistentObjects.contains(this))
            MapManager.persistentObjects.add(this);
    }


    /**
     * A ceiling hit reverses vertical speed and places the centre 0.55 of a height below the
     * nearest crossing, just clear of it.
     */
    public void bounceOffCeiling()
    {
        float y = position.y - behaviour.getHeight() / 2 - velocity.y;
        Collider hit = GamePlayView.world.findColliderAtMasked(position.x, y, 0b100010000000);
        if (hit != null)
        {
            velocity.y = -velocity.y;
            float[] c = hit.intersectionPoints(position.x, y);
            position.y = GeometryUtils.nearestValue(c, y) + behaviour.getHeight() * 0.55f;

        }


    }

    /**
     * The hit sound plays only for a living enemy; the stun starts either way.
     */
    public void beginDisable()
    {
        if (disabled)
            return;
        if (health > 0)
        {
            SoundManager.playSound(AnimationIds.enemyHitSound.intValue());
        }
        stunTimer.start();
        disabled = true;
    }

    public void playIdleAnim()
    {
        animator.configure(idleAnim, true, -1);
    }

    public void setDamageValues(float hurt, float melee, float special)
    {
        this.hurtDamage = hurt;
        this.specialDamage = special;
        this.meleeDamage = melee;
    }

    /**
     * Clears the hit flags before playing the animation.
     */
    public void playOneShotAnim(int state2)
    {
        landedHit = false;
        clearFlags();
        animator.configure(state2, false, -1);
    }


    public abstract void drawSprite(PolygonSpriteBatch spriteBatch, Vector3 offset);

    /**
     * Turns toward the player on enable when a skeleton exists and the enemy is not invulnerable.
     */
    @Override
    protected void onEnable()
    {
        if (animator.spineActor != null && !isInvulnerable)
        {
            faceTowardsPlayer();
        }
    }

    /**
     * Leaves child objects as they are.
     */
    @Override
    public void resetChildren()
    {

    }

    /**
     * Detaches the enemy, looks its parent up by resolvedParentName, resets that parent and
     * rejoins it. The enemy then resets itself and its path, and updates animator and behaviour
     * once so the pose matches before the next frame.
     */
    @Override
    public void resetObject()
    {
        super.resetObject();
        removeFromParent();
        parent = MapManager.objectsByName.get(resolvedParentName);
        if (parent != null)
        {
            DebugManager.logDevice("Resetting relation beween parent " + resolvedParentName + " child " + name);
            parent.resetObject();
            parent.addChild(this);
        }
        else
        {
            DebugManager.logDevice("Parent not Found");
        }
        resetState();
        if (path != null)
        {
            path.restore();
        }
        endAbility();
        animator.update();
        if (behaviour != null)
            behaviour.update();
    }

    /**
     * An unlocked enemy is shown, made inactive and airborne, and registered, and hitTimer starts
     * its restore countdown; type 252 is kept invisible. The shadow attaches now if grounded,
     * otherwise after landing.
     */
    @Override
    public void deactivate()
    {
        try
        {
            if (isSolid)
                animator.spineActor.skeleton.setAttachment("shadow", "shadow");
            else
                shadowPending = true;
        }
        catch (Exception e)
        {

            DebugManager.logDevice("Shadow slot not found" + typeId);
        }
        if (!isLocked)
        {
            animator.spineActor.setAlpha(1);
            hitTimer.start();
            registerInList();
            rowIndex = -50;
            if (typeId == 252) animator.spineActor.setAlpha(0);
            isActive = false;
            isOnScreen = true;
            isSolid = false;
        }
        else
            animator.spineActor.setAlpha(1);
    }

    /**
     * Reverses deactivate: shadow removed, hitTimer stopped and unregistered, deathTimer started,
     * parent detached, airborne and unpaused.
     */
    @Override
    public void activate()
    {
        super.activate();
        try
        {
            animator.spineActor.skeleton.setAttachment("shadow", null);
        }
        catch (Exception e)
        {

            DebugManager.logDevice("Shadow slot not found" + typeId);
        }

        rowIndex = 0;
        colIndex = 0;
        hitTimer.stop();
        unregisterFromList();
        deathTimer.start();
        isSolid = false;
        removeFromParent();
        paused = false;

    }
}
