/*
 * A themed platform actor stays idle until a frame timer runs out while it is active. It then
 * plays a one-shot break, crumble or fall animation chosen by its move type, and removes itself
 * when a signal arrives during that animation. The constructor must run readProperties before
 * createSkeleton, because the theme-derived platformType picks the skeleton and atlas, and the
 * collider can only be built once the skeleton exists. Each frame, update runs the timer logic or,
 * once launched, drops the collider and integrates free motion. canInteract lands actors on top
 * and parents them, and resetObject rebuilds the timer, collider and bounds for a replay.
 */
package com.taltavik.newgameproject.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.collision.Actor;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.InteractableSwitch;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.WallCrawler;
import com.taltavik.newgameproject.state.PlayerController;

public class BreakablePlatform extends Actor {
    public boolean active;
    public AnimationIds.PlatformType platformType;
    /**
     * Counts down collapseTime; every readProperties call replaces it, so a reset also restarts
     * its duration.
     */
    private FrameTimer collapseTimer;
    private float collapseTime;
    private float timeScale;
    /**
     * Time scale given to the skeleton on every update; it stays 1 while idle and takes timeScale
     * only when a move animation starts.
     */
    private float playbackScale;
    private Vector3 initialPosition;
    /**
     * Selects the move animation: 1 break, 2 crumble, 3 fall. Any other value never leaves idle,
     * and type 2 also clears active on every update.
     */
    private int moveType;

    public BreakablePlatform(float x, float y, float z, int moveType, MapWrapper<String, String> m) {
        typeId = 300;
        position = new Vector3(x, y, z);
        initialPosition = new Vector3(x, y, z);
        this.moveType = moveType;
        properties = m;

        // Must come before createSkeleton, because it sets platformType, which the skeleton switch
        // reads.
        readProperties(properties);

        createSkeleton();
        setupMixes();


        SoundManager.loadPlatformCrackSound();

        // The collider samples the skeleton's pose, so one animator update followed by a collider
        // update aligns it with the idle frame before the first game frame.
        behaviour = new SkeletonCollider(animator.spineActor.skeleton);

        animator.update();
        behaviour.update();
    }

    private void setupMixes() {
        // All three transitions out of idle mix over 0.005 seconds, so the switch to a move
        // animation is almost immediate.
        animator.spineActor.setMix(AnimationIds.BREAKABLE_IDLE, AnimationIds.BREAKABLE_FALL, 0.005f);
        animator.spineActor.setMix(AnimationIds.BREAKABLE_IDLE, AnimationIds.BREAKABLE_BREAK, 0.005f);
        animator.spineActor.setMix(AnimationIds.BREAKABLE_IDLE, AnimationIds.BREAKABLE_CRUMBLE, 0.005f);
    }

    private void resetAnimation() {
        animator.configure(AnimationIds.BREAKABLE_IDLE, false, -1);
    }


    private void createSkeleton() {
        // Themes without their own assets reuse another set: DEAD and MUSHROOM load the witch
        // skeleton and atlas.
        switch (platformType) {
            case PLATFORM_CANDY:
                Constants.loadCandyPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.candyPlatformSkeleton, Constants.candyPlatformAtlas));
                animator.configure(AnimationIds.BREAKABLE_IDLE, false, -1);
                break;
            case PLATFORM_EGG:
                Constants.loadEggPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.eggPlatformSkeleton, Constants.eggPlatformAtlas));
                animator.configure(AnimationIds.BREAKABLE_IDLE, false, -1);
                break;
            case PLATFORM_FOREST:
                Constants.loadForestPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.forestPlatformSkeleton, Constants.forestPlatformAtlas));
                animator.configure(AnimationIds.BREAKABLE_IDLE, false, -1);
                break;
            case PLATFORM_PIRATE:
                Constants.loadPiratePlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.piratePlatformSkeleton, Constants.piratePlatformAtlas));
                animator.configure(AnimationIds.BREAKABLE_IDLE, false, -1);
                break;
            case PLATFORM_ISLAND:
                Constants.loadIslandPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.islandPlatformSkeleton, Constants.islandPlatformAtlas));
                animator.configure(AnimationIds.BREAKABLE_IDLE, false, -1);
                break;
            case PLATFORM_WITCH:
                Constants.loadWitchPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.witchPlatformSkeleton, Constants.witchPlatformAtlas));
                animator.configure(AnimationIds.BREAKABLE_IDLE, false, -1);
                break;
            case PLATFORM_DEAD:
                Constants.loadWitchPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.witchPlatformSkeleton, Constants.witchPlatformAtlas));
                animator.configure(AnimationIds.BREAKABLE_IDLE, false, -1);
                break;
            case PLATFORM_MUSHROOM:
                Constants.loadWitchPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.witchPlatformSkeleton, Constants.witchPlatformAtlas));
                animator.configure(AnimationIds.BREAKABLE_IDLE, false, -1);
                break;
            case PLATFORM_SPEECH:
                Constants.loadSpeechPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.speechPlatformSkeleton, Constants.speechPlatformAtlas));
                animator.configure(AnimationIds.BREAKABLE_IDLE, false, -1);
                break;
            case PLATFORM_WILDWEST:
                Constants.loadWildWestPlatform();
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.wildWestPlatformSkeleton, Constants.wildWestPlatformAtlas));
                animator.configure(AnimationIds.BREAKABLE_IDLE, false, -1);
                break;
        }
    }


    private void updateMovement() {

        // The timer advances only on frames where active is set while idle. When it fires, the
        // move animation starts and the timer stops, so it fires once until started again.
        if (active && animator.currentAnimation == AnimationIds.BREAKABLE_IDLE) {
            if (collapseTimer.tick()) {
                playMoveAnimation();
                collapseTimer.stop();
            }
        } else if (!active && moveType == 2) {
            collapseTimer.start();
        }
    }

    private void playMoveAnimation() {
        // Only here does the configured timeScale reach the skeleton, so the property changes the
        // speed of the move animation but not of idle.
        playbackScale = timeScale;
        if (moveType == 1) {
            animator.configure(AnimationIds.BREAKABLE_BREAK, false, 1);
        } else if (moveType == 2) {
            animator.configure(AnimationIds.BREAKABLE_CRUMBLE, false, 1);
        } else if (moveType == 3) {
            animator.configure(AnimationIds.BREAKABLE_FALL, false, 1);
        }
    }

    /**
     * True while one of the three one-shot move animations is current; onSignal and addChild
     * depend on it.
     */
    private boolean isMoving() {
        return animator.currentAnimation == AnimationIds.BREAKABLE_BREAK || animator.currentAnimation == AnimationIds.BREAKABLE_CRUMBLE || animator.currentAnimation == AnimationIds.BREAKABLE_FALL;
    }

    private void snapToGround(Actor actor, SkeletonCollider skeletonCollider, float lastBottom) {
        // Takes every y where the collider outline crosses the actor's x and keeps the one nearest
        // the actor's previous bottom, so a shape with several edges snaps to the surface the
        // actor was on.
        float[] intersections = skeletonCollider.yIntersections(actor.position.x);
        if (intersections != null) {
            float y = GeometryUtils.nearestValue(intersections, lastBottom);
            // Puts the actor's bottom 2 units past the surface; for example, surface 400 and
            // height 60 give y = 400 - 30 + 2 = 372, with the bottom at 402.
            actor.position.y = (y - actor.behaviour.getHeight() / 2) + 2;
        }
    }


    private void readProperties(MapWrapper<String, String> map) {
        // With a null map nothing here runs, so the timer, platformType and both scales keep their
        // current values.
        if (map != null) {
            // Set collapse time
            collapseTime = Float.parseFloat(map.getOrDefault("collapseTime", "0"));
            collapseTimer = new FrameTimer(collapseTime);
            collapseTimer.start();

            if (map.containsKey("breakable")) {
                breakable = true;
            }
            // The theme comes from the level current at this moment, not from the map; a theme
            // outside these cases leaves platformType unchanged.
            switch (LevelManager.getCurrentLevel().getTheme()) {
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
            // timeScale defaults to 1, and playbackScale goes back to 1 so that a reset returns to
            // normal idle speed.
            timeScale = Float.parseFloat(map.getOrDefault("timeScale", "1"));
            playbackScale = 1;
        }
    }

    @Override
    public void update() {
        // Once launched the collider is discarded, so the platform stops carrying or blocking
        // actors and only integrateMotion moves it.
        if (launched) {
            behaviour = null;
            integrateMotion();
        } else {
            updateMovement();
        }
        animator.update();
        // behaviour may be null after launch or after value signal 22.
        if (behaviour != null) behaviour.update();
        if (moveType == 2) {
            active = false;
        }

        animator.spineActor.setTimeScale(playbackScale);
    }

    @Override
    public void onSignal(int id) {
        // A signal that arrives while idle is ignored; during a move animation any id removes the
        // platform.
        if (isMoving()) {
            markedForRemoval = true;
        }
    }

    @Override
    public void onSignalValue(int id, float value, String stringVal) {
        // Id 22 drops the collider, makes the player non-solid and clears active; id 1 only plays
        // the break sound.
        if (id == 22) {
            SoundManager.playSound(AnimationIds.SOUND_PLATFORM_BREAK);
            behaviour = null;
            GamePlayView.player.isSolid = false;
            active = false;
        } else if (id == 1) {
            SoundManager.playSound(AnimationIds.SOUND_PLATFORM_BREAK);
        }
    }

    @Override
    public void onMessage(int id, GameObject from) {

        switch (id) {
            case 607:
                // Message 607 runs onStart2 from the base class; other ids are ignored.
                onStart2();
                break;
        }
    }

    @Override
    public void render(PolygonSpriteBatch poly, Vector3 viewport) {
        SpineActor.drawWithOffset(poly, (animator.spineActor.skeleton), viewport);
        if (tint != null)
            animator.spineActor.skeleton.setColor(tint);
        renderDebugEdges(poly, viewport);

        // With debugging on, writes the current animation's name in red at the platform's screen
        // position.
        if (DebugManager.enabled)
            Bitmap.drawStringColored(poly, PlatformUtils.lookupHash(animator.currentAnimation) + "", position.x - viewport.x, position.y - viewport.y, 255, 0, 0, 255);

        if (behaviour != null) behaviour.draw(poly, viewport);

    }

    @Override
    public void addChild(GameObject object) {
        // Actors are not parented while a move animation plays, so nothing rides a breaking
        // platform.
        if (!isMoving())
            super.addChild(object);
    }

    @Override
    public boolean canInteract(Actor actor) {
        // Type 100 with isChingzilla set calls onStart2 instead of landing.
        if (actor.typeId == 100 && PlayerController.isChingzilla) {
            onStart2();
        } else if (actor.typeId == 304 || actor.typeId == 100 || actor.isInvulnerable || actor.typeId == 302 || actor.typeId == 310 || actor.path != null || actor.isActive) {
            // A WallCrawler on a wall is probed at three points 45% of its height below its
            // centre: at its middle and at both side edges. Any hit makes it solid and repositions
            // it.
            if (actor.typeId == 327 && ((WallCrawler) actor).onWall && (behaviour.containsPoint(actor.position.x, actor.position.y + actor.behaviour.getHeight() * 0.45f) || behaviour.containsPoint(actor.position.x + actor.behaviour.getWidth() / 2, actor.position.y + (actor.behaviour.getHeight() * 0.45f)) || behaviour.containsPoint(actor.position.x - actor.behaviour.getWidth() / 2, actor.position.y + (actor.behaviour.getHeight() * 0.45f)))) {
                actor.isSolid = true;
                // Places the crawler's centre half its own height away from the line at position.y
                // minus half the collider height.
                actor.position.y = position.y - behaviour.getHeight() / 2 - actor.behaviour.getHeight() / 2;
            }
        } else if ((actor.position.y + (actor.behaviour.getHeight() / 2) < (behaviour.polygon.getMinY() + 15)) && (actor.isOnScreen || actor.isFacingLeft || actor.isLocked)) {
            // Type 308 gets a landing sound only if it still had vertical velocity when it
            // arrived.
            if (actor.typeId == 308 && actor.velocity.y != 0) {
                SoundManager.playSound(AnimationIds.SOUND_LAND);
            }
            actor.velocity.y = 0;
            actor.isSolid = true;
            addChild((GameObject) actor);
            // Snaps using the bottom edge as it was before this landing.
            snapToGround(actor, (SkeletonCollider) behaviour, actor.position.y + actor.behaviour.getHeight() / 2);
        }
        // Always returns false, whichever branch ran.
        return false;
    }

    @Override
    public void onSwitchEvent(InteractableSwitch awitch, String key, float value) {
        // Key matching ignores case; "speed" writes depth and "scale" writes speedScale.
        if (key.equalsIgnoreCase("speed"))
            depth = value;
        if (key.equalsIgnoreCase("scale"))
            speedScale = value;
        if (key.equalsIgnoreCase("rotation"))
            rotation = value;
    }

    @Override
    public void deallocate() {
        collapseTimer.stop();
        this.active = false;
        // After this the animator is null, so nothing that touches the animator may run on this
        // object afterwards.
        this.animator = null;
    }

    @Override
    public void onPause() {
        if (behaviour != null) {
            // Bounds are the collider box widened by 80 above, 160 below and 30 on each side of
            // the scaled width; they stay unchanged while behaviour is null.
            topBound = behaviour.polygon.getMinY() - 80;
            bottomBound = behaviour.polygon.getMaxY() + 160;
            leftBound = position.x - behaviour.getWidth() * scaleX / 2 - 30;
            rightBound = position.x + behaviour.getWidth() * scaleX / 2 + 30;
        }
    }

    @Override
    public void resetObject() {
        launched = false;
        position.x = initialPosition.x;
        position.y = initialPosition.y;

        resetAnimation();
        // Re-reading the properties builds a new timer and resets playbackScale to 1.
        readProperties(properties);

        // A fresh collider replaces any that was dropped by launch or by signal 22.
        behaviour = new SkeletonCollider(animator.spineActor.skeleton);
        speedScale = 1;
        animator.spineActor.skeleton.getRootBone().setScale(1);

        // The animator advances three times before the collider samples the skeleton, so the
        // collider and the bounds from onPause follow the idle pose.
        animator.update();
        animator.update();
        animator.update();
        behaviour.update();
        onPause();
        collapseTimer.start();
        // Cleared last so that the restarted timer waits for a new activation.
        this.active = false;
    }
}
