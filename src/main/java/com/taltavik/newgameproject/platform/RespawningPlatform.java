/*
 * A themed platform that moves in y by a fixed step each frame, carries a riding player with it,
 * and jumps to the opposite camera edge after leaving the view once its frame timer fires.
 * loadProperties picks the skin from the level theme and reads speed and spawn delay. initSkin
 * loads the skeleton in its spawn pose, and the constructor builds the collider and the initial
 * bounds. Each update moves the platform, moves the rider by the same step, may wrap it, and then
 * clears playerRiding, which must be set again before every update. canInteract attaches
 * qualifying entities as children.
 */
package com.taltavik.newgameproject.platform;

import static com.taltavik.newgameproject.AnimationIds.animBounce;
import static com.taltavik.newgameproject.AnimationIds.animIdle;
import static com.taltavik.newgameproject.AnimationIds.animSpawn;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.AnimationIds.PlatformType;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.state.PlayerController;

public class RespawningPlatform extends Actor {

    /**
     * The spawn point that resetObject restores.
     */
    private float startX, startY, startZ;
    /**
     * Gates wrapping. It is created and started in loadProperties, so each resetObject starts a
     * fresh timer.
     */
    private FrameTimer spawnTimer;

    /**
     * Set in initSkin to 2, 3 or 4 times the animator height, depending on theme.
     */
    private int platformHeight;
    /**
     * True when the collider touched the player on the last updateContact. It is used to start a
     * bounce only when riding begins.
     */
    private boolean wasContacting;
    /**
     * Cleared at the end of each update, so it is true only if set since the last one.
     */
    public boolean playerRiding;

    private PlatformType platformType;
    /**
     * Assigned only for the egg skin, and read only by aimEyes.
     */
    private Bone eyesBone;

    public RespawningPlatform(float x, float y, float z, MapWrapper<String, String> properties) {
        // canInteract skips entities with typeId 326 only through its own filters. This value is
        // not among those it excludes.
        typeId = 326;
        this.startX = x;
        this.startY = y;
        this.startZ = z;

        position = new Vector3(x, y, z);
        this.properties = properties;
        loadProperties(properties);
        // Must follow loadProperties, which sets platformType.
        initSkin();

        this.properties = properties;

        behaviour = new SkeletonCollider(animator.spineActor.skeleton);
        behaviour.update();
        // Fills the bounds now, so containsPoint has values before any pause.
        onPause();
    }

    /**
     * Each case loads the theme's assets, configures the spawn animation, advances it one frame,
     * and sets platformHeight. DEAD and MUSHROOM reuse the witch assets. A null platformType
     * throws NullPointerException in this switch.
     */
    private void initSkin() {
        switch (platformType) {
            case PLATFORM_CANDY:
                Constants.loadCandyPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.candyPlatformAtlas, Constants.candyPlatformSkeleton));
                animator.configure(animSpawn, false, -1);
                animator.update();
                platformHeight = animator.getHeight() * 2;
                break;

            case PLATFORM_EGG:
                Constants.loadEggPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.eggPlatformAtlas, Constants.eggPlatformSkeleton));
                animator.configure(animSpawn, false, -1);
                animator.update();
                platformHeight = animator.getHeight() * 2;
                eyesBone = animator.spineActor.skeleton.findBone("eyes");
                break;

            case PLATFORM_FOREST:
                Constants.loadForestPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.forestPlatformAtlas, Constants.forestPlatformSkeleton));
                animator.configure(animSpawn, false, -1);
                animator.update();
                platformHeight = animator.getHeight() * 2;
                break;

            case PLATFORM_PIRATE:
                Constants.loadPiratePlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.piratePlatformAtlas, Constants.piratePlatformSkeleton));
                animator.configure(animSpawn, false, -1);
                animator.update();
                platformHeight = animator.getHeight() * 2;
                break;

            case PLATFORM_ISLAND:
                Constants.loadIslandPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.islandPlatformAtlas, Constants.islandPlatformSkeleton));
                animator.configure(animSpawn, false, -1);
                animator.update();
                platformHeight = animator.getHeight() * 4;
                break;

            case PLATFORM_WITCH:
                Constants.loadWitchPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.witchPlatformAtlas, Constants.witchPlatformSkeleton));
                animator.configure(animSpawn, false, -1);
                animator.update();
                platformHeight = animator.getHeight() * 3;
                break;

            case PLATFORM_DEAD:
                Constants.loadWitchPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.witchPlatformAtlas, Constants.witchPlatformSkeleton));
                animator.configure(animSpawn, false, -1);
                animator.update();
                platformHeight = animator.getHeight() * 3;
                break;

            case PLATFORM_MUSHROOM:
                Constants.loadWitchPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.witchPlatformAtlas, Constants.witchPlatformSkeleton));
                animator.configure(animSpawn, false, -1);
                animator.update();
                platformHeight = animator.getHeight() * 3;
                break;

            case PLATFORM_SPEECH:
                Constants.loadSpeechPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.speechPlatformAtlas, Constants.speechPlatformSkeleton));
                animator.configure(animSpawn, false, -1);
                animator.update();
                platformHeight = animator.getHeight() * 3;
                break;

            case PLATFORM_WILDWEST:
                Constants.loadWildWestPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.wildWestPlatformAtlas, Constants.wildWestPlatformSkeleton));
                animator.configure(animSpawn, false, -1);
                animator.update();
                platformHeight = animator.getHeight() * 3;
                break;
        }
    }

    /**
     * A negative speed wraps toward the top, and zero or positive wraps toward the bottom.
     */
    private void wrapByDirection() {

        if (depth < 0) {
            wrapToTop();
            return;
        }

        wrapToBottom();
    }

    /**
     * Puts the eye bone on an ellipse, 5 units wide and 4 tall, toward the player. An angle of 0
     * gives (5, 0).
     */
    private void aimEyes(){
        double angle = GeometryUtils.negAngleBetween(position, GamePlayView.player.position);

        float eyeX = 5.0f * GeometryUtils.cosDegrees((float) angle);
        float eyeY = GeometryUtils.sinDegrees((float) angle) * 4.0f;

        eyesBone.setX(eyeX);
        eyesBone.setY(eyeY);
    }
    /**
     * Because || short-circuits, tick() runs only once y is past CameraManager.getTop(), so the
     * delay counts only while the platform is out of range. On wrapping, a rider is released, not
     * carried.
     */
    private void wrapToBottom() {

        if (position.y <= CameraManager.getTop() || !spawnTimer.tick()) {
            return;
        }

        position.y = CameraManager.getBottom() - animator.getHeight();

        if (playerRiding) {
            playerRiding = false;
            PlayerController.landedThisFrame = false;
            GamePlayView.player.isSolid = false;
        }

    }

    private void wrapToTop() {


        // Waits until y is above the camera bottom by at least four animator heights, and then for
        // the timer.
        if (position.y >= CameraManager.getBottom() - (animator.getHeight() * 4) || !spawnTimer.tick()) {
            return;
        }

        if (playerRiding) {
            playerRiding = false;
            PlayerController.landedThisFrame = false;
            GamePlayView.player.isSolid = false;
        }

        position.y = CameraManager.getTop() + animator.getHeight();
    }

    /**
     * Moves the rider in y by the platform's step and leaves x alone. updateContact runs every
     * frame here, whether or not the player is riding.
     */
    private void carryRider() {

        if (playerRiding) {

            float newY = GamePlayView.player.position.y + depth;
            GamePlayView.player.setPosition3(GamePlayView.player.position.x, newY);

        }

        updateContact();
    }

    /**
     * Snaps the rider's bottom 2 units past the collider crossing nearest previousY at the rider's
     * x. A surface at 100 with height 40 gives y 82. A null result leaves the rider unmoved.
     */
    private void snapRider(Actor riderToSnap, SkeletonCollider collider, float previousY) {

        float[] yIntersections = collider.yIntersections(riderToSnap.position.x);

        if (yIntersections == null) {
            return;
        }

        float snapToY = GeometryUtils.nearestValue(yIntersections, previousY);
        riderToSnap.position.y = snapToY - (riderToSnap.behaviour.getHeight() / 2) + 2.0f;

    }

    /**
     * Also called from resetObject, which re-reads speed and restarts the timer. A theme missing
     * from the switch leaves platformType null.
     */
    private void loadProperties(MapWrapper<String, String> properties) {

        if (properties.containsKey("breakable")) {
            breakable = true;
        }

        switch (LevelManager.getCurrentLevel().getTheme()) {
            case ISLAND:
                platformType = PlatformType.PLATFORM_ISLAND;
                break;

            case SPEECH:
                platformType = PlatformType.PLATFORM_SPEECH;
                break;

            case CANDY:
                platformType = PlatformType.PLATFORM_CANDY;
                break;

            case PIRATE:
                platformType = PlatformType.PLATFORM_PIRATE;
                break;

            case FOREST:
                platformType = PlatformType.PLATFORM_FOREST;
                break;

            case WILDWEST:
                platformType = PlatformType.PLATFORM_WILDWEST;
                break;

            case EGG:
                platformType = PlatformType.PLATFORM_EGG;
                break;
            case MUSHROOM:
                platformType = PlatformType.PLATFORM_MUSHROOM;
                break;
            case WITCH:
                platformType = PlatformType.PLATFORM_WITCH;
                break;
            case DEAD:
                platformType = PlatformType.PLATFORM_DEAD;
                break;
        }

        // Parsed as a float, so fractional speeds work. The sign sets the travel and wrap
        // direction.
        depth = Float.parseFloat(properties.getOrDefault("movementSpeed", "1"));
        // The delay value is passed to FrameTimer and read as a float.
        float spawnFrames = Float.parseFloat(properties.getOrDefault("spawnTimer", "1"));
        spawnTimer = new FrameTimer(spawnFrames);
        spawnTimer.start();
    }

    /**
     * Starts a single bounce on the frame riding begins without prior contact, then records the
     * current contact for the next call.
     */
    public void updateContact() {
        if (playerRiding && !wasContacting) {
            animator.configure(animBounce, false, 1);
        }

        wasContacting = behaviour.collidesWith(GamePlayView.player.behaviour);
    }

    @Override
    public void update() {

        if (launched) {
            behaviour = null;
            integrateMotion();
        } else {
            // The move, then the rider carry, then the wrap, in that order. A rider is moved by
            // the same step before a wrap can release it.
            position.y += depth;
            carryRider();
            wrapByDirection();
        }

        if(platformType == PlatformType.PLATFORM_EGG){
            aimEyes();
        }

        animator.update();

        if (!GamePlayView.player.isSolid) {
            wasContacting = false;
        }

        if (behaviour != null) {
            behaviour.update();
        }

        playerRiding = false;

    }

    @Override
    public void onSignal(int id) {
        // Only the end of a bounce returns the skin to idle.
        if (id == animBounce) {
            animator.configure(animIdle, false, -1);
        }
    }

    @Override
    public void onSignalValue(int id, float value, String string) {
    }

    @Override
    public void onMessage(int message, GameObject extraInfo) {
        switch (message) {
            // Only message 607 is handled. It calls onStart.
            case 607:
                onStart();
                break;
        }
    }

    @Override
    public void render(PolygonSpriteBatch pbatch, Vector3 point) {
        SpineActor.drawWithOffset(pbatch, animator.spineActor.skeleton, point);

        if (tint != null) {
            // Set after drawing, so the tint shows from the next render.
            animator.spineActor.skeleton.setColor(tint);
        }

        if (behaviour != null) {
            behaviour.draw(pbatch, point);
        }

        renderDebugEdges(pbatch, point);
    }

    /**
     * Always returns false; the work is the side effect. An entity that passes the type and state
     * filters and whose bottom edge is less than behaviour.polygon.getMinY() + 15 becomes a child and is
     * snapped onto the surface.
     */
    @Override
    public boolean canInteract(Actor entity) {
        if ((entity.typeId == 100) && (PlayerController.isChingzilla)) {
            onStart();
        } else if ((entity.typeId != 304) && (entity.typeId != 100) &&
                (!entity.isInvulnerable) && (entity.typeId != 302)
                && (entity.typeId != 310) && (entity.path == null) && (!entity.isActive)) {


            // The entity's bottom edge must be less than the collider top plus 15.
            if ((entity.position.y + (entity.behaviour.getHeight() / 2)) < (behaviour.polygon.getMinY() + 15)) {
                if (entity.isOnScreen || entity.isFacingLeft || entity.isLocked) {
                    entity.velocity.y = 0;


                    entity.isSolid = true;

                    addChild(entity);
                    snapRider(entity, (SkeletonCollider) this.behaviour, entity.position.y + (entity.behaviour.getHeight() / 2));
                }
            }
        }
        return false;
    }

    /**
     * Tests whether the bounds overlap the rectangle, with the vertical test widened by three
     * animator heights each way. A height of 50 widens it by 150 on both sides.
     */
    @Override
    public boolean containsPoint(Bounds boundingRectangle) {
        return (leftBound < boundingRectangle.getRight() && rightBound > boundingRectangle.getLeft() && topBound < boundingRectangle.getBottom() + animator.getHeight() * 3
                && bottomBound > boundingRectangle.getTop() - animator.getHeight() * 3);
    }

    @Override
    public void deallocate() {

    }

    /**
     * Bounds span 80 units above and 160 below the collider, and 30 past each side of the scaled
     * half-width. Without a collider, the animator size is used.
     */
    @Override
    public void onPause() {
        if (behaviour != null) {
            topBound = behaviour.polygon.getMinY() - 80;
            bottomBound = behaviour.polygon.getMaxY() + 160;
            leftBound = position.x - ((behaviour.getWidth() * scaleX) / 2.0f) - 30;
            rightBound = position.x + ((behaviour.getWidth() * scaleX) / 2.0f) + 30;
        } else if (animator != null) {
            topBound = position.y - animator.getHeight();
            bottomBound = position.y + animator.getHeight();
            leftBound = position.x - animator.getWidth();
            rightBound = position.x + animator.getWidth();
        }
    }

    @Override
    public void resetObject() {
        super.resetObject();

        launched = false;
        // Reloads speed and restarts the spawn timer. initSkin is not rerun, so the skin stays the
        // same.
        loadProperties(properties);

        position.x = startX;
        position.y = startY;
        position.z = startZ;
        speedScale = 1.0f;
        animator.spineActor.skeleton.getRootBone().setScale(1.0f);
        // Rebuilt because a launch sets behaviour to null.
        behaviour = new SkeletonCollider(animator.spineActor.skeleton);
        behaviour.update();
    }
}
