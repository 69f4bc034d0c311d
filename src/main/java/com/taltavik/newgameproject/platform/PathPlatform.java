/*
 * A themed platform that can follow a path, rotate in one of several modes, carry the player and
 * its attached children, and play a bounce when a rider lands. loadProperties reads speed, angles,
 * rotation mode and path mode, and picks the skin from a RAFT levelType or else the level theme.
 * initSkin then builds the skeleton, and the constructor builds the collider from it. Each update
 * saves a reference pose, rotates, advances along the path, moves the player, and moves children
 * by the frame's deltas. It then clears playerRiding, so that flag must be set again before every
 * update for the rider to be carried.
 */
package com.taltavik.newgameproject.platform;

import static com.taltavik.newgameproject.AnimationIds.animBounce;
import static com.taltavik.newgameproject.AnimationIds.animIdle;
import static com.taltavik.newgameproject.AnimationIds.animRaftBounce;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.AnimationIds.PlatformType;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.InteractableSwitch;
import com.taltavik.newgameproject.state.PlayerController;

public class PathPlatform extends Actor {

    /**
     * update clears this at the end of every frame. It is true during updateRider and
     * updateContact only if something set it since the last update.
     */
    public boolean playerRiding;

    /**
     * Set in loadProperties. It chooses the assets in initSkin, the bounce animation in
     * updateContact, and whether update calls aimEyes.
     */
    private PlatformType platformType;
    /**
     * A separate Vector3 from position, so moving the platform leaves this spawn point intact for
     * resetObject.
     */
    private Vector3 initialPosition;

    /**
     * Only the egg skin assigns this. update calls aimEyes only for that type, so other skins
     * never read it.
     */
    private Bone eyesBone;
    /**
     * True when the collider touched the player on the last updateContact. A bounce starts only
     * when riding begins while this is false.
     */
    private boolean wasContacting;

    // 1 = pingPong, 2 = once, 3 = loop, 4 = follow path direction
    private int rotationMode;

    /**
     * Degrees added to rotation each frame. Zero leaves rotation fixed, makes updateRider
     * translate the rider instead of rotating it, and turns off mode 4 alignment.
     */
    private float angularVelocity;
    /**
     * In pingPong mode, the angle where the spin reverses. reverseRotation swaps it with
     * startAngle on each turn.
     */
    private float destinationAngle;
    private float startAngle;
    /**
     * rotation before this frame's step. moveRiderAlongPath turns the rider by rotation -
     * previousAngle.
     */
    private float previousAngle;

    /**
     * This frame's displacement, set only by applyVelocity. It stays zero when there is no path,
     * and it is reused to move the rider by the same amount.
     */
    private float velocityX;
    private float velocityY;

    /**
     * Passed unchanged to path.update every frame.
     */
    private int pathType;

    /**
     * Sets no fields. A subclass using it must assign position, animator, behaviour and properties
     * before update, render or resetObject.
     */
    protected PathPlatform(){

    }

    /**
     * The idle animation is advanced four frames before the collider is built, so the collider
     * takes the skeleton's pose after those frames. velocity starts as a zero vector and
     * later holds the path direction.
     */
    public PathPlatform(float x, float y, float z, MapWrapper<String, String> properties) {
        super();
        // canInteract skips entities with typeId 302, so two of these platforms never attach to
        // each other.
        typeId = 302;

        position = new Vector3(x,y,z);
        initialPosition = new Vector3(x,y,z);
        // The first path.update call receives a zero direction.
        velocity = new Vector3();
        this.properties = properties;
        // Must run before initSkin, which switches on the platformType set here.
        loadProperties(properties);
        initSkin();
        animator.configure(animIdle,false,-1);
        animator.update();
        animator.update();
        animator.update();
        animator.update();

        behaviour = new SkeletonCollider(animator.spineActor.skeleton);
        behaviour.setLayer("layerPlatform");
        behaviour.update();
    }

    /**
     * Each case loads that theme's assets through Constants and wraps them in a SpineActor and
     * SkeletonEntity. Switching on a null platformType throws NullPointerException, and a type
     * with no case leaves animator null.
     */
    private void initSkin() {

        switch (platformType) {

            case PLATFORM_CANDY:
                Constants.loadCandyPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.candyPlatformAtlas, Constants.candyPlatformSkeleton));
                break;

            case PLATFORM_EGG:
                Constants.loadEggPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.eggPlatformAtlas, Constants.eggPlatformSkeleton));
                eyesBone = animator.spineActor.skeleton.findBone("eyes");

                break;

            case PLATFORM_FOREST:
                Constants.loadForestPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.forestPlatformAtlas, Constants.forestPlatformSkeleton));
                break;

            case PLATFORM_PIRATE:
                Constants.loadPiratePlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.piratePlatformAtlas, Constants.piratePlatformSkeleton));
                break;

            case PLATFORM_ISLAND:
                Constants.loadIslandPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.islandPlatformAtlas, Constants.islandPlatformSkeleton));
                break;

            // DEAD and MUSHROOM reuse the island assets.
            case PLATFORM_DEAD:
                Constants.loadIslandPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.islandPlatformAtlas, Constants.islandPlatformSkeleton));
                break;

            case PLATFORM_MUSHROOM:
                Constants.loadIslandPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.islandPlatformAtlas, Constants.islandPlatformSkeleton));
                break;

            case PLATFORM_SPEECH:
                Constants.loadSpeechPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.speechPlatformAtlas, Constants.speechPlatformSkeleton));
                break;

            case PLATFORM_WILDWEST:
                Constants.loadWildWestPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.wildWestPlatformAtlas, Constants.wildWestPlatformSkeleton));
                break;
            case PLATFORM_WITCH:
                Constants.loadWitchPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.witchPlatformAtlas, Constants.witchPlatformSkeleton));
                break;

            case PLATFORM_RAFT:
                Constants.loadRaftPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.raftAtlas, Constants.raftJson));
                // A near-zero mix time makes the change from raft bounce back to idle almost
                // instant.
                animator.spineActor.setMix(animRaftBounce,animIdle,0.001f);
                break;
        }
    }

    /**
     * Places the eye bone on an ellipse, 5 units wide and 4 tall, in the direction of the player.
     * At an angle of 0 the offset is (5, 0), and at 90 it is (0, 4).
     */
    private void aimEyes(){
        double angle = GeometryUtils.negAngleBetween(position, GamePlayView.player.position);

        float eyeX = 5.0f * GeometryUtils.cosDegrees((float) angle);
        float eyeY = GeometryUtils.sinDegrees((float) angle) * 4.0f;

        eyesBone.setX(eyeX);
        eyesBone.setY(eyeY);
    }
    /**
     * A rotating platform swings the rider around its centre. Otherwise the rider moves by the
     * platform's displacement plus 1 extra unit of y.
     */
    private void updateRider() {

        if (!playerRiding) {
            return;
        }

        if (angularVelocity != 0) {
            moveRiderAlongPath();
        } else {
            float newX = GamePlayView.player.position.x + velocityX;
            float newY = GamePlayView.player.position.y + velocityY + 1;
            GamePlayView.player.setPosition3(newX, newY);
        }

        // Runs only while riding, so the bounce check needs playerRiding set for this frame.
        updateContact();
    }

    /**
     * Moves the rider by the platform displacement, lifts the point to the rider's centre by half
     * its height, and rotates it around the platform position by this frame's angle change. It
     * then shifts back by the same half height. With no angle change, only the displacement is
     * applied.
     */
    private void moveRiderAlongPath() {
        float riderX = GamePlayView.player.position.x + velocityX;
        float riderY = GamePlayView.player.position.y + velocityY + (GamePlayView.player.behaviour.getHeight() / 2.0f);

        float rotatedX = GeometryUtils.rotatedPointX(position.x, position.y, riderX, riderY, rotation - previousAngle);
        float rotatedY = GeometryUtils.rotatedPointY(position.x, position.y, riderX, riderY, rotation - previousAngle) - (GamePlayView.player.behaviour.getHeight() / 2.0f);

        GamePlayView.player.setPosition3(rotatedX, rotatedY);
    }

    /**
     * velocity holds the direction returned by the path. applyVelocity and
     * mode 4 of updateRotation read it.
     */
    private void updatePathVelocity() {
        velocity = path.update(position, velocity, depth, pathType);
    }

    /**
     * Scales the path direction by depth, the speed. For example, a direction of (1, 0) with depth
     * 2 moves the platform 2 units in x per frame. speedScale is not applied here.
     */
    private void applyVelocity() {

        velocityX = velocity.x * depth;
        velocityY = velocity.y * depth;

        position.x += velocityX;
        position.y += velocityY;

    }

    /**
     * previousAngle is saved before the step so the rider code can see this frame's delta. Mode 3
     * has no branch, so the platform keeps spinning at angularVelocity.
     */
    private void updateRotation() {
        previousAngle = rotation;
        rotation += angularVelocity;

        if (rotationMode == 1) {
            reverseRotation();
        } else if (rotationMode == 2) {
            stopAtDestination();
        } else if (rotationMode == 4 && angularVelocity != 0 && (velocity.x != 0 || velocity.y != 0)) {

            // Only the magnitude of the slope is used, giving 0 to 90 degrees. If x is 0 and y is
            // not, the float division gives Infinity and atan returns 90.
            float destinationAngle = (float) Math.toDegrees(Math.atan(Math.abs((velocity.y / velocity.x))));

            // Mirrors the angle for positive y. A direction of (1, 1) gives 45, which becomes 315.
            if (velocity.y > 0) {
                destinationAngle = 360 - destinationAngle;
            }

            // Keeps the ease on the shorter arc. Rotation 10 with target 315 differs by 305, so
            // the target becomes -45.
            if (Math.abs((rotation - destinationAngle)) > 180) {
                destinationAngle -= 360;
            }

            rotation = GeometryUtils.interpolate(rotation, destinationAngle, 0.01f);
        }
    }

    /**
     * Stops once rotation is an exact float multiple of destinationAngle. From 0 at a step of 3
     * toward 90, it stops after 30 frames. A step of 4 passes 88 and 92 and stops at 180. A
     * destinationAngle of 0 gives NaN, so the spin never stops.
     */
    private void stopAtDestination() {

        if (rotation % (destinationAngle) == 0) {
            angularVelocity = 0;
        }

    }

    /**
     * Within one step of destinationAngle, start and destination swap and the direction flips: 0
     * to 90 at 3 per frame turns back at 90 toward 0.
     */
    private void reverseRotation() {

        float normalizedRotation = GeometryUtils.normalizeAngle(rotation);

        if (GeometryUtils.angleDifference(normalizedRotation, destinationAngle) < Math.abs(angularVelocity)) {
            destinationAngle = startAngle;
            startAngle = normalizedRotation;
            angularVelocity = -angularVelocity;
        }

    }

    /**
     * Finds where the collider crosses the vertical line at the rider's x, picks the crossing
     * nearest previousY, and puts the rider's bottom 2 units past it. A surface at 100 with a
     * rider height of 40 gives y = 100 - 20 + 2 = 82. A null result leaves the rider unmoved.
     */
    private void snapRider(Actor riderToSnap, SkeletonCollider collider, float previousY) {

        float[] yIntersections = collider.yIntersections(riderToSnap.position.x);

        if (yIntersections == null) {
            return;
        }

        float snapToY = GeometryUtils.nearestValue(yIntersections, previousY);
        riderToSnap.position.y = snapToY - (riderToSnap.behaviour.getHeight() / 2) + 2.0f;

    }

    private void loadProperties(MapWrapper<String, String> properties) {
        // movementSpeed, destinationAngle and startAngle are parsed as integers, so a value like
        // "1.5" throws NumberFormatException. angularVelocity accepts decimals.
        depth = Integer.parseInt(properties.getOrDefault("movementSpeed", "2"));
        angularVelocity = Float.parseFloat(properties.getOrDefault("angularVelocity", "0"));
        destinationAngle = Integer.parseInt(properties.getOrDefault("destinationAngle", "0"));
        startAngle = Integer.parseInt(properties.getOrDefault("startAngle", "0"));

        if (properties.containsKey("breakable")) {
            breakable = true;
        }

        // The start angle is applied only when the platform rotates.
        if (angularVelocity != 0) {
            rotation = startAngle;
        }

        // A RAFT levelType overrides the theme. A theme missing from the switch below leaves
        // platformType null.
        String raftCheck = properties.getOrDefault("levelType", "Default");

        if (raftCheck.equals("RAFT")) {
            platformType = PlatformType.PLATFORM_RAFT;
        } else {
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
                case WITCH:
                    platformType = PlatformType.PLATFORM_WITCH;
                    break;
                case MUSHROOM:
                    platformType = PlatformType.PLATFORM_MUSHROOM;
                    break;
                case DEAD:
                    platformType = PlatformType.PLATFORM_DEAD;
                    break;
            }
        }

        // Any other name is treated the same as a missing key and gives mode 4.
        String onceCheck = properties.get("rotationType");
        if(onceCheck != null){
            if (onceCheck.equalsIgnoreCase("once")) {
                rotationMode = 2;
            } else if (onceCheck.equalsIgnoreCase("pingPong")) {
                rotationMode = 1;
            } else if (onceCheck.equalsIgnoreCase("loop")) {
                rotationMode = 3;
            } else {
                rotationMode = 4;
            }

        }else{
            rotationMode = 4;
        }

        // path types: 0 = loop, 1 = pingPong, 2 = once
        String pathTypeName = properties.getOrDefault("pathType", "loop");
        // The match ignores case, and unrecognised names fall back to 0.
        if (pathTypeName.equalsIgnoreCase("pingPong")) {
            setPathType(1);
        } else if (pathTypeName.equalsIgnoreCase("once")) {
            setPathType(2);
        } else {
            setPathType(0);
        }
    }

    /**
     * Starts a single bounce only on the frame riding begins while there was no previous contact.
     * It then records whether the collider currently touches the player, for the next call.
     */
    public void updateContact() {
        if (playerRiding && !wasContacting) {
            if (platformType != PlatformType.PLATFORM_RAFT) {
                animator.configure(animBounce, false, 1);
            } else {
                animator.configure(animRaftBounce, false, 1);
            }
        }

        wasContacting = behaviour.collidesWith(GamePlayView.player.behaviour);
    }

    @Override
    public void update() {
       // Taken before any movement, so moveChildren at the end applies this whole frame's change.
       saveLastPosition();
        if (launched) {
            // A launched platform drops its collider and moves only through integrateMotion, so
            // rotation, path and rider handling stop.
            behaviour = null;
            integrateMotion();
        } else {
            updateRotation();

            if (path != null) {
                updatePathVelocity();
                applyVelocity();
            }

            updateRider();
        }

        animator.update();

        if(platformType == PlatformType.PLATFORM_EGG){
            aimEyes();
        }

        // Forgets the contact while the player is not solid, so the next landing bounces again.
        if (!GamePlayView.player.isSolid) {
            wasContacting = false;
        }

        if (behaviour != null) {
            behaviour.update();
        }

        playerRiding = false;

        moveChildren();
    }

    @Override
    public void onSignal(int id) {
        // Any signal id returns the skin to idle.
        animator.configure(animIdle, false, -1);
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

        // The tint is set after drawing, so it shows from the next render onward.
        if (tint != null) {
            animator.spineActor.skeleton.setColor(tint);
        }

        renderDebugEdges(pbatch, point);

        if (path != null) {
            path.draw(pbatch, point);
        }

        if (behaviour != null) {
            behaviour.draw(pbatch, point);
        }
    }

    /**
     * Always returns false. A qualifying entity whose bottom edge is less than
     * behaviour.polygon.getMinY() + 15 becomes a child and is snapped onto the surface.
     */
    @Override
    public boolean canInteract(Actor entity) {
        // A player (typeId 100) with the isChingzilla flag starts the platform instead of
        // attaching.
        if ((entity.typeId == 100) && (PlayerController.isChingzilla)) {
            onStart();
        } else if ((entity.typeId != 304) && (entity.typeId != 100) &&
                (!entity.isInvulnerable) && (entity.typeId != 302)
                && (entity.typeId != 310) && (entity.path == null) && (!entity.isActive)) {


            // Compares the entity's bottom edge, its centre plus half its height, against the
            // collider top plus a 15-unit margin.
            if ((entity.position.y + (entity.behaviour.getHeight() / 2)) < (behaviour.polygon.getMinY() + 15)) {
                if (entity.isOnScreen || entity.isFacingLeft || entity.isLocked) {

                    entity.velocity.y = 0;


                    entity.isSolid = true;

                    addChild(entity);
                    // previousY is the entity's bottom edge, so the snap picks the surface
                    // crossing closest to its feet.
                    snapRider(entity, (SkeletonCollider) this.behaviour, entity.position.y + (entity.behaviour.getHeight() / 2));
                }
            }
        }
        return false;
    }

    /**
     * The parameter holds any path mode (0, 1 or 2), not only pingPong.
     */
    public void setPathType(int pingPong) {

        pathType = pingPong;

    }

    @Override
    public void onSwitchEvent(InteractableSwitch ref, String id, float value) {
        // Ids match without regard to case, and more than one branch can run for the same call.
        if (id.equalsIgnoreCase("speed")) {
            depth = value;
        }


        if (id.equalsIgnoreCase("scale")) {
            speedScale = value;
        }

        // The position is saved before the change and children are moved after it, so they follow
        // the new angle.
        if (id.equalsIgnoreCase("rotation")) {
            saveLastPosition();
            rotation = value;
            moveChildren();
        }

        if (path == null) {
            // A value of -999 is ignored. Direct position changes apply only when there is no
            // path.
            if (id.equalsIgnoreCase("posX") && (value != -999)) {
                saveLastPosition();
                position.x = value;
                moveChildren();
            }
            if (id.equalsIgnoreCase("posY") && (value != -999)) {
                saveLastPosition();
                // The incoming value is negated before it is stored as y.
                position.y = -value;
                moveChildren();
            }
        } else {
            // With a path, only changePos is honoured, and it restores the path.
            if (id.equalsIgnoreCase("changePos") && (value != -999)) {
                saveLastPosition();
                path.restore();
                moveChildren();
            }
        }
    }

    @Override
    public void deallocate() {
        // Releases only the path and rider flag. The skin and collider stay.
        path = null;
        playerRiding = false;
    }

    /**
     * Records the reference pose for moveChildren. It uses the collider's vertical midpoint, or
     * position.y with no collider. For minY 100 and maxY 140, lastY is 120. Skipped entirely when
     * there are no children.
     */
    @Override
    public void saveLastPosition() {
        if (children == null) {
            return;
        }

        float min = position.y;
        float max = position.y;

        if (behaviour != null) {

            min = behaviour.polygon.getMinY();
            max = behaviour.polygon.getMaxY();
            float mid = (max - min) / 2 + min;

            min = mid;
        }

        lastX = position.x;
        lastY = min;
        lastRotation = rotation;
    }

    /**
     * Must use the same reference point as saveLastPosition, or children receive a false deltaY.
     * Each child gets the x, y and rotation change since the save.
     */
    @Override
    public void moveChildren() {

        if (children == null) {
            return;
        }

        float min = position.y;
        float max = position.y;

        if (behaviour != null) {

            min = behaviour.polygon.getMinY();
            max = behaviour.polygon.getMaxY();
            float mid = (max - min) / 2 + min;
            min = mid;
        }

        float deltaX = this.position.x - this.lastX;
        float deltaY = min - this.lastY;
        float deltaR = this.rotation - this.lastRotation;
        for (int i = 0; i < this.children.size(); i++) {
            children.get(i).move(deltaX, deltaY, deltaR);
        }
    }

    /**
     * Bounds span 80 units above and 160 below the collider, and 30 to each side of the scaled
     * half-width. Width 100 at x 500 with scale 1 gives 420 to 580. Without a collider, the
     * animator size is used.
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

        // Saved before position is reset, so moveChildren at the end carries children back by the
        // reset delta.
        saveLastPosition();
        position.x = initialPosition.x;
        position.y = initialPosition.y;
        position.z = initialPosition.z;
        speedScale = 1.0f;
        // rotation goes to 0, whatever startAngle is.
        rotation = 0.0f;
        angularVelocity = Float.parseFloat(properties.getOrDefault("angularVelocity", "0"));
        destinationAngle = Integer.parseInt(properties.getOrDefault("destinationAngle", "0"));
        startAngle = Integer.parseInt(properties.getOrDefault("startAngle", "0"));
        animator.spineActor.skeleton.getRootBone().setScale(1.0f);
        // Rebuilt because a launch sets behaviour to null.
        behaviour = new SkeletonCollider(animator.spineActor.skeleton);
        behaviour.setLayer("layerPlatform");
        behaviour.update();

        if(path != null){
            // Reattaches the platform to its path with index -1.
            path.attachWithIndex(this,-1);
        }

        moveChildren();
    }
}
