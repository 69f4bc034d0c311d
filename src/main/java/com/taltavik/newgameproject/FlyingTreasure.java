/*
 * Treasure created from code rather than from map properties. create aims it on a 60 degree arc
 * toward the player's position and adds it to the world lists itself. It moves at half speed
 * through timeScale, falls under gravity 0.5 scaled the same way, and forces a 1.5 scale on its
 * skeleton and collider every frame. Pickup handling is inherited from CandyTreasure.
 */
package com.taltavik.newgameproject;

import com.taltavik.bitmap.MapWrapper;
import com.taltavik.collision.Actor;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;

public class FlyingTreasure extends CandyTreasure {
    private boolean levelClear;

    float timeScale = 0.5f;

    public FlyingTreasure(float x, float y, int type, MapWrapper<String, String> propertiesFromPath) {
        super(x, y, type, propertiesFromPath);
    }

    /**
     * The order matters: layer and velocity must be set before register makes the object live in
     * the world.
     */
    public static FlyingTreasure create(float x, float y, int i) {
        FlyingTreasure pickup = new FlyingTreasure(x, y, i, null);
        pickup.layer = pickup;
        setLaunchVelocity(x, y, pickup);
        register(pickup);
        return pickup;
    }

    private static void setLaunchVelocity(float x, float y, FlyingTreasure pickup) {
        Vector3 mainCharacter = new Vector3(GamePlayView.player.position);

        float dx = Math.abs(mainCharacter.x - x); //distance to player
        float dy = Math.abs(mainCharacter.y - y); //distance to player

        // Solves for a 60 degree throw under gravity 0.5 that covers dx horizontally while
        // dropping dy. v_0 is speed² · cos²60. For dx 100 and dy 0: v_0 = 2500 / 173.2 ≈ 14.43,
        // speed ≈ 3.80 / 0.5 = 7.60, giving velocity (3.80, -6.58).
        float v_0 = (float) (0.25 * dx * dx / (dx * GeometryUtils.tanDegrees(60) + dy));
        float velocity = (float) (Math.sqrt(v_0) * (1 / GeometryUtils.cosDegrees(60)));
        pickup.velocity = new Vector3(velocity * GeometryUtils.cosDegrees(60), velocity * GeometryUtils.sinDegrees(60) * -1);
        // A treasure to the right of the player throws leftward.
        if (pickup.position.x > mainCharacter.x) {
            pickup.velocity.x *= -1;
        }
    }

    private static void register(FlyingTreasure pickup) {
        GamePlayView.world.objects.add(pickup);
        GamePlayView.world.animatedObjects.add(pickup);
    }

    /**
     * Both the gravity added and the step taken are scaled by timeScale.
     */
    public void applyGravity() {
        velocity.y += 0.5f * timeScale;
        position.y += velocity.y * timeScale;
    }

    @Override
    public void update() {
        // With levelClear set, the treasure moves in a straight line and gravity is skipped.
        if (this.levelClear) {
            position.x += velocity.x * timeScale;
            position.y += velocity.y * timeScale;
        } else {
            position.x += velocity.x * timeScale;
            applyGravity();
        }
        behaviour.update();
        animator.update();
        try {
            // Scale is reapplied after the animator update every frame, and a failure is only
            // logged.
            animator.spineActor.skeleton.getRootBone().setScale(1.5f);
            behaviour.box.setScale(1.5f);
        } catch (Exception e) {
            DebugManager.logDevice("Error While applying scale in TreasurePickUp");
        }


        if (collected) markedForRemoval = true;
    }

    @Override
    public boolean canInteract(Actor other) {
        // Logs on every collision check, then uses the parent's pickup rules.
        DebugManager.logDevice("Collision");
        return super.canInteract(other);
    }

}
