/*
 * Runs a box in the game world from rest through flight, landing, opening into an item and
 * removal. A contact in canInteract (a kick) or a call to setVelocity (a throw) sets velocity and
 * moveDirection. Each frame, update then applies gravity, snaps the box to the ground, stops it at
 * walls through updateCandyBurst and tilts it while airborne. On the first grounded frame after it
 * starts moving, chooseNextState locks the box, turns a type 11 box into a random item type,
 * starts the cooldown and plays the matching open animation. Animation callbacks in onSignalValue
 * and onSignal unlock the box and either spawn its item or make it ready for applyPickup. From 10
 * elapsed seconds the box blinks, and the cooldown tick marks it for removal.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Collider;
import com.taltavik.collision.DrawOrderManager;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.state.PlayerController;
import com.taltavik.newgameproject.state.State;

/**
 * A box that can be kicked or thrown, then lands, opens into its item, and removes itself after a
 * cooldown. It reuses the CandyPickup fields: velocity holds per-frame velocity, and
 * isFacingLeft stays true until the box is set moving.
 */
public class PlayerDino extends CandyPickup {

    /**
     * True from startBlink until blinkDuration ticks; while it is true, update calls updateBlink
     * every frame.
     */
    private boolean isBlinking;
    /**
     * Overall blink length, built with 2f in initBlink, so a blink that starts at an elapsed 10
     * runs until about when the 12f cooldown ticks.
     */
    private FrameTimer blinkDuration;
    /**
     * Toggle period of 0.15f; over a 2f blink this gives about thirteen flips of blinkVisible.
     */
    private FrameTimer blinkTimer;
    /**
     * Blink phase flipped by updateBlink; it is set back to false when a blink ends and in
     * resetObject.
     */
    private boolean blinkVisible;
    /**
     * Started only in chooseNextState when the box opens and stopped in resetObject; its elapsed
     * seconds start the blink and its tick removes the box.
     */
    private FrameTimer cooldownTimer = new FrameTimer(12f);
    /**
     * Set when the box opens so that update's landing branch cannot call chooseNextState a second
     * time; only resetObject clears it.
     */
    private boolean wasHit;
    /**
     * When true, resetObject turns the box back into type 11, the type that chooseNextState
     * replaces with a random item.
     */
    private boolean resetToStart;
    /**
     * Horizontal sign: plus or minus 1 from a kick in canInteract, or xMove truncated in
     * setVelocity; it picks the probe side in updateCandyBurst and the tilt direction in
     * finishPickup.
     */
    private int moveDirection;

    /**
     * Creates the box at rest, with zero velocity and isFacingLeft true; canInteract requires this
     * state to kick the box, and chooseNextState refuses to open it.
     */
    public PlayerDino(float x, float y, int type, int state) {
        super(x, y, type, state);
        typeId = 324;
        velocity = new Vector3(0f, 0f);
        isFacingLeft = true;
        behaviour.box.setScale(1f);
        initBlink();
        speedScale = 1.25f;
    }

    /**
     * Map-loaded variant with the same resting setup; velocity is replaced after super, so no
     * earlier velocity carries over.
     */
    public PlayerDino(float x, float y, int gid, int state, MapWrapper<String, String> map) {
        super(x, y, gid, state, map);
        typeId = 324;
        isFacingLeft = true;
        velocity = new Vector3(0f, 0f);
        behaviour.box.setScale(1f);
        initBlink();
        speedScale = 1.25f;
    }

    /**
     * Applies the effect of touching an opened box. Type 15 schedules command 5 with a green
     * burst, 16 attaches a hint icon to the player, and 18 and 19 may switch the music and then
     * either grant a dino through a command or refill health. Any other type leaves pickedUp
     * false, so later contacts call this again with no effect.
     */
    private void applyPickup() {
        switch (type) {
            case 15:
                GamePlayView.scheduleCommand(5);
                pickedUp = true;
                SoundManager.playSound(AnimationIds.PICKUP_BONUS_SOUND.intValue());
                // Kept in the inherited tint3 field and passed to the effect as its colour.
                tint3 = new Color(32f / 255, 138f / 255, 0f / 255, 1f);
                SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f, tint3);
                break;
            case 16:
                pickedUp = true;
                SoundManager.playSound(AnimationIds.PICKUP_BONUS_SOUND.intValue());
                SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f, 1, 0, 0, 1);
                // The icon starts at the player's position, is registered with the world and made
                // a child of the player, and only then is shown.
                PlayerHintIcon hintIcon = new PlayerHintIcon(GamePlayView.player.position.x, GamePlayView.player.position.y);
                GamePlayView.world.objects.add(hintIcon);
                GamePlayView.player.addChild((GameObject) hintIcon);
                hintIcon.startDisplay();
                break;
            case 18:
                if (PlayerController.isChingzilla) {
                    MusicManager.pauseCurrent();
                    // The track depends on whether a restart is requested, and music changes only
                    // in Chingzilla mode, whose own track it replaces.
                    if (!GamePlayView.restartRequested) {
                        MusicManager.playTrack(6);
                    } else {
                        MusicManager.playTrack(11);
                    }
                    MusicManager.playCurrent();
                }

                // an already owned dino restores health instead
                if (PlayerController.isMounted) {
                    GamePlayView.player.health = GamePlayView.player.getDefaultHealth();
                    SoundManager.playSound(AnimationIds.HEALTH_RESTORE_SOUND.intValue());
                } else {
                    GamePlayView.scheduleCommand(1);
                }
                DebugManager.logDevice("Picked Up G-Dino");
                pickedUp = true;
                break;
            case 19:
                if (PlayerController.isChingzilla) {
                    MusicManager.pauseCurrent();
                    if (!GamePlayView.restartRequested) {
                        MusicManager.playTrack(6);
                    } else {
                        MusicManager.playTrack(11);
                    }
                    MusicManager.playCurrent();
                }

                // Same as the G-Dino case above, but checks isMountedAlt and schedules command 2.
                if (PlayerController.isMountedAlt) {
                    GamePlayView.player.health = GamePlayView.player.getDefaultHealth();
                    SoundManager.playSound(AnimationIds.HEALTH_RESTORE_SOUND.intValue());
                } else {
                    GamePlayView.scheduleCommand(2);
                }
                DebugManager.logDevice("Picked Up P-Dino");
                pickedUp = true;
                break;
        }
    }

    /**
     * The guards make this a no-op for a locked box, a box still at rest (isFacingLeft true) or a
     * box in the air. Otherwise it clears the tilt, sets wasHit, starts the cooldown and locks the
     * box until an animation event or onSignal unlocks it.
     */
    private void chooseNextState() {
        if (locked || isFacingLeft || !isSolid) {
            return;
        }
        rotation = 0f;
        wasHit = true;
        isFacingLeft = false;
        cooldownTimer.start();
        locked = true;

        SoundManager.playSound(AnimationIds.BOX_OPEN_SOUND.intValue());
        // a random box turns into one of the item types
        if (type == 11) {
            int state;
            // Rolls 5 and 8 both give type 8, so type 8 is the only one with two of the twelve
            // listed outcomes.
            switch (PlatformUtils.randomInt(12)) {
                case 0:
                    state = 0;
                    break;
                case 1:
                    state = 16;
                    break;
                case 2:
                    state = 12;
                    break;
                case 3:
                    state = 18;
                    break;
                case 4:
                    state = 6;
                    break;
                case 5:
                    state = 8;
                    break;
                case 6:
                    state = 7;
                    break;
                case 7:
                    state = 19;
                    break;
                case 8:
                    state = 8;
                    break;
                case 9:
                    state = 22;
                    break;
                case 10:
                    state = 23;
                    break;
                case 11:
                    state = 24;
                    break;
                default:
                    state = 8;
                    break;

            }


            // The rolled type replaces 11 for good, so onSignal, onSignalValue and applyPickup all
            // see the item type; only resetObject with resetToStart brings back 11.
            type = state;
        }
        // Runs for placed and rolled types alike; a type that applyType does not list keeps its
        // current animation.
        applyType(type);
    }

    /**
     * The guard matters because update calls this every frame once the elapsed time reaches 10;
     * without it the timers would restart each frame.
     */
    private void startBlink() {
        if (isBlinking) {
            return;
        }
        isBlinking = true;
        blinkDuration.start();
        blinkTimer.start();
    }

    /**
     * Builds fresh timers; they stay idle until startBlink starts them.
     */
    private void initBlink() {
        isBlinking = false;
        blinkDuration = new FrameTimer(2f);
        blinkTimer = new FrameTimer(0.15f);
    }

    private void updateBlink() {
        if (blinkTimer.tick()) {
            blinkVisible = !blinkVisible;
            DebugManager.logDevice("updateBlinkTimer: " + blinkVisible);
        }
        // When the whole blink ends, both timers stop and blinkVisible goes back to false, so a
        // later startBlink begins from a known phase.
        if (blinkDuration.tick()) {
            DebugManager.logDevice("blinkDuration.update()");
            isBlinking = false;
            blinkTimer.stop();
            blinkDuration.stop();
            blinkVisible = false;
        }
    }

    /**
     * Types 18, 19 and 16 get their own open animations; the listed item types share BOX_OPEN.
     * Only BOX_OPEN makes onSignalValue spawn an item, so types 16, 18 and 19 are handed out
     * through applyPickup instead.
     */
    private void applyType(int state) {
        switch (state) {
            case 18:
                animator.configure(AnimationIds.G_DINO_BOX_OPEN, false, 1);
                break;
            case 19:
                animator.configure(AnimationIds.P_DINO_BOX_OPEN, false, 1);
                break;
            case 16:
                animator.configure(AnimationIds.HINT_BOX_OPEN, false, 1);
                break;
            case 0:
            case 6:
            case 7:
            case 8:
            case 12:
            case 13:
            case 15:
            case 22:
            case 23:
            case 24:
                animator.configure(AnimationIds.BOX_OPEN, false, 1);
                break;
        }
    }

    /**
     * Tilts the moving box 3 degrees per call toward its travel direction. With moveDirection -1
     * and a start of 0, rotation reaches 90 after 30 calls; one more call makes it 93, and then
     * the guard stops it. Any other moveDirection, 0 included, tilts the other way down to -93.
     */
    void finishPickup() {
        if (moveDirection == -1) {
            if (rotation <= 90) {
                rotation += 3;
            }
        } else if (rotation >= -90) {
            rotation -= 3;
        }
    }

    /**
     * When airborne, adds 0.5 to the vertical speed, caps it at 8 and moves the box. After a
     * kick's -10, the box rises for 20 frames and reaches the cap 16 frames after the top. Because
     * update clears isSolid at the end of each frame, this also runs while the box rests, and
     * snapToGround pulls it back.
     */
    @Override
    public void applyGravity() {
        if (isSolid) {
            return;
        } else {
            velocity.y += 0.5f;
            if (velocity.y > 8f) {
                velocity.y = 8f;
            }

            position.y = position.y + velocity.y;
        }
    }

    @Override
    public void snapToGround() {
        // Probes where the bottom edge will be after this frame's vertical speed; a collider that
        // is not a death collider counts as ground.
        Collider proposedPosY = GamePlayView.world.findColliderAt(position.x, position.y + behaviour.getHeight() / 2 + velocity.y);
        if (proposedPosY != null && !proposedPosY.isDeath) {
            float[] solidValuesPosBelow = proposedPosY.intersectionPoints(position.x,
                    position.y + behaviour.getHeight() / 2);
            int indexBelow = GeometryUtils.nearestIndex(solidValuesPosBelow, position.y + behaviour.getHeight() / 2);
            // Puts the bottom edge on the intersection nearest its current height, rounded up with
            // ceil.
            position.y = (float) Math.ceil(solidValuesPosBelow[indexBelow] - behaviour.getHeight() / 2);
            isSolid = true;
            // A box that has been set moving and is on ground outside MapManager.removeRect is
            // marked for removal at once.
            if (!isFacingLeft) {
                if (!collidesWith(MapManager.removeRect)) {
                    markedForRemoval = true;
                }
            }
        } else {
            isSolid = false;
        }
    }

    /**
     * Probes the point half the box width ahead in moveDirection, plus this frame's velocity.x.
     * With moveDirection 1, width 40 and velocity.x 3, the probe is at x + 23. On a hit, the
     * leading edge is put on the nearest intersection, velocity.x is set to zero, and the false
     * result tells update not to add velocity this frame.
     */
    public boolean updateCandyBurst() {

        boolean updateX = true;
        float burstVelX = moveDirection * (behaviour.getWidth() / 2) + velocity.x;
        float po = position.x + burstVelX;
        Collider proposedPosX = GamePlayView.world.findColliderAt(po, position.y);
        if (proposedPosX != null && !proposedPosX.isDeath) {
            float[] solidValuesPosLeft = proposedPosX.intersectionsAtY(position.y);
            float indexBurstX = GeometryUtils.nearestValue(solidValuesPosLeft, po);
            position.x = indexBurstX - moveDirection * (behaviour.getWidth() / 2);
            updateX = false;
            velocity.x = 0;
        }

        return updateX;
    }

    @Override
    public void update() {


        // Order matters here: gravity and the ground snap set isSolid before the landing check
        // reads it.
        applyGravity();
        snapToGround();
        animator.spineActor.skeleton.getRootBone().setScale(speedScale);
        super.update();
        // With no active player state and the player not mounted, an activated box becomes a
        // moving one, so it can open once it lands.
        if (isActive && State.activePlayer == null && !PlayerController.isOnMount()) {
            isFacingLeft = false;
        }

        // A box at rest comes back here on every grounded frame without opening. The return skips
        // the cooldown, the blink and the final isSolid reset, so on the next frame applyGravity
        // sees the box as grounded.
        if (!isActive && !wasHit) {
            if (isSolid) {
                chooseNextState();
                return;
            }
            if (!isFacingLeft) {
                finishPickup();
            }
        }

        if (!isSolid) {

            if (updateCandyBurst()) {
                position.x = position.x + velocity.x;
            }
        }
        // Fires at the end of the cooldown that chooseNextState started.
        if (cooldownTimer.tick()) {
            markedForRemoval = true;
        }
        // From 10 elapsed seconds this runs every frame; the guard in startBlink keeps a single
        // blink going.
        if (cooldownTimer.getElapsedSeconds() >= 10) {
            startBlink();
        }
        if (isBlinking) {
            updateBlink();
        }
        // Cleared so that each frame must find the ground again through snapToGround.
        isSolid = false;
    }

    /**
     * Unlocks the box and ends its open sequence by type. Types 12, 13 and 15 are removed, since
     * onSignalValue spawns their items. Types 16, 18 and 19 switch to idle animations, which
     * canInteract treats as opened and ready for pickup.
     */
    @Override
    public void onSignal(int messageID) {
        locked = false;


        switch (type) {
            case 12:
            case 15:
                pickedUp = true;
                markedForRemoval = true;
                break;
            case 13:
                pickedUp = true;
                markedForRemoval = true;
                break;
            case 16:
                animator.configure(AnimationIds.HINT_BOX_IDLE, false, -1);
                break;
            case 18:
                animator.configure(AnimationIds.G_DINO_IDLE, false, -1);
                break;
            case 19:
                animator.configure(AnimationIds.P_DINO_IDLE, false, -1);
                break;
        }
    }

    @Override
    public void onSignalValue(int i, float value, String name) {
        // Event 1 unlocks the box, which lets canInteract call applyPickup.
        if (locked && i == 1) {
            locked = false;
        }
        // event 2 of the open animation spawns the contained item
        if (animator.currentAnimation == AnimationIds.BOX_OPEN) {
            if (i == 2) {
                if (type == 12) {
                    // Spawned items appear half the animation height above the box and go into
                    // both world lists.
                    Companion companion = new Companion(position.x, position.y - animator.getHeight() / 2, 2);
                    GamePlayView.world.objects.add(companion);
                    GamePlayView.world.animatedObjects.add(companion);
                } else if (type == 15) {
                    PlayerFollower follower = new PlayerFollower(position.x, position.y - animator.getHeight() / 2);
                    GamePlayView.world.objects.add(follower);
                    GamePlayView.world.animatedObjects.add(follower);
                } else if (type == 13) {
                    // The egg starts at the box centre and gets the player's facing direction
                    // negated and the box's x; it also takes this box's draw priority.
                    AdRewardEgg egg = new AdRewardEgg(position.x, position.y, -PlayerController.facingDirection, position.x);
                    GamePlayView.world.objects.add(egg);
                    GamePlayView.world.animatedObjects.add(egg);
                    egg.layer = egg;
                    egg.drawPriority = drawPriority;
                } else if (type == 0) {
                    CandyPickup pickup = new CandyPickup(position.x, position.y - animator.getHeight() / 2, 0, 10);
                    GamePlayView.world.objects.add(pickup);
                    GamePlayView.world.animatedObjects.add(pickup);
                } else if (type == 8) {
                    CandyPickup pickup = new CandyPickup(position.x, position.y - animator.getHeight() / 2, 8, 1);
                    GamePlayView.world.objects.add(pickup);
                    GamePlayView.world.animatedObjects.add(pickup);
                } else if (type == 6) {
                    CandyPickup pickup = new CandyPickup(position.x, position.y - animator.getHeight() / 2, 6, 1);
                    GamePlayView.world.objects.add(pickup);
                    GamePlayView.world.animatedObjects.add(pickup);
                } else if (type == 7) {
                    CandyPickup pickup = new CandyPickup(position.x, position.y - animator.getHeight() / 2, 7, 1);
                    GamePlayView.world.objects.add(pickup);
                    GamePlayView.world.animatedObjects.add(pickup);
                } else if (type == 24) {
                    CandyPickup pickup = new CandyPickup(position.x, position.y - animator.getHeight() / 2, 24, 1);
                    GamePlayView.world.objects.add(pickup);
                    GamePlayView.world.animatedObjects.add(pickup);
                    pickup.scoreDisabled = true;
                } else if (type == 23) {
                    CandyPickup pickup = new CandyPickup(position.x, position.y - animator.getHeight() / 2, 23, 1);
                    GamePlayView.world.objects.add(pickup);
                    GamePlayView.world.animatedObjects.add(pickup);
                    pickup.scoreDisabled = true;
                } else if (type == 22) {
                    CandyPickup pickup = new CandyPickup(position.x, position.y - animator.getHeight() / 2, 22, 1);
                    GamePlayView.world.objects.add(pickup);
                    GamePlayView.world.animatedObjects.add(pickup);
                    pickup.scoreDisabled = true;
                }
            }
        }
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, Vector3 vector3) {
        super.render(polygonSpriteBatch, vector3);
    }

    @Override
    public boolean canInteract(Actor actor) {
        // Acts only while auto-move is off and always returns false.
        if (!PlayerController.autoMoveActive) {
            // Actors 100 and 329 kick a closed or idle box that is still at rest: velocity.x
            // becomes 3 or -3 from the player's facing, velocity.y becomes -10, and the box is
            // marked as moving.
            if ((actor.typeId == 100) || (actor.typeId == 329)) {
                if ((animator.currentAnimation == AnimationIds.BOX_CLOSED || animator.currentAnimation == AnimationIds.BOX_IDLE) && isFacingLeft) {
                    velocity.x = PlayerController.facingDirection == 1 ? 3f : -3f;
                    moveDirection = velocity.x > 0 ? 1 : -1;
                    velocity.y = -10;
                    isFacingLeft = false;
                }
            }

            // Only actor 100 can collect an opened box, and only once and while it is unlocked.
            if (animator.currentAnimation != AnimationIds.BOX_CLOSED && animator.currentAnimation != AnimationIds.BOX_IDLE && actor.typeId == 100) {
                if (!pickedUp && !locked) {
                    applyPickup();
                }
            }

            // While the opened box is locked, a hidden actor that is on screen gets message 602
            // with this box.
            if (animator.currentAnimation != AnimationIds.BOX_CLOSED && actor.hidden && actor.isOnScreen && locked) {
                actor.onMessage(602, this);
            }
        }

        return false;
    }

    @Override
    public void setVelocity(float velocityX, float velocityY, float xMove) {
        // Clears isActive, halves velocityX and gives it the sign of xMove. For velocityX 8 and
        // xMove -1 the result is velocity.x -4 and moveDirection -1. A fractional xMove such as
        // 0.5 truncates moveDirection to 0.
        isActive = false;
        DebugManager.logDevice("...........throwObj");
        moveDirection = (int) xMove;
        velocity.x = (velocityX / 2) * xMove;
        // With no horizontal speed the box gets no upward push either; otherwise it gets -9
        // upward.
        if (velocity.x == 0) {
            velocity.y = 0;
        } else {
            velocity.y = -9;
            rowIndex = 0;
        }
    }

    @Override
    public void resetObject() {
        speedScale = 1.25f;
        markedForRemoval = false;
        blinkVisible = false;
        isSolid = false;
        locked = false;
        isBlinking = false;
        wasHit = false;
        isActive = false;
        isFacingLeft = true;
        if (State.activePlayer == null) {
            rowIndex = -200;
        }
        cooldownTimer.stop();
        rotation = 0;
        if (resetToStart) {
            this.type = 11;
        }
        // Checked after resetToStart may have changed the type, so a box turned back into 11 is
        // not tinted.
        if (type == 13) {
            tint = new Color(0 / 255f, 255f / 255f, 255f / 255f, 255f);
            animator.spineActor.skeleton.setColor(tint);
        }
        super.resetObject();
    }

    @Override
    public void activate() {
        isActive = true;
        DrawOrderManager.queueDrawOrderChange(this, GamePlayView.player, -1);
    }
}
