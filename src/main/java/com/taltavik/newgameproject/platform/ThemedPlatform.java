/*
 * A Spine-skeleton platform whose art comes from the current level's theme. Its y moves by gravity
 * while the player stands on it, and it carries the player by the same amount. parseProperties
 * must run before setupAnimations because it sets platformType, which chooses the assets. The
 * animator must exist before the SkeletonCollider is built from its skeleton. The public flag
 * playerOnTop is cleared at the end of every update, so something else must set it again before
 * the next one. Other eligible actors that land on top become children and are snapped onto the
 * skeleton's surface.
 */
package com.taltavik.newgameproject.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.Vector3;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.InteractableSwitch;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.state.PlayerController;

public class ThemedPlatform extends Actor{

    public float gravity;
    public boolean playerOnTop;
    public AnimationIds.PlatformType platformType;

    private Bone eyesBone;
    private boolean playerWasTouching;
    private boolean falling;
    private FrameTimer landingTimer = new FrameTimer(.4f);
    private Vector3 spawnPosition;




    public ThemedPlatform(float x, float y, float z, MapWrapper<String, String> properties) {

        typeId = 311;
        position = new Vector3(x, y, z);
        // A copy, so moving the platform never changes where resetObject returns it.
        spawnPosition = new Vector3(position);

        parseProperties(properties);
        setupAnimations();

        // The idle animation is configured before the collider is built, so the collider starts
        // from the idle pose.
        animator.configure(AnimationIds.PLATFORM_IDLE, false, -1);
        behaviour = new SkeletonCollider(animator.spineActor.skeleton);

        // The animator is updated once before onPause so the bounds are computed from a collider
        // on a posed skeleton.
        animator.update();
        onPause();
        landingTimer.start();
    }




    private void setupAnimations() {
        // If the level theme matched no case in parseProperties, platformType is null, and
        // switching on a null enum throws NullPointerException.
        switch (platformType){
            case PLATFORM_ISLAND:
                Constants.loadIslandPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.islandPlatformAtlas, Constants.islandPlatformSkeleton));
                break;
            case PLATFORM_SPEECH:
                Constants.loadSpeechPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.speechPlatformAtlas, Constants.speechPlatformSkeleton));
                break;
            case PLATFORM_CANDY:
                Constants.loadCandyPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.candyPlatformAtlas, Constants.candyPlatformSkeleton));
                break;
            case PLATFORM_PIRATE:
                Constants.loadPiratePlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.piratePlatformAtlas, Constants.piratePlatformSkeleton));
                break;
            case PLATFORM_FOREST:
                Constants.loadForestPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.forestPlatformAtlas, Constants.forestPlatformSkeleton));
                break;
            case PLATFORM_WILDWEST:
                Constants.loadWildWestPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.wildWestPlatformAtlas, Constants.wildWestPlatformSkeleton));
                break;
            case PLATFORM_EGG:
                Constants.loadEggPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.eggPlatformAtlas, Constants.eggPlatformSkeleton));
                // Only the egg platform looks up the eyes bone; updateEyes runs only for that
                // type, so the other types never read the null field.
                eyesBone = animator.spineActor.skeleton.findBone("eyes");
                break;
            case PLATFORM_WITCH:
                Constants.loadWitchPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.witchPlatformAtlas, Constants.witchPlatformSkeleton));
                break;
            case PLATFORM_MUSHROOM:
                Constants.loadWitchPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.witchPlatformAtlas, Constants.witchPlatformSkeleton));
                break;
            case PLATFORM_DEAD:
                Constants.loadWitchPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.witchPlatformAtlas, Constants.witchPlatformSkeleton));
                break;

        }
    }




    private void updateEyes() {
        // The eyes follow the player: the angle from platform to player sets the bone's offset.
        double angle = GeometryUtils.negAngleBetween(position, GamePlayView.player.position);

        // Cosine and sine are scaled by 5 and 4, so the eyes move on an ellipse 5 wide and 4 tall.
        // For example, an angle of 0 gives (5, 0).
        float boneX = 5 * GeometryUtils.cosDegrees((float) angle);
        float boneY = 4 * GeometryUtils.sinDegrees((float) angle);

        eyesBone.setX(boneX);
        eyesBone.setY(boneY);
    }




    private void applyGravity() {
        if (falling || playerOnTop) {
            // Applied once per non-launched update, so a gravity of 1.5 moves the platform 1.5
            // units each frame while the condition holds.
            position.y += gravity;
        }
    }




    private void updatePlayerPosition() {
        if (playerOnTop) {
            // The player is shifted by the same gravity as the platform, so it stays at the same
            // height relative to the platform.
            float playerY = GamePlayView.player.position.y + gravity;
            GamePlayView.player.setPosition3(GamePlayView.player.position.x, playerY);
        }
        checkPlayerContact();
    }




    // Places the actor so that its bottom rests on the nearest skeleton surface
    private void snapToGround(Actor other, SkeletonCollider surface, float centerY) {
        // The skeleton surface is sampled at the actor's x; when no edge crosses that x, the actor
        // is left where it is.
        float[] intersections = surface.yIntersections(other.position.x);
        if (intersections != null) {
            float surfaceY = GeometryUtils.nearestValue(intersections, centerY);
            // The actor's bottom edge lands 2 units past the nearest surface. For example,
            // surfaceY 300 and height 40 give y = 300 - 20 + 2 = 282.
            other.position.y = surfaceY - other.behaviour.getHeight() / 2.0f + 2;
        }
    }




    private void parseProperties(MapWrapper<String, String> properties) {
        // Float.parseFloat accepts the trailing f, so the default parses to 1.5.
        gravity = Float.parseFloat(properties.getOrDefault("gravity", "1.5f"));
        if (properties.containsKey("breakable")) breakable = true;

        switch (LevelManager.getCurrentLevel().getTheme()){
            case ISLAND:
                platformType = AnimationIds.PlatformType.PLATFORM_ISLAND;
                break;
            case SPEECH:
                platformType = AnimationIds.PlatformType.PLATFORM_SPEECH;
                break;
            case CANDY:
                platformType = AnimationIds.PlatformType.PLATFORM_CANDY;
                break;
            case PIRATE:
                platformType = AnimationIds.PlatformType.PLATFORM_PIRATE;
                break;
            case FOREST:
                platformType = AnimationIds.PlatformType.PLATFORM_FOREST;
                break;
            case WILDWEST:
                platformType = AnimationIds.PlatformType.PLATFORM_WILDWEST;
                break;
            case EGG:
                platformType = AnimationIds.PlatformType.PLATFORM_EGG;
                break;
            case MUSHROOM:
                platformType = AnimationIds.PlatformType.PLATFORM_MUSHROOM;
                break;
            case WITCH:
                platformType = AnimationIds.PlatformType.PLATFORM_WITCH;
                break;
            case DEAD:
                platformType = AnimationIds.PlatformType.PLATFORM_DEAD;
                break;
        }
    }




    public void checkPlayerContact() {
        // The landing animation starts only on the frame when the player is on top but was not
        // touching on the previous frame.
        if (playerOnTop && !playerWasTouching) {
            animator.configure(AnimationIds.PLATFORM_LAND, false, 1);
        }
        // This is stored after the check so the next frame can detect a new contact.
        playerWasTouching = behaviour.collidesWith(GamePlayView.player.behaviour);
    }




    // ---------- Game Object Functions ----------
    @Override
    public void update() {
        // The saved position comes before any movement, so it holds the previous frame's position.
        saveLastPosition();

        if (launched) {
            behaviour = null;
            integrateMotion();
        } else {
            applyGravity();
            updatePlayerPosition();
        }

        animator.update();
        if (behaviour != null) behaviour.update();
        if (platformType == AnimationIds.PlatformType.PLATFORM_EGG) updateEyes();
        // While the player is not solid, the contact memory is cleared, so its next landing plays
        // the landing animation again.
        if (!GamePlayView.player.isSolid){
            playerWasTouching = false;
        }
        playerOnTop = false;
        moveChildren();
    }

    @Override
    public void onSignal(int signal) {
        // When the landing animation sends its signal, it hands over to the landed animation.
        if (signal == AnimationIds.PLATFORM_LAND) {
            animator.configure(AnimationIds.PLATFORM_LANDED, false, -1);
        }
    }

    @Override
    public void onSignalValue(int signal, float value, String name) {

    }

    @Override
    public void onMessage(int messageId, GameObject sender) {
        switch (messageId){
            case 607:
                onStart2();
                break;
        }
    }

    @Override
    public void render(PolygonSpriteBatch batch, Vector3 offset) {

        SpineActor.drawWithOffset(batch, animator.spineActor.skeleton, offset);
        // The tint is set after drawing, so a new tint first shows on the next frame's draw.
        if (tint != null) animator.spineActor.skeleton.setColor(tint);
        renderDebugEdges(batch, offset);
        if (behaviour != null) behaviour.draw(batch, offset);
    }

    @Override
    public boolean canInteract(Actor other) {

        // Excluded are the player and types 304, 302 and 310, along with invulnerable actors,
        // actors on a path and active actors.
        if (other.typeId == 100 && PlayerController.isChingzilla) onStart2();
        else if (other.typeId != 304 && other.typeId != 100
                && !other.isInvulnerable
                && other.typeId != 302 && other.typeId != 310
                && other.path == null && !other.isActive) {

            boolean onScreen = other.isOnScreen;
            boolean facingLeft = other.isFacingLeft;
            boolean locked = other.isLocked;

            // The actor counts as above if its bottom edge is less than 15 units past the collider
            // polygon's minimum y.
            boolean above = other.position.y + other.behaviour.getHeight() / 2.0f < this.behaviour.polygon.getMinY() + 15;
            if (above && (onScreen || facingLeft || locked)) {
                other.isSolid = true;
                addChild(other);
                // The actor is made solid and parented first, then its bottom edge is snapped onto
                // the nearest skeleton surface.
                snapToGround(other, (SkeletonCollider) this.behaviour, other.position.y + other.behaviour.getHeight() / 2.0f);
            }
        }
        // Always returns false, whatever the branch did.
        return false;
    }




    @Override
    public void onSwitchEvent(InteractableSwitch source, String name, float value) {
        if (name.equalsIgnoreCase("speed")) depth = value;
        if (name.equalsIgnoreCase("scale")) speedScale = value;
        if (name.equalsIgnoreCase("gravity")) gravity = value;
    }




    @Override
    public void deallocate() {

    }




    @Override
    public void onPause() {
        // For example, position (100, 200), collider width 50 and scaleX 1 give left 45, right
        // 155, top 120 and bottom 360.
        topBound = position.y - 80;
        bottomBound = position.y + 160;
        if (behaviour != null){
            leftBound= position.x - behaviour.getWidth() * scaleX / 2 - 30;
            rightBound=position.x + behaviour.getWidth() * scaleX / 2 + 30;
        }
        else if (animator != null){
            // When the collider is null, for example after a launch, the animator width gives the
            // horizontal bounds instead.
            leftBound=position.x - animator.getWidth() * scaleX / 2 - 30;
            rightBound=position.x + animator.getWidth() * scaleX / 2 + 30;
        }
    }

    @Override
    public void resetObject() {


        super.resetObject();
        speedScale = 1;
        animator.spineActor.skeleton.getRootBone().setScale(1.f);
        launched = false;

        position.copyFrom(spawnPosition);
        onPause();
        rotation = 0;
        // The collider is rebuilt and updated right away, because update drops it on launch and
        // canInteract reads its polygon.
        behaviour = new SkeletonCollider(animator.spineActor.skeleton);
        behaviour.update();
    }
}
