/*
 * Runs a world object that falls under gravity, settles on ground colliders and, after its
 * one-second delay, starts an ad when an actor with typeId 100 touches it. Each update applies
 * gravity, then ground snapping, then drift, and only then ticks the delay and lifetime timers, so
 * the timers always see the settled position. The egg is marked for removal when its lifetime
 * timer fires, unless an ad was started, which stops that timer. When its reward animation
 * signals, it spawns one random reward at a bone's world position and removes itself.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.Collider;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.utilities.EventParams;

/**
 * Egg having a 1 second delay before the Ad can be shown
 */
public class AdRewardEgg extends Actor {

    public static final int tvFruitAnim = PlatformUtils.hashAndStore("tvFruit");
    public static final int tvAnim = PlatformUtils.hashAndStore("tv");
    public static final int rewardAnim = PlatformUtils.hashAndStore("reward");
    public static final int loadingAnim = PlatformUtils.hashAndStore("loading");
    public static final int doubleCandiesAnim = PlatformUtils.hashAndStore("doubleCandies");
    /**
     * Hashes the same "tvFruit" string as tvFruitAnim, so the two constants hold the same id.
     */
    public static final int tvFruitIdleAnim = PlatformUtils.hashAndStore("tvFruit");
    /**
     * A one-shot wait: update sets adReady and stops this timer the first time tick() reports
     * true.
     */
    private FrameTimer adDelayTimer = new FrameTimer(1.0f);
    private boolean adReady; // set to true after delay
    /**
     * Ticked in update, where firing marks the egg for removal; canInteract stops it when an ad
     * starts, so this timer no longer removes the egg.
     */
    private FrameTimer lifetimeTimer = new FrameTimer(12.0f);
    /**
     * The reward animation starts only on a frame where this is set and the egg is on solid
     * ground, and it is then cleared so the animation is configured once.
     */
    private boolean rewardPending;
    /**
     * Sign applied to horizontal drift in applyDrift; -1 moves the egg toward smaller x.
     */
    private int direction = -1;
    private Bone spawnBone;
    float speedScale2;

    public AdRewardEgg(float xPos, float yPos, int direction, float speedScale2) {
        position = new Vector3(xPos, yPos);
        velocity = new Vector3();
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.adAtlas, Constants.adSkeletonData));
        // Poses the skeleton with tvAnim and updates it once so bone data exists before the spawn
        // bone is looked up.
        animator.configure(tvAnim, true, -1);
        animator.update();
        // The reward spawns at the egg's position offset by this bone's getWorldX() and getWorldY().
        spawnBone = animator.spineActor.skeleton.findBone("bone8");
        this.speedScale2 = speedScale2;
        this.direction = direction;

        // Updated once here so the collider matches the starting position before the first frame
        // reads its height.
        behaviour = new BoxCollider(this, 0, 0);
        behaviour.update();
        adDelayTimer.start();
        lifetimeTimer.start();
        onPause();

        persistent = true;
        GamePlayView.world.persistentObjects.add(this);
    }

    @Override
    public void deallocate() {

    }

    private void playRewardAnim() {
        animator.configure(rewardAnim, true, 1);
    }

    /**
     * Its x is horizontal speed, losing 0.1 per frame, never
     * below 0, and applied along direction. It starts at 0, so the egg drifts only if x is set
     * from outside.
     */
    private void applyDrift() {
        velocity.x -= 0.1f;
        if(velocity.x < 0) {
            velocity.x = 0;
        }
        position.x += velocity.x * direction;
    }

    /**
     * Probes below position by half the collider height plus the coming vertical step, and sets
     * isSolid for the next applyGravity; death colliders count as no ground.
     */
    private void snapToGround() {
        Collider c = GamePlayView.world.findColliderAt(position.x, position.y + behaviour.getHeight() / 2.0f + velocity.y);

        if(c != null && !c.isDeath) {
            float[] values = c.intersectionPoints(position.x, position.y + behaviour.getHeight() / 2.0f);

            // Picks the crossing nearest the egg's foot line and rests the foot on it, rounded up;
            // with a height of 20 and a crossing at 100.4, position.y becomes ceil(90.4) = 91.
            int row = GeometryUtils.nearestIndex(values, position.y + behaviour.getHeight() / 2.0f);
            position.y = (float) Math.ceil(values[row] - behaviour.getHeight() / 2.0f);
            isSolid = true;
        } else {
            isSolid = false;
        }
    }

    /**
     * Adds 0.5 to the fall speed on each airborne frame, capped at 8, so from rest the cap is
     * reached after 16 frames; larger y is downward.
     */
    private void applyGravity() {
        if(!isSolid) {
            velocity.y += 0.5f;
            if(velocity.y > 8.0f) {
                velocity.y = 8.0f;
            }
            position.y += velocity.y;
        }
    }

    public void finish() {
        markedForRemoval = true;
    }

    @Override
    public void update() {
        // While the loading animation plays, only the skeleton advances, so the egg holds still
        // and neither timer ticks.
        if(animator.currentAnimation == loadingAnim) {
            animator.update();
            return;
        }

        // Gravity moves first, snapToGround then pulls the result onto the surface, and drift runs
        // on the settled height.
        applyGravity();
        snapToGround();
        applyDrift();

        if(rewardPending && isSolid) {
            rewardPending = false;
            playRewardAnim();
        }

        if(lifetimeTimer.tick()) {
            markedForRemoval = true;
        }

        if(adDelayTimer.tick()) {
            adReady = true;
            adDelayTimer.stop();
        }

        animator.update();
        animator.spineActor.skeleton.getRootBone().setScale(1.2f);
        // Comes after all position changes so the collider tracks this frame's position.
        behaviour.update();
    }

    @Override
    public void onSignal(int id) {
        // A signal carrying rewardAnim's id spawns the reward at the egg position offset by the
        // spawn bone's world coordinates and removes the egg; other ids are ignored.
        if(id == rewardAnim) {
            spawnRandomReward(position.x + spawnBone.getWorldX(), position.y + spawnBone.getWorldY());
            markedForRemoval = true;
        }
    }

    @Override
    public void onSignalValue(int id, float value, String stringValue) {
        // Event id 1 plays the reward sound only while the reward animation is current.
        if(animator.currentAnimation == rewardAnim && id == 1) {
            SoundManager.playSound(AnimationIds.rewardSound.intValue());
        }
    }

    @Override
    public void render(PolygonSpriteBatch surface, Vector3 offset) {
        SpineActor.drawWithOffset(surface, animator.spineActor.skeleton, offset);
        behaviour.draw(surface, offset);
    }

    /**
     * Picks one of seven rewards and adds it to the world's objects and animatedObjects. Cases 0
     * and 6 also raise CandyPickup2.candiesInLevel, by 150 and 100.
     */
    public static void spawnRandomReward(float xPos, float yPos) {
        Actor ob = null;

        // Each of the seven cases is one reward with a fixed name that is sent in the analytics
        // event below.
        switch(PlatformUtils.randomInt(7)) {
            case 3:
                ob = new PlayerDino(xPos, yPos, 12, 1);
                ob.name = "AdGenieFemale";
                    break;
            case 0:
                ob = new CandyPickup(xPos, yPos, 9, 1);
                CandyPickup2.candiesInLevel+=150;
                ob.name = "AdTreastureBig";
                ((CandyPickup) ob).onGround = true;
                break;
            case 1:
                ob = new CandyPickup(xPos, yPos, 6, 1);
                ob.name = "AdSmallHealth";
                break;
            case 2:
                ob = new CandyPickup(xPos, yPos, 7, 1);
                ob.name = "AdMediumHealth";
                break;
            case 4:
                ob = new CandyPickup(xPos, yPos, 4, 1);
                ob.name = "AdOneUp";
                break;
            case 5:
                ob = new CandyPickup(xPos, yPos, 0, 10);
                ob.name = "AdWater";
                break;
            case 6:
                ob = new CandyPickup(xPos, yPos, 24, 1);
                ob.name = "Ad50Candies";
                CandyPickup2.candiesInLevel +=100;
                break;
        }
        // Analytics failures are caught and only logged, so the reward is still added to the
        // world.
        try {
            EventParams eventParams = new EventParams();
            eventParams.put("Ad Watch Reward Spawned ", ob.name);

            Analytics.logEvent("Watched Egg Ad", eventParams, false);
        }catch (Exception e){
            DebugManager.logDevice("Error While Creating Analytics Level clear Event");
        }
        ob.layer = ob;
        GamePlayView.world.objects.add(ob);
        GamePlayView.world.animatedObjects.add(ob);
        DebugManager.logDevice("Spawned " + ob + " AT: "+xPos+", yPos: " + yPos);
    }

    /**
     * Same random choice, candiesInLevel increase and analytics event as spawnRandomReward, but
     * the actor is returned without being added to objects or animatedObjects, so the caller must
     * add it.
     */
    public static Actor createRandomReward(float xPos, float yPos) {
        Actor ob = null;
        switch(PlatformUtils.randomInt(7)) {
            case 0:
                ob = new CandyPickup(xPos, yPos, 9, 1);
                CandyPickup2.candiesInLevel+=150;
                ob.name = "AdTreastureBig";
                ((CandyPickup) ob).onGround = true;
                break;
            case 1:
                ob = new CandyPickup(xPos, yPos, 6, 1);
                ob.name = "AdSmallHealth";
                break;
            case 2:
                ob = new CandyPickup(xPos, yPos, 7, 1);
                ob.name = "AdMediumHealth";
                break;
            case 3:
                ob = new PlayerDino(xPos, yPos, 12, 1);
                ob.name = "AdGenieFemale";
                break;
            case 4:
                ob = new CandyPickup(xPos, yPos, 4, 1);
                ob.name = "AdOneUp";
                break;
            case 5:
                ob = new CandyPickup(xPos, yPos, 0, 10);
                ob.name = "AdWater";
                break;
            case 6:
                ob = new CandyPickup(xPos, yPos, 24, 1);
                ob.name = "Ad50Candies";
                CandyPickup2.candiesInLevel +=100;
                break;
        }
        try {
            EventParams eventParams = new EventParams();
            eventParams.put("Ad Watch Reward Spawned ", ob.name);

            Analytics.logEvent("Watched Egg Ad", eventParams, false);
        }catch (Exception e){
            DebugManager.logDevice("Error While Creating Analytics Level clear Event");
        }

        ob.layer = ob;
        DebugManager.logDevice("Spawned " + ob + " AT: "+xPos+", yPos: " + yPos);
        return ob;
    }

    @Override
    public boolean canInteract(Actor ob) {
        // Starts an ad only once adReady is set and the touching actor has typeId 100; every other
        // contact does nothing, and the method returns false either way.
        if(adReady && ob.typeId == 100) {
            try {
                GameManager.currentCanvas.pause();
            }catch (Exception e){
                DebugManager.logDevice("Error in Pause");
            }
            try {
                EventParams eventParams = new EventParams();
                eventParams.put("Launch Count ", Storage.read("launchCount", "Unable To read Launch Count"));
                eventParams.put("Current Candies", FruitManager.getFruitCount()+"");

                Analytics.logEvent("watch Ad gameObject", eventParams, false);
            }catch (Exception e){
                DebugManager.logDevice("Error While Creating Analytics watch ad gameObject Event");
            }
            // Stopping the lifetime timer and clearing adReady before showAd keeps the egg in the
            // world and blocks a second launch on a later contact.
            lifetimeTimer.stop();
            SceneController.resetFlags();
            adReady = false;
            DebugManager.logDevice("CALLED SHOW AD");
            ThreadUtil.showAd(this);
        }
        return false;
    }

    @Override
    public void resetObject() {
        markedForRemoval = true;
    }
}
