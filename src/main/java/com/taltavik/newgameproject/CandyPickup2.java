/*
 * Runs a collectible candy with several movement modes. These are bobbing in place, following a
 * path, falling on wings until it lands and then expiring, and a timed variant that launches
 * itself. A launched candy swings half a turn in screen space and then flies to the fruit HUD.
 * Touching an actor with typeId 100 calls collect, which adds fruit, plays a sound, spawns an
 * effect and marks the candy for removal. The static fields are shared by every candy, and
 * resetStatics restores them. Most movement runs only once every frameInterval frames, and
 * movement speeds are scaled by the same value.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.Collider;
import com.taltavik.collision.FrameAnimation;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.hud.FruitsHudContainer;
import com.taltavik.newgameproject.state.CandyShop;
import com.taltavik.newgameproject.state.PlayerController;

public class CandyPickup2 extends Actor {
    public static int candiesInLevel = 0;
    /**
     * Frames between movement steps, and also the multiplier for each step's distance.
     */
    public static int frameInterval = 2;
    /**
     * Screen-space point at 1% of the screen size. A launched candy finishes when its x comes
     * within 10 of this point.
     */
    public static Vector3 targetPoint = new Vector3(GameManager.screenWidth * 0.01f, GameManager.screenHeight * 0.01f);
    public boolean countedPickup;
    public boolean bobbing = true;
    public float scale = 1f;
    public int candyType;
    public FrameTimer pickupTimer;
    public boolean launched;
    FrameTimer lifeTimer;
    boolean fixedPosition;
    boolean orbitDone;
    float bobPhase;
    float bobSpeed = 0.05f;
    /**
     * Bob height is 2% of screen height either side of baseY.
     */
    float bobAmplitude = GameManager.screenHeight * 0.02f;
    float gravity10 = 0.1f;
    /**
     * Centre line for bob; bob sets position.y from it absolutely.
     */
    float baseY;
    int frameCounter = 0;
    private int orbitSpeed;
    private Color tint6 = new Color(255, 255, 255, 255);
    Vector3 wingPosition, startPos;
    private int hitCount;
    private int collectRadius = 50;
    private int scoreValue = 1000;
    /**
     * pullProgress grows by this each frame within range, so the ease factor reaches 1 after 50
     * frames.
     */
    private float pullAcceleration = 0.02f;
    private float pullProgress;
    private float orbitAngle;
    private int autoMoveDir;
    /**
     * Unused by the shown members.
     */
    private final float wingStep = 5f;
    private boolean wingsDetached;
    private SkeletonEntity wingsAnim;
    public boolean hasWings;
    private boolean autoMove;
    private boolean levelClearFlag;
    private float wingTargetX;

    public CandyPickup2(float posX, float posY, int type) {
        typeId = 304;
        candyType = type;
        position = new Vector3(posX, posY);
        baseY = posY;
        hitCount = 1;
        animator = new FrameAnimation(this);
        pickupTimer = new FrameTimer(0.3f);
        velocity = new Vector3();

        if (!SceneController.isLocked()) {
            PlayerController.autoMoveActive = false;
        }

        // Type 5 becomes a random type drawn by randomInt(5). candyType keeps the original 5,
        // because only the local value is replaced.
        if (type == 5) {
            type = PlatformUtils.randomInt(type);
        }
        // Type 6 is a timed candy. It gets a random look, starts pickupTimer, and is fixed: it is
        // never added to the world on launch and canInteract ignores it.
        if (type == 6) {
            pickupTimer.start();
            type = PlatformUtils.randomInt(5);
            fixedPosition = true;
        }

        wingPosition = new Vector3();

        setType(type);

        rowIndex = -50;
        colIndex = -50;
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        behaviour.setLayer("pickUpLayer");
        // The starting phase is random up to 2π.
        bobPhase = PlatformUtils.randomFloat(6.2831855F);

        launched = false;
        depth = 1.0f;

        startPos = new Vector3();
        orbitSpeed = 10;
        lifeTimer = new FrameTimer(5f);
    }

    public CandyPickup2(float posX, float posY, int type, MapWrapper<String, String> properties) {
        this(posX, posY, type);
        this.properties = properties;
        if (properties.containsKey("movementSpeed")) {
            // Parsed with Integer.parseInt, so the value must be a whole number or a
            // NumberFormatException is thrown.
            depth = Integer.parseInt(properties.getOrDefault("movementSpeed", "1"));
        }
        if(properties.get("additionProperty") != null) {
            levelClearFlag = properties.get("additionProperty").equalsIgnoreCase("levelClear");
        }
        if(properties.get("playerAutoMove") != null){
            autoMove = true;
            // "right" in any case gives +1; any other value gives -1.
            if(properties.get("playerAutoMove").equalsIgnoreCase("right")){
                autoMoveDir = 1;
            }else {
                autoMoveDir = -1;
            }
        }
    }

    public CandyPickup2(float x, float y, int type, boolean hasWings, int dir) {
        this(x, y, type);
        this.hasWings = hasWings;
        if (this.hasWings) {
            // Winged candies draw the candy through this skeleton's "candy" attachment rather than
            // through the bitmap.
            wingsAnim = new SkeletonEntity(null, new SpineActor(null, Constants.candyWingSpine, Constants.candyWingSpineAtlas));
            wingsAnim.spineActor.skeleton.setPosition(x, y + 5f);
            wingsAnim.spineActor.playAnimationLoops(PlatformUtils.hashAndStore("candyFly"), -1);
            setWingTexture(type);
        }
        // Drifts toward a point randomIntRange(30, 50) units to the side given by dir.
        wingTargetX = x + PlatformUtils.randomIntRange(30, 50) * dir;
        // Starts with a negative vertical speed, which gravity10 then turns around.
        velocity.y = -PlatformUtils.randomIntRange(1, 4);
    }

    public static void resetStatics() {
        candiesInLevel = 0;
        // Rebuilt rather than kept, so it follows the current screen size.
        targetPoint = new Vector3(GameManager.screenWidth * 0.01f, GameManager.screenHeight * 0.01f);
    }

    /**
     * candiesCollected counts once, and never for winged candies. The fruit gain is scaled by
     * candyMultiplier (Double Candies in the store). The effect draws just behind the player, so GamePlayView.player must be
     * set.
     */
    private void collect() {
        if (!countedPickup && !hasWings) {
            CandyShop.candiesCollected++;
        }

        // The fruit count rises by candyMultiplier each time, even when candiesCollected does not
        // change.
        FruitManager.setFruitCount(FruitManager.getFruitCount() + (1 * AnimationIds.candyMultiplier));
        SoundManager.playSound(AnimationIds.candyPickupSound.intValue());
        SpineEffect effect = SpineEffect.create(1, position.x - (animator.getWidth() / 2), position.y - animator.getHeight(),
                1, this, false, 0f, 0.8f);
        effect.drawPriority = GamePlayView.player.drawPriority - 1;

        markedForRemoval = true;
    }

    private void snapToGround() {
        // Probes the candy's lower edge (y + height/2) one velocity step ahead. A miss clears
        // isSolid so the fall continues.
        Collider collider = GamePlayView.world.findColliderAt(position.x, position.y + (behaviour.getHeight() / 2.0F) + velocity.y);
        if (collider == null) {
            isSolid = false;
            return;
        }
        float[] points = collider.intersectionPoints(position.x, position.y + (behaviour.getHeight() / 2.0F));
        // With points {120, 300} and a lower edge at 118, index 0 wins. With a collider height of
        // 20, y becomes ceil(120 − 10) = 110, resting the lower edge on 120.
        int bestIndex = GeometryUtils.nearestIndex(points, position.y + (behaviour.getHeight() / 2.0F));
        position.y = (float) Math.ceil(points[bestIndex] - (behaviour.getHeight() / 2.0F));
        isSolid = true;
    }

    private void applyFall() {
        velocity.y += gravity10;
        // Fall speed is capped at 1, so a step moves at most frameInterval (2) units. From -4 it
        // takes 50 steps to reach the cap.
        if (velocity.y > 1) velocity.y = 1;

        position.y += velocity.y * frameInterval;
    }

    private void bob() {
        // Phase advances 0.1 per call and wraps at 2π, so a full bob takes about 63 calls, or
        // about 126 frames at frameInterval 2.
        bobPhase += bobSpeed * 2f;
        if (bobPhase >= 6.283185307179586) bobPhase = 0.0f;
        position.y = baseY + ((float) Math.sin(bobPhase) * bobAmplitude);
    }

    private void setType(int type) {
        switch (type) {
            case 0:
                animator.setItems(new Bitmap[]{Constants.candyBitmap0}, 5000);
                tint6 = new Color(253/255f,204/255f,41/255f,1f);
                break;
            case 1:
                animator.setItems(new Bitmap[]{Constants.candyBitmap1}, 5000);
                tint6 = new Color(242/255f,147/255f,7/255f,1f);
                break;
            case 2:
                animator.setItems(new Bitmap[]{Constants.candyBitmap2}, 5000);
                tint6 = new Color(140/255f,44/255f,111/255f,1f);
                break;
            case 3:
                animator.setItems(new Bitmap[]{Constants.candyBitmap3}, 5000);
                tint6 = new Color(130/255f,5/255f,22/255f,1f);
                break;
            case 4:
                animator.setItems(new Bitmap[]{Constants.candyBitmap4}, 5000);
                tint6 = new Color(197/255f,168/255f,72/255f,1f);
                break;
            default:
                animator.configure(AnimationIds.candyDefaultAnim,true,-1);
                tint6 = new Color(197/255f,168/255f,72/255f,1f);
                break;

        }
    }

    private void setWingTexture(int type) {
        switch (type) {
            case 0:
                wingsAnim.spineActor.skeleton.setAttachment("candy", "candy01");
                break;

            case 1:
                wingsAnim.spineActor.skeleton.setAttachment("candy", "candy02");
                break;
            case 2:
                wingsAnim.spineActor.skeleton.setAttachment("candy", "candy03");
                break;
            case 3:
            // Types 3 and 4 share one attachment.
            case 4:
                wingsAnim.spineActor.skeleton.setAttachment("candy", "candy04");
                break;
            default:
                wingsAnim.spineActor.skeleton.setAttachment("candy", "candy01");

        }
    }

    /**
     * Switches the candy into its screen-space flight; update and both render methods branch on
     * launched.
     */
    public void launch() {
        launched = true;
        FruitsHudContainer.showIfHidden();
        updateBounds();
    }

    public void updateBounds() {
        // Converts to screen coordinates, because the launched flight and overlay drawing work
        // without the camera offset.
        position.x = GeometryUtils.worldToScreenX(position.x);
        position.y = GeometryUtils.worldToScreenY(position.y);
        if (!fixedPosition) {
            GamePlayView.world.addObject(this);
        }
        // Sets the orbit reference 50 units off on both axes, and records startPos so pullToPlayer
        // rotates from a fixed point.
        wingPosition.x = position.x + 50f;
        wingPosition.y = position.y + 50f;
        startPos.x = position.x;
        startPos.y = position.y;
        // The overlay starts drawing at the camera zoom and then grows by 0.1 per frame up to 1.
        scale = GameManager.stateMachine.zoom;
    }

    protected void pullToPlayer() {
        removeFromParent();
        // swing half a turn around the pivot first, then fly to the fruit counter
        if (!orbitDone) {
            position.x = GeometryUtils.rotatedPointX(wingPosition.x, wingPosition.y, startPos.x, startPos.y, -orbitAngle);
            position.y = GeometryUtils.rotatedPointY(wingPosition.x, wingPosition.y, startPos.x, startPos.y, -orbitAngle);

            // orbitAngle grows by orbitSpeed (10) per call, so the swing ends after 18 calls at
            // 180.
            orbitAngle += orbitSpeed;
            if (orbitAngle >= 180) {
                orbitDone = true;
            }
        } else {
            // Eases 9% per call on x and 5% per call on y, so the path curves.
            position.x = GeometryUtils.interpolate(position.x, FruitsHudContainer.getPositionX(), 0.09f);
            position.y = GeometryUtils.interpolate(position.y, FruitsHudContainer.getPositionY(), 0.05f);

            // Finishes on the x distance to targetPoint, not on the HUD position it eases toward.
            boolean foundFruit = Math.abs(position.x - targetPoint.x) < 10;
            if (foundFruit) {
                markedForRemoval = true;

                GamePlayView.world.animatedObjects.remove(this);
                // Adds exactly one fruit, with no candyMultiplier.
                FruitManager.setFruitCount(1 + FruitManager.getFruitCount());
            }
        }
    }

    public void applyVelocity() {
        // The speed passed to the path is scaled by frameInterval, because this runs only once
        // every frameInterval frames.
        velocity = path.update(position, velocity, depth * frameInterval, 0);
        position.x += velocity.x;
        position.y += velocity.y;
    }

    public void detachWings() {
        // Clears six wing and feather attachments; the "candy" attachment stays.
        wingsAnim.spineActor.skeleton.setAttachment("wing_base", null);
        wingsAnim.spineActor.skeleton.setAttachment("feather2", null);
        wingsAnim.spineActor.skeleton.setAttachment("feather3", null);

        wingsAnim.spineActor.skeleton.setAttachment("wing_base2", null);
        wingsAnim.spineActor.skeleton.setAttachment("feather4", null);
        wingsAnim.spineActor.skeleton.setAttachment("feather5", null);
    }

    @Override
    public void update() {

        frameCounter++;
        if(hasWings) {
            wingsAnim.spineActor.update();
        }

        // While the player aims, nearby candies are drawn in every frame, not on the frameInterval
        // step.
        if(PlayerController.isAiming && !autoMove && !launched){
            float distance = GeometryUtils.squaredDistanceBetween(position, GamePlayView.player.position);

            // Compares squared distance with 350² so no square root is needed.
            if (distance <= 350f * 350f) {
                position.x = GeometryUtils.interpolate(position.x, GamePlayView.player.position.x, pullProgress);
                position.y = GeometryUtils.interpolate(position.y, GamePlayView.player.position.y, pullProgress);
                pullProgress += pullAcceleration;

                if (pullProgress > 1) pullProgress = 1;
            }
            animator.update();
            behaviour.update();
        }else if (launched) {
            pullToPlayer();
            animator.update();
            behaviour.update();
        }else if (frameCounter >= frameInterval) {
            frameCounter = 0;
            if(path != null){
                applyVelocity();
            }
            else if (hasWings) {
                applyFall();
                position.x = GeometryUtils.interpolate(position.x, wingTargetX, 0.05f * frameInterval);

                // Wings come off once, on the first step after snapToGround reports ground.
                if (isSolid && !wingsDetached) {
                    wingsDetached = true;
                    detachWings();
                }

                snapToGround();
            } else if(bobbing)
                bob();

            // A running pickupTimer lifts the candy 1 unit per step until it fires. It then
            // launches, and the launched branch takes over from the next frame.
            if (pickupTimer.isRunning()) {
                if (pickupTimer.tick()) {
                    pickupTimer.stop();
                    launch();
                }
                position.y = position.y - 1f;
            }

            if (hasWings) {
                // The counter was just reset to 0 and is bumped to 1 here, so the next frame
                // reaches frameInterval. Winged candies therefore step every frame.
                frameCounter++;
                if (!isSolid) {
                    wingsAnim.spineActor.skeleton.setPosition(position.x, position.y + 5f);
                } else {
                    // After landing, lifeTimer starts once, and the candy is removed when it
                    // fires.
                    if (!lifeTimer.isRunning()) {
                        lifeTimer.start();
                    }

                    if (lifeTimer.tick()) {
                        markedForRemoval = true;
                        lifeTimer.stop();
                    }
                }

            }
            animator.update();
            behaviour.update();
        }

    }

    @Override
    public void move(float dx, float dy, float radians) {
        // Moves baseY with the parent: first the translation dy, then the y change the rotation by
        // radians adds to this candy. Since bob sets y from baseY, without this a moved candy
        // would snap back.
        baseY += dy;
        baseY = GeometryUtils.rotatedPointY(parent.position.x, parent.position.y, position.x, position.y, radians) - position.y + baseY;

        super.move(dx, dy, radians);
    }

    @Override
    public void onSignal(int signalId) {

    }

    @Override
    public void onSignalValue(int signalId, float value, String payload) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        if (launched) {
            // Grows the draw scale by 0.1 per frame up to 1.
            scale += 0.1f;
            if (scale > 1) scale = 1;
            super.renderOverlay(batch);
            if (hasWings) {
                SpineActor.draw(batch, wingsAnim.spineActor.skeleton);
            }
            // Drawn in screen space, without the camera offset, and scaled about half the collider
            // size.
            Bitmap.drawBitmapTransformed(batch, animator.cells[animator.currentAnimation][animator.currentFrame].region, (int) position.x, (int) position.y,
                    behaviour.getWidth() / 2.0F, behaviour.getHeight() / 2.0F, 0f, scale, scale);
        } else {
            if (hasWings)
                SpineActor.draw(batch, wingsAnim.spineActor.skeleton);

            // Drawn in world space, centred on position and shifted by the camera offset.
            Bitmap.drawBitmapTransformed(batch, animator.cells[animator.currentAnimation][animator.currentFrame].region,
                    (int) (position.x - GamePlayView.world.cameraOffset.x - (animator.getWidth() / 2)),
                    (int) (position.y - GamePlayView.world.cameraOffset.y - (animator.getHeight() / 2)),
                    0f, 0f,
                    rotation, 1f, 1f);
        }
    }

    @Override
    public void render(PolygonSpriteBatch batch, Vector3 cameraOffset) {
        super.renderOverlay(batch);
        // Winged candies draw only the skeleton, which carries the candy attachment.
        if (hasWings)
            SpineActor.drawWithOffset(batch, wingsAnim.spineActor.skeleton, cameraOffset);
        else
            Bitmap.drawBitmapTransformed(batch, animator.cells[animator.currentAnimation][animator.currentFrame].region,
                    (int) (position.x - cameraOffset.x - (animator.getWidth() / 2)),
                    (int) (position.y - cameraOffset.y - (animator.getHeight() / 2)),
                    0f, 0f,
                    rotation, 1f, 1f);

        renderDebugEdges(batch, cameraOffset);
    }

    @Override
    public boolean canInteract(Actor other) {
        // Only an actor with typeId 100 can collect the candy. Auto-move, fixed, already removed
        // and launched candies are skipped. The method always returns false, and the pickup
        // happens as a side effect.
        if (PlayerController.autoMoveActive || fixedPosition || markedForRemoval || launched || other.typeId != 100)
            return false;

        collect();
        return false;
    }

    @Override
    public void deallocate() {

    }
}
