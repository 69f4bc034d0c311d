/*
 * A vine actor that can follow a path and, on frames when active is set from outside, carries the
 * player with it. pullPlayer shifts the player by the vine's latest displacement. While the swing
 * animation plays, it also rotates the player about the vine's anchor by how far the tip bone has
 * turned since the previous frame. startSwing starts the one-shot swing and records the starting
 * angle, and the swing's end signal returns the vine to idle. update clears active at its end, so
 * the pull needs a fresh activation every frame.
 */
package com.taltavik.newgameproject.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.InteractableSwitch;

public class SwingingVine extends Actor {
    public boolean active;
    public boolean playerOn;
    /**
     * Spawn position that resetObject restores.
     */
    Vector3 initialPosition;
    /**
     * Displacement from the latest applyVelocity; on frames without a path the old value is used
     * again.
     */
    private float offsetX;
    private float offsetY;
    private int pathType;
    /**
     * Tip bone "bone3"; its world offset from position gives the swing angle and the bounds.
     */
    Bone bone;
    /**
     * Swing angle at the previous frame, so each frame rotates the player only by the change.
     */
    private float lastAngle;
    Vector3 tipPosition = new Vector3();
    Vector3 basePosition = new Vector3();

    public SwingingVine(float x, float y, float z, MapWrapper<String, String> m) {
        Constants.loadVineAssets();
        typeId = 331;
        position = new Vector3(x, y);
        initialPosition = new Vector3(x, y);
        velocity = new Vector3();

        readProperties(m);

        animator = new SkeletonEntity(this, new SpineActor(this, Constants.vineSkeleton, Constants.vineAtlas));
        animator.configure(AnimationIds.VINE_IDLE, false, -1);
        animator.update();
        behaviour = new SkeletonCollider(animator.spineActor.skeleton);

        bone = animator.spineActor.skeleton.findBone("bone3");
    }

    private void pullPlayer() {
        if (!active) return;

        // The player first follows the vine's own movement for this frame.
        float x = GamePlayView.player.position.x + offsetX;
        float y = GamePlayView.player.position.y + offsetY;
        if (animator.currentAnimation == AnimationIds.VINE_SWING) {
            tipPosition.x = position.x + bone.getWorldX();
            tipPosition.y = position.y + bone.getWorldY();
            basePosition.x = position.x;
            basePosition.y = position.y;
            float currentAngle = (float) (GeometryUtils.angleDegrees(tipPosition, basePosition));
            // Rotate the player's centre around the vine's anchor by the change in swing angle
            float centerY = y + GamePlayView.player.behaviour.getHeight() / 2;
            // Rotates the player's centre rather than its origin, then subtracts half the height
            // again; for example, an angle going from 30 to 35 turns the player 5 degrees about
            // the anchor.
            float rotatedX = GeometryUtils.rotatedPointX(position.x, position.y, x, centerY, currentAngle - lastAngle);
            y = GeometryUtils.rotatedPointY(position.x, position.y, x, centerY, currentAngle - lastAngle) - GamePlayView.player.behaviour.getHeight() / 2;
            x = rotatedX;
            lastAngle = currentAngle;
        }
        GamePlayView.player.setPosition(x, y);

        // Called after positioning so that playerOn reflects the player's new place.
        startSwing();
    }

    private void applyPath() {
        // depth is passed as the step size, together with the path type (0 loop, 1 pingPong, 2
        // once).
        velocity = path.update(position, velocity, depth, pathType);
    }

    private void applyVelocity() {
        // Displacement is velocity times depth: velocity (0.5, 0) with depth 2 moves both the vine
        // and the player 1 unit right.
        offsetX = velocity.x * depth;
        offsetY = velocity.y * depth;

        position.x += offsetX;
        position.y += offsetY;
    }

    private void readProperties(MapWrapper<String, String> map) {
        // movementSpeed must be a whole number, since Integer.parseInt throws on "2.5". pathType
        // names match ignoring case, and any unknown name means loop.
        depth = Integer.parseInt(map.getOrDefault("movementSpeed", "2"));
        String type = map.getOrDefault("pathType", "loop");
        if (type.equalsIgnoreCase("pingPong"))
            setPathType(1);
        else if (type.equalsIgnoreCase("once"))
            setPathType(2);
        else
            setPathType(0);
    }

    public void startSwing() {
        // Starts only when the player was not on at the last check and no swing is playing, so
        // staying on the vine does not restart it.
        if (active && !playerOn && animator.currentAnimation != AnimationIds.VINE_SWING) {
            animator.configure(AnimationIds.VINE_SWING, false, 1);
            tipPosition.x = position.x + bone.getWorldX();
            tipPosition.y = position.y + bone.getWorldY();
            basePosition.x = position.x;
            basePosition.y = position.y;
            lastAngle = (float) (GeometryUtils.angleDegrees(tipPosition, basePosition));
        }
        // Set on every call, even while inactive, from the collider overlapping the player's
        // collider.
        playerOn = behaviour.collidesWith(GamePlayView.player.behaviour);
    }

    @Override
    public void update() {
        // Saved before moving, so the stored last position is the one from the previous frame.
        saveLastPosition();
        if (path != null) {
            applyPath();
            applyVelocity();
        }
        // The pull runs after the move so the player gets this frame's offset.
        pullPlayer();

        animator.update();
        // A non-solid player counts as off the vine, which lets the next activation swing again.
        if (!GamePlayView.player.isSolid) playerOn = false;
        behaviour.update();
        active = false;

        // Children follow once the vine's position for the frame is final.
        moveChildren();
    }

    @Override
    public void onSignal(int id) {
        // The swing's end signal returns the vine to its looping idle animation.
        if (id == AnimationIds.VINE_SWING) {
            animator.configure(AnimationIds.VINE_IDLE, false, -1);
        }
    }

    @Override
    public void onSignalValue(int id, float value, String stringVal) {

    }

    @Override
    public void render(PolygonSpriteBatch poly, Vector3 viewport) {
        SpineActor.drawWithOffset(poly, animator.spineActor.skeleton, viewport);

        if (path != null) path.draw(poly, viewport);

        behaviour.draw(poly, viewport);
    }

    @Override
    public boolean canInteract(Actor actor) {
        return false;
    }

    public void setPathType(int pathType) {
        this.pathType = pathType;
    }

    @Override
    public void onSwitchEvent(InteractableSwitch awitch, String key, float value) {
        // Only the speed key is handled; it changes depth, which sets both the path step and the
        // displacement scale.
        if (key.equalsIgnoreCase("speed"))
            depth = value;

    }


    @Override
    public void deallocate() {
        this.path = null;
        this.active = false;
    }


    @Override
    public void onPause() {
        // Horizontal bounds are centred on the tip bone; vertical bounds run from above the anchor
        // to below the tip.
        leftBound = (position.x + bone.getWorldX()) - animator.getWidth() / 2;
        rightBound = (position.x + bone.getWorldX()) + animator.getWidth() / 2;
        topBound = (position.y) - animator.getHeight() / 2 ;
        bottomBound = (position.y + bone.getWorldY()) + animator.getHeight() / 2;
    }

    @Override
    public void resetObject() {
        super.resetObject();
        saveLastPosition();
        position.x = initialPosition.x;
        position.y = initialPosition.y;
        // Attaches to its path again with index -1, then moves children to the restored position.
        if (path != null) path.attachWithIndex(this, -1);
        moveChildren();
    }
}
