/*
 * Collectible treasure that either bobs in place or follows a path, and pays out when the player,
 * typeId 100, touches it. It adds its value to the static candyScore and to FruitManager's count,
 * shows a floating "+N Candies" text and a glow effect, and can start the player's auto-move from
 * map properties. The value comes from a per-type table divided by AnimationIds.valueDivisor. A
 * separate sequence starts once stateTimer is running: the treasure rises for the timer's length,
 * then startSpawning makes spawnSparkles launch CandyPickup2 objects until candyValue / 5 are out,
 * after which it marks itself for removal.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.levelclear.MessageScreen;
import com.taltavik.newgameproject.state.PlayerController;

public class CandyTreasure extends Actor {
    /**
     * Static totals shared by every treasure, cleared together by resetTotals.
     */
    public static int candyCount;
    public static int candyScore;
    /**
     * Set once in canInteract, so a second touch pays nothing. The next update then marks the
     * treasure for removal.
     */
    protected boolean collected;
    public boolean disabled;
    public boolean spawning;
    Color glowColor;
    /**
     * Angle in degrees fed to sinDegrees for bobbing, raised by 7 each frame.
     */
    int bobPhase = 0;

    int spawnCount = 0;
    /**
     * Starts high so the first spawnSparkles call launches a pickup at once.
     */
    int spawnCooldown = 1000;
    int bobAmplitude;
    private boolean levelClearMode;
    private boolean autoMove;
    private int autoMoveDirection;
    private int candyType1;
    int candyValue;
    public FrameTimer stateTimer;

    public CandyTreasure(float x, float y, int type, MapWrapper<String, String> propertiesFromPath) {
        typeId = 357;
        position = new Vector3(x, y);
        bobAmplitude = 10;
        candyType1 = type;
        setupAppearance(type);
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        properties = propertiesFromPath;
        if (properties != null) readProperties(properties);


        // Both branches compute the same value, so bonus mode does not change candyValue.
        if (!LevelManager.isBonusMode) {
            candyValue = getValue();
        } else {
            candyValue = getValue();
        }
        // 0.3 s, which is 18 frames. It stays idle until something calls start.
        stateTimer = new FrameTimer(0.3f);
    }

    /**
     * Types 0 to 11 map to base amounts of 100 to 400, divided with integer division. A divisor of
     * 3 turns 400 into 133, and any other type yields 0.
     */
    private int getValue() {
        switch (candyType1) {
            case 0:
                return 400 / AnimationIds.valueDivisor;
            case 1:
                return 250 / AnimationIds.valueDivisor;
            case 2:
                return 100 / AnimationIds.valueDivisor;
            case 3:
                return 100 / AnimationIds.valueDivisor;
            case 4:
                return 350 / AnimationIds.valueDivisor;
            case 5:
                return 150 / AnimationIds.valueDivisor;
            case 6:
                return 300 / AnimationIds.valueDivisor;
            case 7:
                return 200 / AnimationIds.valueDivisor;
            case 8:
                return 100 / AnimationIds.valueDivisor;
            case 9:
                return 150 / AnimationIds.valueDivisor;
            case 10:
                return 300 / AnimationIds.valueDivisor;
            case 11:
                return 400 / AnimationIds.valueDivisor;
        }

        return 0;
    }

    public static void resetTotals() {
        candyCount = 0;
        candyScore = 0;
    }

    /**
     * Called every frame while spawning. One pickup is launched when the cooldown exceeds 6, and
     * the cooldown resets to 0 and is then incremented, so pickups come every 7 frames. A value of
     * 100 gives 20 pickups over about 140 frames.
     */
    private void spawnSparkles() {
        if (spawnCount < candyValue / 5) {
            if (spawnCooldown > 6) {
                int type = PlatformUtils.randomInt(6);

                CandyPickup2 pickup = new CandyPickup2(position.x, position.y, type);

                pickup.launch();
                pickup.scale = GameManager.stateMachine.zoom;

                spawnCooldown = 0;
                spawnCount++;

                // Each pickup adds 4 to the fruit count, except while the player is auto-moving.
                if (!PlayerController.autoMoveActive) {
                    FruitManager.setFruitCount(FruitManager.getFruitCount() + 4);
                }
            }

        }

        // The check is ==, so removal happens on the call where the count reaches the target. A
        // value below 5 gives a target of 0 and removes the treasure on the first call.
        if (spawnCount == candyValue / 5) {

            markedForRemoval = true;
        }

        spawnCooldown++;
    }

    /**
     * Each known type picks its own animation and glow colour. An unknown type only gets the
     * yellow glow and no animation is configured.
     */
    private void setupAppearance(int type) {


        animator = new SkeletonEntity(this, new SpineActor(this, Constants.CANDY_ATLAS, Constants.CANDY_SKELETON));
        switch (type) {
            case 0:
                animator.configure(AnimationIds.candyAnim0, false, -1);
                glowColor = new Color(0.60784316f, 0.15686275f, 1f, 1f);
                break;
            case 1:
                animator.configure(AnimationIds.candyAnim1, false, -1);
                glowColor = new Color(0.90588236f, 0.90588236f, 0.90588236f, 1f);
                break;
            case 2:
                animator.configure(AnimationIds.candyAnim2, false, -1);
                glowColor = new Color(0.90588236f, 0.8039216f, 0.39607844f, 1f);
                // Types 2 and 3 draw their skeleton at 2.5 times size.
                animator.spineActor.skeleton.getRootBone().setScale(2.5f);
                break;
            case 3:
                animator.configure(AnimationIds.candyAnim3, false, -1);
                glowColor = new Color(0.90588236f, 0.8039216f, 0.39607844f, 1f);
                animator.spineActor.skeleton.getRootBone().setScale(2.5f);

                break;
            case 4:
                animator.configure(AnimationIds.candyAnim4, false, -1);
                glowColor = new Color(0.90588236f, 0.8039216f, 0.39607844f, 1f);
                break;
            case 5:
                animator.configure(AnimationIds.candyAnim5, false, -1);
                glowColor = new Color(0.90588236f, 0.8039216f, 0.39607844f, 1f);
                break;
            case 6:
                animator.configure(AnimationIds.candyAnim6, false, -1);
                glowColor = new Color(0.90588236f, 0.8039216f, 0.39607844f, 1f);
                break;
            case 7:
                animator.configure(AnimationIds.candyAnim7, false, -1);
                glowColor = new Color(0.90588236f, 0.8039216f, 0.39607844f, 1f);
                break;
            case 8:
                animator.configure(AnimationIds.candyAnim8, false, -1);
                glowColor = new Color(0.90588236f, 0.8039216f, 0.39607844f, 1f);
                break;
            case 9:
                animator.configure(AnimationIds.candyAnim9, false, -1);
                glowColor = new Color(0.90588236f, 0.8039216f, 0.39607844f, 1f);
                break;
            case 10:
                animator.configure(AnimationIds.candyAnim10, false, -1);
                glowColor = new Color(0.90588236f, 0.8039216f, 0.39607844f, 1f);
                break;
            case 11:
                animator.configure(AnimationIds.candyAnim11, false, -1);
                glowColor = new Color(0.90588236f, 0.8039216f, 0.39607844f, 1f);
                break;
            default:
                glowColor = new Color(0.90588236f, 0.8039216f, 0.39607844f, 1f);//yellow
        }

    }

    /**
     * movementSpeed goes into depth (default 1), which scales every path step in applyPhysics. A
     * non-numeric value makes Float.parseFloat throw. Any playerAutoMove value other than "right"
     * (case-insensitive) means left (-1).
     */
    private void readProperties(MapWrapper<String, String> properties) {
        depth = Float.parseFloat(properties.getOrDefault("movementSpeed", "1"));

        if (properties.get("additionProperty") != null) {
            levelClearMode = properties.get("additionProperty").equalsIgnoreCase("levelClear");
        }

        if (properties.get("playerAutoMove") != null) {
            autoMove = true;
            if (properties.get("playerAutoMove").equalsIgnoreCase("right"))
                autoMoveDirection = 1;
            else
                autoMoveDirection = -1;
        }
    }

    void startSpawning() {
        // Stopping the timer keeps tick from firing startSpawning a second time.
        stateTimer.stop();
        SoundManager.playSound(AnimationIds.pickupSound.intValue());
        spawning = true;
    }

    public void applyPhysics() {
        // The path returns the new velocity, and the step is scaled by depth: depth 2 with vx 3
        // moves 6.
        velocity = path.update(position, velocity, depth, 1);
        position.x += depth * velocity.x;
        position.y += depth * velocity.y;

    }

    @Override
    public void update() {
        saveLastPosition();
        if (collected) {
            markedForRemoval = true;
        } else if (path != null) {

            applyPhysics();
        } else {

            // The sine is added to y every frame as a speed, so the treasure drifts up and down
            // around its start with a period of about 51 frames (360 / 7).
            position.y += GeometryUtils.sinDegrees(bobPhase) * 0.5f;
            bobPhase += 7;
        }
        if (stateTimer.isRunning()) {
            // Rises half a unit per frame for as long as the timer runs.
            position.y -= 0.5;
            if (stateTimer.tick()) {
                startSpawning();
            }
        }

        if (spawning) {
            spawnSparkles();
        }

        animator.update();
        behaviour.update();
        moveChildren();


    }

    @Override
    public void onSignal(int i) {

    }

    @Override
    public void onSignalValue(int i, float v, String s) {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, Vector3 cutOffset) {

        SpineActor.drawWithOffset(spriteBatch, animator.spineActor.skeleton, cutOffset);

        // The tint is set after drawing, so it shows from the next frame on.
        if (tint != null)
            animator.spineActor.skeleton.setColor(tint);
        behaviour.draw(spriteBatch, cutOffset);

    }

    @Override
    public boolean canInteract(Actor other) {
        // Touches are refused during auto-move, while disabled, from any actor but the player, and
        // after the first pickup. true is returned only for the pickup itself.
        if (PlayerController.autoMoveActive) {
            return false;
        }
        if (disabled) return false;
        if (other.typeId != 100) return false;
        if (collected) return false;
        collected = true;


        DebugManager.logDevice("pick up taken: " + this);

        // Only types 0 to 11 award candies. Another type is still marked collected and can still
        // show the bonus message and start auto-move.
        switch (candyType1) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                candyScore += candyValue;
                FruitManager.setFruitCount(FruitManager.getFruitCount() + candyValue);
                String fruitScoreToShow = "+" + candyValue + " Candies";
                // Text at screen point (400, 240) drifting up by 1 per step, with 2000 passed as
                // its lifetime.
                GamePlayView.world.effects.push
                        (fruitScoreToShow, 2000,
                                new Vector3(400, 240),
                                new Vector3(0, -1));

                FruitManager.fruitCounter++;
                SoundManager.playSound(AnimationIds.pickupSound.intValue());

                if (autoMove) {
                    // For auto-move treasures the effect draws just behind the player.
                    SpineEffect.create(SpineEffect.pickupBigId,
                            position, 1, this, false, 0, 2.3f,
                            glowColor).drawPriority = GamePlayView.player.drawPriority - 1;
                } else {
                    SpineEffect.create(SpineEffect.pickupBigId,
                            position, 1, this, false, 0, 2.3f, glowColor);
                }

        }
        if (CameraManager.isBonusArea()) {
            // The message recomputes the amount with getValue, which equals candyValue.
            GamePlayView.setCurrentScreen(
                    new MessageScreen(407, GamePlayView.getInstance(),
                            " " + getValue(), "Congratulations! ", " candies from treasure", 2000));
        }

        if (autoMove) {
            // Cleared first so auto-move can be started only once by this treasure.
            autoMove = false;
            GamePlayView.player.enableAutoMove(autoMoveDirection, this);
        }

        return true;
    }

    @Override
    public void deallocate() {

    }
}
