/*
 * A collectible map actor. Its integer type selects its animation, its effect colour and what
 * contact with the player does: fruit ammo (0, 2), extra hit streak (4, 5), health (6 to 8), or
 * large candy pickups (9, 10, 21 to 24) that release a burst of small candies. canInteract is the
 * contact entry point and only sets flags and shared counters; update acts on pickedUp, collected
 * and the current animation on later frames. onSignal receives animation ids and chains the
 * collect animations into the win animations that drive the burst. resetObject restores the spawn
 * state from startPosition2 and baseSpeed.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.Collider;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.levelclear.MessageScreen;
import com.taltavik.newgameproject.state.CandyShop;
import com.taltavik.newgameproject.state.PlayerController;

public class CandyPickup extends Actor {
    /**
     * Shared by all instances and overwritten from the player's default health on every
     * restoreHealth call, so it only holds the cap used by the latest heal.
     */
    static int maxHealth;
    public boolean scoreDisabled;
    int ticks = 0;
    int totalCandies;
    /**
     * Colour passed to every SpineEffect this pickup creates; applyType overwrites it per type,
     * and types that hit the default branch keep whatever value it already held.
     */
    protected Color tint3 = new Color(255f, 255f, 0, 255f);
    int candiesSpawned = 0;
    /**
     * Frames since the last burst candy; starting at 1000 lets the first candy spawn on the very
     * first burst frame, and resetObject restores the same value.
     */
    int spawnCooldown = 1000;
    /**
     * Spawn point captured at construction; resetObject moves the pickup back here.
     */
    public Vector3 startPosition2;
    int amount, type;
    Bone rootBone;
    int frameCount;
    public FrameTimer floatMotion;
    /**
     * Set on contact by the instant pickups, and the next update turns it into removal; the large
     * candy types keep it false so the object stays alive for its collect animation.
     */
    boolean pickedUp;
    public String parentLayerName;
    protected boolean locked;
    /**
     * Once true, canInteract ignores every further contact until resetObject clears it.
     */
    public boolean scored;
    /**
     * While true, update runs updateCandyBurst every frame.
     */
    private boolean collected;
    private boolean levelClearType;
    private boolean autoMove;
    private int autoMoveDirection;
    /**
     * Enables applyGravity and snapToGround in update; only the map-property constructor sets it.
     */
    public boolean onGround;
    /**
     * Speed multiplier read from the map properties, kept so resetObject can undo a change made
     * through a speed switch event.
     */
    protected float baseSpeed;
    public CandyPickup(float x, float y, int type, int amount) {
        typeId = 323;
        position = new Vector3(x, y);
        startPosition2 = new Vector3(x, y);
        // velocity is a per-frame velocity: applyGravity accelerates
        // it and updateMovement replaces it and adds it to position.
        velocity = new Vector3();
        this.amount = amount;
        this.type = type;

        animator = new SkeletonEntity(this, new SpineActor(this, Constants.SKELETON_PATH, Constants.ATLAS_PATH));
        // Type setup runs before the collider is created, so the skeleton already has its type
        // animation and root bone scale when the animator is updated and the box is built.
        applyType(type);
        animator.update();
        animator.update();

        // The collider is scaled 2x, put on pickUpLayer and updated once so its box matches the
        // starting position.
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        behaviour.box.setScale(2.0F);
        behaviour.setLayer("pickUpLayer");
        behaviour.update();

        if (animator.spineActor != null) {
            rootBone = animator.spineActor.skeleton.findBone("root");
        }

        layer = this;
        floatMotion = new FrameTimer(0.3f);
        Constants.loadPickupSprites(false);
    }

    /**
     * Map-placed variant: runs the basic constructor first, then reads the object's map
     * properties.
     */
    public CandyPickup(float x, float y, int type, int amount, MapWrapper<String, String> properties) {
        this(x, y, type, amount);
        this.properties = properties;

        if (properties.get("additionProperty") != null) {
            // Any value other than levelClear, in any letter case, leaves levelClearType false.
            levelClearType = properties.get("additionProperty").equalsIgnoreCase("levelClear");
        }
        if (properties.get("playerAutoMove") != null) {
            autoMove = true;
            // Only right, in any case, gives +1; every other value moves the player left (-1).
            if (properties.get("playerAutoMove").equalsIgnoreCase("right")) autoMoveDirection = 1;
            else autoMoveDirection = -1;

        }
        if (properties.containsKey("setOnGround")) {
            // The value is parsed as a float and truncated, so 1 or 2.5 enables ground mode while
            // 0 or 0.9 disables it; a non-numeric value throws NumberFormatException.
            if ((int) Float.parseFloat(properties.get("setOnGround")) != 0)
                onGround = true;
            else onGround = false;
        }
        // Replaces the zero velocity from the basic constructor; path-driven movement starts from
        // (5, 5).
        velocity = new Vector3(5, 5);

        // depth acts as the speed multiplier in updateMovement and defaults to 1 when
        // movementSpeed is absent.
        depth = Float.parseFloat(properties.getOrDefault("movementSpeed", "1"));

        baseSpeed = depth;
        if (type == 4) {
            // applyType has no scale for type 4, so its later calls from resetObject do not change
            // this 1.5x scale.
            animator.spineActor.skeleton.getRootBone().setScale(1.5f);
        }
        isFacingLeft = false;
    }

    /**
     * Used by the health pickups: marks the pickup for removal on the next update and calls the
     * player's onPlayerHit.
     */
    private void finishPickup() {
        pickedUp = true;
        GamePlayView.player.onPlayerHit();
    }

    // Releases one candy every few frames until a fifth of the total has been spawned
    private void updateCandyBurst() {
        // With totalCandies 150 the limit is 150 / 5 = 30. After a spawn the cooldown is zeroed
        // and the trailing increment makes it 1, so the next six calls see 1 to 6 and skip, and
        // the seventh spawns: one candy every 7 calls. Because the test is <=, the spawn that
        // brings candiesSpawned to 30 still happens.
        if (candiesSpawned <= totalCandies / 5 && spawnCooldown > 6) {
            int candyType = PlatformUtils.randomInt(6);
            CandyPickup2 candy = new CandyPickup2(position.x, position.y, candyType);
            candy.launch();
            candy.scale = GameManager.stateMachine.zoom;

            spawnCooldown = 0;

            candiesSpawned++;
            // Each spawned candy adds 4 to the fruit count unless the player is auto-moving, so
            // type 9 (30 candies) adds 120 in total.
            if (!PlayerController.autoMoveActive) {
                FruitManager.setFruitCount(FruitManager.getFruitCount() + 4);
            }
        }
        // Fires in the same call as the spawn that reaches the limit; the message reports the full
        // totalCandies, for example +150 Candies after 30 spawns, and the pickup is then removed.
        if(candiesSpawned == totalCandies/5 ){
            PlayerController.showMessage("+"+totalCandies+" Candies") ;
            markedForRemoval = true;
        }
        spawnCooldown++;
    }

    /**
     * Adds a fraction of the player's default health, rounded up, then caps the result at that
     * default. With default health 10 and 0.33, 10 * 0.33 is about 3.3 and ceil gives 4, so health
     * 3 becomes 7 and health 8 is capped at 10.
     */
    public static void restoreHealth(float percentage) {
        maxHealth = GamePlayView.player.getDefaultHealth();
        GamePlayView.player.health += Math.ceil(maxHealth * percentage);
        if (GamePlayView.player.health > maxHealth) GamePlayView.player.health = maxHealth;
    }

    /**
     * Sets a looping idle animation and the effect colour for a type. Types 6 to 8 also set
     * speedScale, and 9, 10 and 21 to 24 set totalCandies and enlarge the root bone. Types 7 and 8
     * reuse type 6's animation. Called from the constructor and again from resetObject.
     */
    private void applyType(int type) {

        switch (type) {
            case 2:
                animator.configure(AnimationIds.ANIM_TYPE_2, true, -1);
                tint3 = new Color(0.14901961F, 0.7882353F, 0.9882353F, 1.0F);
                break;
            case 0:
                animator.configure(AnimationIds.ANIM_TYPE_0, true, -1);
                tint3 = new Color(0.26666668F, 0.85490197F, 0.99215686F, 1.0F);
                break;
            case 4:
                animator.configure(AnimationIds.ANIM_TYPE_4, true, -1);
                tint3 = new Color(0.89411765F, 0.6745098F, 0.49411765F, 1.0F);
                break;
            case 5:
                animator.configure(AnimationIds.ANIM_TYPE_5, true, -1);
                tint3 = new Color(0.89411765F, 0.6745098F, 0.49411765F, 1.0F);
                break;
            case 6:
                animator.configure(AnimationIds.ANIM_TYPE_6, true, -1);
                tint3 = new Color(0.7019608F, 0.12156863F, 0.14117648F, 1.0F);
                speedScale = 0.5f;
                break;
            case 7:
                animator.configure(AnimationIds.ANIM_TYPE_6, true, -1);
                tint3 = new Color(0.7019608F, 0.12156863F, 0.14117648F, 1.0F);
                speedScale = 1.0f;
                break;
            case 8:
                animator.configure(AnimationIds.ANIM_TYPE_6, true, -1);
                tint3 = new Color(0.7019608F, 0.12156863F, 0.14117648F, 1.0F);
                speedScale = 1.2f;
                break;
            case 9:
                animator.configure(AnimationIds.ANIM_TYPE_9, true, -1);
                tint3 = new Color(1.0F, 0.84313726F, 0.0F, 1.0F);
                totalCandies = 150;
                animator.spineActor.skeleton.getRootBone().setScale(2.5f);
                break;
            case 10:
                animator.configure(AnimationIds.ANIM_TYPE_10, true, -1);
                tint3 = new Color(1.0F, 0.84313726F, 0.16078432F, 1.0F);
                totalCandies = 100;
                animator.spineActor.skeleton.getRootBone().setScale(2.5f);
                break;
            case 11:
                animator.configure(AnimationIds.ANIM_TYPE_11, true, -1);
                tint3 = new Color(1, 1, 1, 1);
                break;
            case 21:
                animator.configure(AnimationIds.ANIM_TYPE_21, true, -1);
                tint3 = new Color(1.0F, 0.84313726F, 0.16078432F, 1.0F);
                totalCandies = 20;
                animator.spineActor.skeleton.getRootBone().setScale(2.5f);
                break;
            case 22:
                animator.configure(AnimationIds.ANIM_TYPE_22, true, -1);
                tint3 = new Color(1.0F, 0.84313726F, 0.16078432F, 1.0F);
                totalCandies = 10;

                animator.spineActor.skeleton.getRootBone().setScale(1.8f);
                break;
            case 23:
                animator.configure(AnimationIds.ANIM_TYPE_23, true, -1);
                tint3 = new Color(1.0F, 0.84313726F, 0.16078432F, 1.0F);
                totalCandies = 20;
                animator.spineActor.skeleton.getRootBone().setScale(1.6f);
                break;
            case 24:
                animator.configure(AnimationIds.ANIM_TYPE_24, true, -1);
                tint3 = new Color(1.0F, 0.84313726F, 0.16078432F, 1.0F);
                totalCandies = 50;
                animator.spineActor.skeleton.getRootBone().setScale(1.6f);
                break;
            default:
                animator.configure(AnimationIds.ANIM_TYPE_DEFAULT, true, -1);
                break;
        }
        // Type 13 has no case, so it gets the default animation and then this tint, which render
        // keeps reapplying to the skeleton after each draw.
        if (type == 13) {
            tint = new Color(0.0F, 1.0F, 0.84313726F, 255f);
            animator.spineActor.skeleton.setColor(tint);
        }
    }

    /**
     * Runs only while nothing is underfoot. Each call adds 0.5 to the fall speed up to 8, so from
     * rest it takes 16 frames to reach full speed; falling increases y.
     */
    public void applyGravity() {
        if (!isSolid) {
            velocity.y += 0.5F;
            if (velocity.y > 8.0F) {
                velocity.y = 8.0F;
            }
            position.y += velocity.y;
        }
    }

    public void snapToGround() {
        // Probes at the collider's bottom edge plus the current fall speed, roughly where the
        // bottom will be after the next step.
        Collider collider = GamePlayView.world.findColliderAt(position.x, position.y + (behaviour.getHeight() / 2) + velocity.y);
        if (collider == null) {
            // No ground found: isSolid false lets applyGravity keep the pickup falling.
            isSolid = false;
        } else {
            float[] points = collider.intersectionPoints(position.x, position.y + (behaviour.getHeight() / 2));
            // Of all crossings of this collider at the pickup's x, the one closest to the bottom
            // edge is taken as the surface.
            int index = GeometryUtils.nearestIndex(points, position.y + (behaviour.getHeight() / 2));
            // The centre is placed 14% of the height above the surface and rounded up: with height
            // 100 and a surface at 300 it lands at 286. isSolid then stops applyGravity until the
            // probe finds no ground.
            position.y = (float) Math.ceil(points[index] - (behaviour.getHeight() * 0.14f));
            isSolid = true;
        }
    }

    /**
     * Runs when floatMotion finishes. Types 9 and 10 start ANIM_COLLECT_10, whose end signal leads
     * to the win loop and the candy burst. Type 4 grants and saves one hit streak point and is
     * removed on the next update. Every other type sets collected, so update starts the burst.
     */
    void collect() {
        floatMotion.stop();
        pickedUp = false;
        SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f, tint3);

        if (type == 9 || type == 10) {
            animator.configure(AnimationIds.ANIM_COLLECT_10, false, 1);
            SoundManager.playSound(AnimationIds.SOUND_COLLECT);
        } else if (type == 4) {
            pickedUp = true;
            SoundManager.playSound(AnimationIds.SOUND_1UP);
            PlayerController.hitStreak++;
            // Saved at once, so the next loadLevelLimit reads back the raised value.
            Storage.write(AnimationIds.KEY_HIT_STREAK, "" + PlayerController.hitStreak);
            // The 1 UP text is converted from the pickup's world position to screen coordinates
            // and is pushed with duration 1500 and direction (0, -1).
            GamePlayView.world.effects.push("1 UP", 1500, new Vector3(GeometryUtils.worldToScreenX(position.x), GeometryUtils.worldToScreenY(position.y)), new Vector3(0, -1));

        } else {
            SoundManager.playSound(AnimationIds.SOUND_COLLECT);
            collected = true;
        }
    }

    /**
     * Runs only when a path is set. The stored velocity stays unscaled and depth multiplies only
     * the step added to position, so speed changes never compound: velocity (5, 5) with depth 2
     * moves 10 on each axis.
     */
    public void updateMovement() {
        // path returns the new velocity, which is then scaled by depth.
        velocity = path.update(position, velocity, depth, 0);
        position.x += velocity.x * depth;
        position.y += velocity.y * depth;
    }

    /**
     * Per-frame step. The last position is saved before anything moves. Movement and the burst run
     * only for pickups not already picked up. The collider and children are updated last so they
     * follow this frame's final position.
     */
    @Override
    public void update() {
        saveLastPosition();
        if (type == 20) {
            // Type 20 has no applyType case; its 3x scale is reapplied every frame.
            animator.spineActor.skeleton.getRootBone().setScale(3);
        }
        if (pickedUp) {
            // Removal happens here, one frame after canInteract or collect set pickedUp.
            markedForRemoval = true;
        } else {
            if (path != null) {
                updateMovement();
            }

            // The burst runs while a large candy sits in either win animation, or once collected
            // has been set by collect or canInteract.
            if (animator.currentAnimation == AnimationIds.ANIM_WIN_LOOP || animator.currentAnimation == AnimationIds.ANIM_WIN_START || collected) {
                updateCandyBurst();
            }
        }

        // Gravity runs before snapping, so the snap probe sees this frame's fall speed.
        if (onGround) {
            applyGravity();
            snapToGround();
        }

        if (!isActive) {
            animator.update();
        }
        // Float upwards while the timer runs, then collect once it finishes
        if (floatMotion.isRunning()) {
            // Lifts 0.5 per frame; collect is called on the tick that returns true.
            position.y -= 0.5;
            if (floatMotion.tick()) collect();
        }
        behaviour.update();
        moveChildren();
    }

    /**
     * Receives animation ids and chains the large candy animations. ANIM_COLLECT_9 leads to
     * ANIM_COLLECT_9_END and then the looping ANIM_WIN_START. ANIM_COLLECT_10 leads to
     * ANIM_COLLECT_10_END and then ANIM_WIN_LOOP. Reaching either win animation makes update start
     * the candy burst.
     */
    @Override
    public void onSignal(int flag) {

        if (flag == AnimationIds.ANIM_COLLECT_9_END) {
            // The message screen appears only in a bonus area; the switch to the win animation
            // happens either way.
            if (CameraManager.isBonusArea()) {
                GamePlayView.setCurrentScreen(new MessageScreen(407, GamePlayView.getInstance(), "Congrats!", 2000));
            }
            animator.configure(AnimationIds.ANIM_WIN_START, true, -1);

        } else if (AnimationIds.ANIM_COLLECT_9 == flag) {
            animator.configure(AnimationIds.ANIM_COLLECT_9_END, false, 1);
        } else if (AnimationIds.ANIM_COLLECT_10 == flag) {
            animator.configure(AnimationIds.ANIM_COLLECT_10_END, false, 1);
        } else if (AnimationIds.ANIM_COLLECT_10_END == flag) {
            if (CameraManager.isBonusArea()) {
                GamePlayView.setCurrentScreen(new MessageScreen(407, GamePlayView.getInstance(), "YOU WIN!!! CONGO...", 2000));
            }
            animator.configure(AnimationIds.ANIM_WIN_LOOP, true, -1);

        }
    }

    @Override
    public void onSignalValue(int frame, float flag, String otherVars) {
    }

    /**
     * Draws the skeleton when one exists, otherwise the current bitmap frame; the collider's own
     * draw always runs last.
     */
    @Override
    public void render(PolygonSpriteBatch a_oSpriteBatch, Vector3 a_oViewport) {
        if (animator.spineActor != null) {
            SpineActor.drawWithOffset(a_oSpriteBatch, animator.spineActor.skeleton, a_oViewport);
            // The tint is set after the draw, so it shows on the skeleton from the next frame on.
            if (tint != null) {
                animator.spineActor.skeleton.setColor(tint);
            }
        } else {
            // Bitmap fallback: the frame is centred on position relative to the viewport by
            // subtracting half its width and height, truncated to int.
            Bitmap.drawBitmapTransformed(a_oSpriteBatch, animator.cells[animator.currentAnimation][animator.currentFrame].region
                    , (int) (position.x - a_oViewport.x - animator.getWidth() / 2)
                    , (int) (position.y - a_oViewport.y - animator.getHeight() / 2)
                    , 0f, 0f, rotation, 1f, 1f);
        }

        behaviour.draw(a_oSpriteBatch, a_oViewport);
    }

    /**
     * Contact handler that always returns false and works only through side effects. Nothing
     * happens while the player auto-moves, after this pickup has scored, for any actor whose
     * typeId is not 100, or once it is picked up or locked. Types without a case leave the switch
     * with no effect.
     */
    @Override
    public boolean canInteract(Actor other) {
        if (!PlayerController.autoMoveActive && !scored) {
            if (other.typeId == 100) {
                if (!pickedUp && !locked) {
                    DebugManager.logDevice("pick up taken: " + this);

                    switch (type) {
                        case 2:
                            pickedUp = true;
                            SoundManager.playSound(AnimationIds.SOUND_PICKUP);
                            // Fruit ammo merge. With no fruit held, take this type and add amount.
                            // When holding another type with ammo left, replace the capacity with
                            // amount. Otherwise add to it. Holding type 0 with 30 and touching
                            // type 2 with amount 10 leaves type 2 with 10; holding type 2 with 30
                            // gives 40.
                            if (FruitManager.getFruitType() == -1) {
                                FruitManager.setFruitType(type);
                                FruitManager.setFruitCapacity(FruitManager.getFruitCapacity() + amount);
                            } else if (FruitManager.getFruitType() != type && FruitManager.getFruitCapacity() > 0) {
                                // Capacity is set before the type here, so the clamp in
                                // setFruitCapacity uses the previously held type's maximum.
                                FruitManager.setFruitCapacity(amount);
                                FruitManager.setFruitType(type);
                            } else {
                                FruitManager.setFruitType(type);
                                FruitManager.setFruitCapacity(FruitManager.getFruitCapacity() + amount);
                            }
                            SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f, tint3);
                            break;
                        case 0:
                            pickedUp = true;
                            SoundManager.playSound(AnimationIds.SOUND_PICKUP);
                            // Same merge rules as type 2.
                            if (FruitManager.getFruitType() == -1) {
                                FruitManager.setFruitType(type);
                                FruitManager.setFruitCapacity(FruitManager.getFruitCapacity() + amount);
                            } else if (FruitManager.getFruitType() != type && FruitManager.getFruitCapacity() > 0) {
                                FruitManager.setFruitCapacity(amount);
                                FruitManager.setFruitType(type);
                            } else {
                                FruitManager.setFruitType(type);
                                FruitManager.setFruitCapacity(FruitManager.getFruitCapacity() + amount);
                            }
                            SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f, tint3);
                            break;
                        // One hit streak point, written to storage at once.
                        case 4:
                            pickedUp = true;
                            SoundManager.playSound(AnimationIds.SOUND_1UP);
                            PlayerController.hitStreak++;
                            Storage.write(AnimationIds.KEY_HIT_STREAK, "" + PlayerController.hitStreak);
                            SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f, tint3);
                            GamePlayView.world.effects.push("1 UP", 1500, new Vector3(GeometryUtils.worldToScreenX(position.x), GeometryUtils.worldToScreenY(position.y)), new Vector3(0, -1));
                            if (CameraManager.isBonusArea()) {
                                GamePlayView.setCurrentScreen(new MessageScreen(407, GamePlayView.getInstance(), "Congrats!", 2000));
                            }
                            break;
                        case 5:
                            // Two points, shown as 2 UP.
                            pickedUp = true;
                            SoundManager.playSound(AnimationIds.SOUND_1UP);
                            PlayerController.hitStreak++;
                            PlayerController.hitStreak++;
                            Storage.write(AnimationIds.KEY_HIT_STREAK, "" + PlayerController.hitStreak);
                            SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f, tint3);
                            GamePlayView.world.effects.push("2 UP", 1500, new Vector3(GeometryUtils.worldToScreenX(position.x), GeometryUtils.worldToScreenY(position.y)), new Vector3(0, -1));
                            if (CameraManager.isBonusArea()) {
                                GamePlayView.setCurrentScreen(new MessageScreen(407, GamePlayView.getInstance(), "Congrats!", 2000));
                            }
                            break;
                        case 6:
                            // Types 6, 7 and 8 heal 33%, 66% and 100% of default health, and skip
                            // the heal while the player is boosted; finishPickup also calls the
                            // player's onPlayerHit.
                            finishPickup();
                            if (!GamePlayView.player.isBoosted) {
                                restoreHealth(0.33f);
                            }
                            SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f, tint3);
                            break;
                        case 7:
                            finishPickup();
                            if (!GamePlayView.player.isBoosted) {
                                restoreHealth(0.66F);
                            }
                            SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f, tint3);
                            break;
                        case 8:
                            finishPickup();
                            if (!GamePlayView.player.isBoosted) {
                                restoreHealth(1.0f);
                            }
                            SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f, tint3);
                            break;
                        case 9:
                            // Contact during the collect or win animations is ignored, so the
                            // collect animation starts only once.
                            if (animator.currentAnimation == AnimationIds.ANIM_COLLECT_9 || animator.currentAnimation == AnimationIds.ANIM_WIN_START || animator.currentAnimation == AnimationIds.ANIM_COLLECT_9_END)
                                break;
                            animator.configure(AnimationIds.ANIM_COLLECT_9, false, 1);

                            // pickedUp stays false so the object is not removed and its animation
                            // chain can run on to the win loop.
                            pickedUp = false;
                            SoundManager.playSound(AnimationIds.SOUND_COLLECT);
                            // With playerAutoMove set, the first contact hands the player an
                            // auto-move in the configured direction and adds the full totalCandies
                            // to the fruit count at once. It also draws the effect one level below
                            // the player. Clearing autoMove keeps this to one time.
                            if (autoMove) {
                                autoMove = false;
                                GamePlayView.player.enableAutoMove(autoMoveDirection, this);
                                FruitManager.setFruitCount(FruitManager.getFruitCount() + totalCandies);
                                SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f, tint3).drawPriority = GamePlayView.player.drawPriority - 1;
                            } else {
                                SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f, tint3);
                            }
                            break;


                        case 10:
                            if (animator.currentAnimation == AnimationIds.ANIM_COLLECT_10 || animator.currentAnimation == AnimationIds.ANIM_WIN_LOOP || animator.currentAnimation == AnimationIds.ANIM_COLLECT_10_END)
                                break;
                            animator.configure(AnimationIds.ANIM_COLLECT_10, false, 1);
                            pickedUp = false;
                            SoundManager.playSound(AnimationIds.SOUND_COLLECT);
                            if (autoMove) {
                                autoMove = false;
                                GamePlayView.player.enableAutoMove(autoMoveDirection, this);
                                FruitManager.setFruitCount(FruitManager.getFruitCount() + totalCandies);
                                SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f, tint3).drawPriority = GamePlayView.player.drawPriority - 1;
                            } else {
                                SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f, tint3);
                            }
                            break;
                        case 21:
                            // collected is both the guard against repeat contact and the trigger
                            // for the burst in update.
                            if (collected) return false;
                            pickedUp = false;
                            SoundManager.playSound(AnimationIds.SOUND_COLLECT);
                            collected = true;
                            if (autoMove) {
                                autoMove = false;
                                GamePlayView.player.enableAutoMove(autoMoveDirection, this);
                                FruitManager.setFruitCount(FruitManager.getFruitCount() + totalCandies);
                                SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f, tint3).drawPriority = GamePlayView.player.drawPriority - 1;
                            } else {
                                SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f, tint3);
                            }
                            break;
                        case 22:
                            if (collected) return false;
                            // scored blocks all later contact through the check at the top; the
                            // candy shop tally gains 10 unless scoreDisabled is set.
                            scored = true;
                            pickedUp = false;
                            if (!scoreDisabled) {
                                CandyShop.candiesCollected += 10;
                            }
                            SoundManager.playSound(AnimationIds.SOUND_COLLECT);
                            collected = true;
                            if (autoMove) {
                                autoMove = false;
                                GamePlayView.player.enableAutoMove(autoMoveDirection, this);
                                FruitManager.setFruitCount(FruitManager.getFruitCount() + totalCandies);
                                SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f, tint3).drawPriority = GamePlayView.player.drawPriority - 1;
                            } else {
                                SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f, tint3);
                            }
                            break;
                        case 23:
                            if (collected) return false;
                            // Same flow as type 22, with 20 added to the shop tally.
                            if (!scoreDisabled) {
                                CandyShop.candiesCollected += 20;
                            }
                            scored = true;
                            pickedUp = false;
                            SoundManager.playSound(AnimationIds.SOUND_COLLECT);
                            collected = true;
                            if (autoMove) {
                                autoMove = false;
                                GamePlayView.player.enableAutoMove(autoMoveDirection, this);
                                FruitManager.setFruitCount(FruitManager.getFruitCount() + totalCandies);
                                SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f, tint3).drawPriority = GamePlayView.player.drawPriority - 1;
                            } else {
                                SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f, tint3);
                            }
                            break;
                        case 24:
                            if (collected) return false;
                            // Same flow again, with 50 added to the shop tally.
                            if (!scoreDisabled) {
                                CandyShop.candiesCollected += 50;
                            }
                            scored = true;
                            pickedUp = false;
                            SoundManager.playSound(AnimationIds.SOUND_COLLECT);
                            collected = true;
                            if (autoMove) {
                                autoMove = false;
                                GamePlayView.player.enableAutoMove(autoMoveDirection, this);
                                FruitManager.setFruitCount(FruitManager.getFruitCount() + totalCandies);
                                SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f, tint3).drawPriority = GamePlayView.player.drawPriority - 1;
                            } else {
                                SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f, tint3);
                            }
                            break;

                    }
                    // Only the instant pickups set pickedUp, so only they reach this auto-move
                    // hand-off; the large types did their own inside the switch. This effect is
                    // created without a tint argument.
                    if (pickedUp) {
                        if (autoMove) {
                            DebugManager.logDevice("isPlayerAutoMove: " + name);
                            autoMove = false;
                            GamePlayView.player.enableAutoMove(autoMoveDirection, this);

                            SpineEffect.create(SpineEffect.pickupBigId, position, 1, this, false, 0, 2.3f).drawPriority = GamePlayView.player.drawPriority - 1;
                        }
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * A speed action replaces the depth multiplier used by updateMovement; resetObject restores it
     * from baseSpeed.
     */
    @Override
    public void onSwitchEvent(InteractableSwitch source, String action, float flag) {
        if (action.equalsIgnoreCase("speed")) depth = flag;
    }

    @Override
    public void deallocate() {
    }

    /**
     * Returns the pickup to its spawn state: it clears the flags and burst counters and restores
     * speed and position from the stored values. It also restarts the path, re-attaches the pickup
     * to its named parent and reapplies the type's look.
     */
    @Override
    public void resetObject() {
        super.resetObject();
        queued = false;
        markedForRemoval = false;
        pickedUp = false;
        collected = false;
        scored = false;
        candiesSpawned = 0;
        spawnCooldown = 1000;
        depth = baseSpeed;
        // Only the x velocity is reset, to the base speed; y keeps its current value.
        velocity.x = depth;
        position.x = startPosition2.x;
        position.y = startPosition2.y;
        if (path != null) path.restore();
        if (parentLayerName != null) {
            // The parent is looked up by name in MapManager.objectsByName; when no object has that
            // name nothing is attached.
            GameObject temp = MapManager.objectsByName.get(parentLayerName);
            DebugManager.logDevice("............entity add child: " + temp);

            if (temp != null) temp.addChild(this);
        }
        rotation = 0;
        // applyType restores the idle animation and, for the burst types, totalCandies and the
        // root bone scale. The animator and collider are then updated to match the restored
        // position.
        applyType(type);
        animator.update();
        behaviour.update();
    }
}
