/*
 * Shows a skeleton animation that holds its trigger animation until the player is within 250 units
 * horizontally, then plays the finish animation. When the animator sends a signal equal to the
 * finish animation id, the object plays a sound, switches to idle, and starts drifting sideways at
 * a random speed with a fixed vertical step of -6 per update. Once idle and past the visible
 * area's scaled top, it marks itself for removal. The "type" property picks the front or back
 * animation set.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;

import java.util.Locale;

public class MovingAnimatedObject extends Actor {
    /**
     * 1 selects the front animation set and 2 the back set; 0 comes from an unrecognised "type"
     * value and leaves all three animation ids at their default of 0.
     */
    private final int spawnType;
    private int triggerAnim;
    private int idleAnim;
    private int finishAnim;

    public MovingAnimatedObject(float rx, float ry, MapWrapper<String, String> props) {
        typeId = 489;
        position = new Vector3(rx, ry);
        velocity = new Vector3();
        animator = new SkeletonEntity(this, new SpineActor(this,
                Constants.MOVING_OBJECT_ATLAS, Constants.MOVING_OBJECT_SKELETON));

        // Must run before applyAnimSet, which reads this direction to fill the animation ids that
        // the update and signal logic compare against.
        spawnType = parseDirection(props);
        applyAnimSet(spawnType);
        animator.update();
        animator.configure(triggerAnim, false, -1);
        behaviour = null;
    }

    private int randomDirection() {
        // A result of 0 maps to front (1); anything else maps to back (2).
        return (PlatformUtils.randomInt(2) == 0) ? 1 : 2;
    }

    private boolean isBelowPlayer() {
        // True only after the switch to idle, once y plus the skeleton height is less than the
        // visible rectangle's scaled top, so an object still waiting to trigger is never removed.
        return (animator.currentAnimation == idleAnim && position.y + animator.getHeight() <
                GamePlayView.world.visibleRect.getScaledTop());
    }


    private void triggerIfNear() {
        if (animator.currentAnimation == triggerAnim) {
            // Only horizontal distance counts: object x 1000 and player x 760 give 240, which
            // starts the finish animation; the trigger-animation check makes this fire once.
            if (Math.abs(position.x - GamePlayView.player.position.x) <= 250) {
                animator.configure(finishAnim, false, 1);
            }
        }
    }

    private void randomizeVelocity() {
        velocity.x = PlatformUtils.randomIntRange(-2, 3);
        // The tilt follows the drift, so velocity.x 2 gives rotation -20.
        rotation = -10 * velocity.x;
        velocity.y = -6;
    }

    private int parseDirection(MapWrapper<String, String> props) {
        String typeValue = props.get("type");

        if (typeValue == null) {
            return randomDirection();
        }

        // Matching ignores case; any other value falls through to 0.
        switch (typeValue.toUpperCase(Locale.ENGLISH)) {
            case "BACK":
                return 2;
            case "FRONT":
                return 1;
            case "RANDOM":
                return randomDirection();
        }
        return 0;
    }

    private void applyAnimSet(int dir) {
        switch (dir) {
            case 1:
                triggerAnim = AnimationIds.FRONT_TRIGGER_ANIM;
                idleAnim = AnimationIds.FRONT_IDLE_ANIM;
                finishAnim = AnimationIds.FRONT_FINISH_ANIM;
                break;

            case 2:
                triggerAnim = AnimationIds.BACK_TRIGGER_ANIM;
                idleAnim = AnimationIds.BACK_IDLE_ANIM;
                finishAnim = AnimationIds.BACK_FINISH_ANIM;
                break;

            default:
                DebugManager.logDevice("TYPE NOT DETECTED CORRECTLY: " + dir + ", name: " + name);
        }
    }

    @Override
    public void update() {
        triggerIfNear();
        // velocity acts as a per-update velocity; it stays zero until the finish signal, so
        // the object is still until then.
        position.x += velocity.x;
        position.y += velocity.y;

        if (isBelowPlayer()) {
            markedForRemoval = true;
        }
        animator.update();
    }

    @Override
    public void onSignal(int signalID) {
        // The finish animation id doubles as its completion signal; velocity is only set here, so
        // the object stays still until this runs.
        if (signalID == finishAnim) {
            SoundManager.playSound(AnimationIds.FINISH_SOUND);
            animator.configure(idleAnim, false, -1);
            randomizeVelocity();
        }
    }

    @Override
    public void onSignalValue(int signalID, float value1, String value2) {
    }


    @Override
    public void render(PolygonSpriteBatch ex, Vector3 offset) {
        SpineActor.drawWithOffset(ex, animator.spineActor.skeleton, offset);
        animator.spineActor.skeleton.setColor(tint);
    }

    @Override
    public boolean canInteract(Actor actor) {
        return false;
    }

    @Override
    public void deallocate() {

    }
}
