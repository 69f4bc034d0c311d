/*
 * A swinging platform driven by a looping skeleton animation chosen from a swing type, and
 * optionally moved along a path. Level labels map to types through swingTypeOf, and
 * swingAnimationFor maps types to clips. depth scales path movement; the second constructor sets
 * it from movementSpeed, and a switch event with attribute speed changes it. Each update advances
 * the animation and the collider, then the path if one is set, and the object never reports
 * collisions or interactions.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.DrawOrderManager;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;

import java.util.Arrays;
import java.util.Locale;

public class SwingObject extends Actor {
    public int swingType;

    public Bone rootBone;
    public Bone targetBone;
    /**
     * The clip chosen from swingType; -1 for an unknown type.
     */
    public final int animationId;


    public SwingObject(float x, float y, int swingType) {
        this.swingType = swingType;
        this.typeId = 306;
        position = new Vector3(x, y);
        velocity = new Vector3();
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.swingAtlas, Constants.swingSkeleton));
        animationId = swingAnimationFor(swingType);
        animator.configure(animationId, true, -1);
        String bone;

        // Type 1 takes bone33 as its target bone, and every other type takes bone30.
        if(swingType == 1) {
            bone = "bone33";
        } else {
            bone = "bone30";
        }

        // A very short mix of 0.005 from the idle clip into the swing clip, so loopAnimation after
        // setVisible switches almost at once.
        animator.spineActor.setMix(AnimationIds.swingAnimIdle, animationId, 0.005f);

        targetBone = animator.spineActor.skeleton.findBone( bone);
        rootBone = animator.spineActor.skeleton.getRootBone();
        behaviour = new SkeletonCollider(animator.spineActor.skeleton);
        // Defaults to 1 and acts as the speed factor for path movement.
        depth = 1.0f;

    }

    public SwingObject(float x, float y, int swingType, MapWrapper<String, String> properties) {
        this(x, y, swingType);
        if (properties.containsKey("movementSpeed")) {
            this.depth = Float.parseFloat(properties.get("movementSpeed"));
        }
    }

    /**
     * path.update returns the new velocity, which is kept in velocity. Position then moves by
     * that velocity times depth.
     */
    private void applyVelocity() {

        // For example, a returned velocity of (2, 0) with depth 1.5 moves x by 3.
        this.velocity = path.update(this.position,this.velocity,depth,0);
        this.position.x += velocity.x*depth;
        this.position.y += velocity.y*depth;
    }

    public static boolean isSwingObject(String label) {
        // Both sides are uppercased with the English locale and matched as substrings, so
        // "my_pirateswing_2" matches.
        String uppercase = label.toUpperCase(Locale.ENGLISH);
        return containsAny(new String[]{"IlandSwing", "PirateSwing", "FrostSwing", "CandySwing", "CastleSwing", "EggSwing"}, uppercase);
    }

    private static boolean containsAny(String[] tests, String label) {
        return Arrays.stream(tests).anyMatch(
                s -> label.contains(s.toUpperCase(Locale.ENGLISH))
        );
    }


    private int swingAnimationFor(int swingType) {
        switch (swingType) {
            case 2:
                return AnimationIds.ilandSwingAnim;
            case 3:
                return AnimationIds.pirateSwingAnim;
            case 5:
            // Type 4 (candy) and type 5 (egg) share the candy clip.
            case 4:
                return AnimationIds.candySwingAnim;
            case 1:
                return AnimationIds.castleSwingAnim;
            case 0:
                return AnimationIds.frostSwingAnim;
        }
        return -1;
    }

    public static int swingTypeOf(String label) {
        String cap = label.toUpperCase(Locale.ENGLISH);
        // Labels are tested in this order and the first match wins; an unknown label is logged and
        // gives -1.
        if (cap.contains("IlandSwing".toUpperCase(Locale.ENGLISH))) {
            return 2;
        } else if (cap.contains("PirateSwing".toUpperCase(Locale.ENGLISH))) {
            return 3;
        } else if (cap.contains("FrostSwing".toUpperCase(Locale.ENGLISH))) {
            return 0;
        } else if (cap.contains("CandySwing".toUpperCase(Locale.ENGLISH))) {
            return 4;
        } else if (cap.contains("CastleSwing".toUpperCase(Locale.ENGLISH))) {
            return 1;
        } else if (cap.contains("EggSwing".toUpperCase(Locale.ENGLISH))) {
            return 5;
        }
        DebugManager.logDevice("can't find swing object type for " + cap);
        return -1;
    }

    public void loopAnimation() {
        animator.configure(animationId, true, - 1);
    }

    public Bone getTargetBone() {
        return targetBone;
    }

    public float getBoneX() {
      // Reads the elapsed track time of the entry on track 0, so an animation must be set on that
      // track.
      return animator.spineActor.animationState.getCurrent(0).getTrackTime();
    }

    public float getBoneY() {
        return animator.spineActor.animationState.getCurrent(0).getAnimationEnd();
    }

    public float getBoneLength(Bone bone) {
        // The bone's world x divided by 93, so 186 gives 2.
        return bone.getWorldX()/93.0f;
    }

    @Override
    public void update() {
        animator.update();
        behaviour.update();

        if(path != null){
            applyVelocity();
        }
    }

    @Override
    public void onSignal(int signalIndex) {

    }

    @Override
    public void onSignalValue(int signalIndex, float data, String extraData) {

    }

    @Override
    public void onMessage(int msgId, GameObject sender) {

    }

    @Override
    public void render(PolygonSpriteBatch pPolyBatch, Vector3 cameraPos) {

        SpineActor.drawWithOffset(pPolyBatch, animator.spineActor.skeleton, cameraPos);

        if(tint != null)
            animator.spineActor.skeleton.setColor(tint);

        behaviour.draw(pPolyBatch, cameraPos);
        if(path != null)
            path.draw(pPolyBatch, cameraPos);
    }

    @Override
    public boolean collidesWith(Bounds bounds) {
        return false;
    }

    @Override
    public void deallocate() {

    }

    /**
     * The player takes hold of the swing from its own contact handling (typeId 306).
     */
    @Override
    public boolean canInteract(Actor other) {
        return false;
    }

    public void setVisible(boolean visible) {
        // Queues a draw-order change against the player, then plays the looping idle clip from
        // frame 20 when visible or frame 60 when hidden.
        DrawOrderManager.queueDrawOrderChange(this, GamePlayView.player, -1);

        animator.configure(AnimationIds.swingAnimIdle, true, -1);
        int startFrame = visible? 20 : 60;
        animator.spineActor.setFrame(startFrame, 80);
    }

    @Override
    public void onSwitchEvent(InteractableSwitch originator, String attribute, float value) {
        // Only the speed attribute is handled. It replaces depth, so later path steps use the new
        // factor.
        if (attribute.equalsIgnoreCase("speed")) {
            depth = value;
        }
    }
}
