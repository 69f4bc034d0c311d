/*
 * A spring that plays a jump-over animation, a sound and an effect when something bounces on it.
 * The constructor picks one of three skeletons by anim index 0, 1 or 2, together with its idle and
 * jump-over clips, then reads scale and force from the metadata. Types 0 and 2 fall and settle on
 * the ground each update, and type 1 stays in place and may keep a rotation. onSignalValue marks
 * the spring triggered until the next update, and onSignal returns it to idle when a signal
 * carries the jump-over clip id.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.Collider;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugErrors;
import com.taltavik.debug.DebugManager;

public class SpringPlayer extends Actor {
    /**
     * Read from the force property; defaults to 1.
     */
    public float force = 1;
    /**
     * Set by onSignalValue and cleared at the start of the next update.
     */
    public boolean triggered;
    public int springType;
    /**
     * The skeleton's root bone, rescaled to speedScale on every update.
     */
    private Bone springBone;


    /**
     * Clip ids for the chosen type, used to detect and leave the jump-over state; both stay 0 for
     * an unknown anim.
     */
    private int jumpOverState;
    private int restState;

    /**
     * Shared setup. velocity holds the fall velocity used by applyGravity, so it starts at
     * rest.
     */
    private SpringPlayer(float x, float y) {
        position = new Vector3(x, y);
        velocity = new Vector3(0, 0);
    }

    public SpringPlayer(float x, float y, int anim, float rotation, MapWrapper<String, String> metaData) {
        this(x, y);
        switch (anim) {
            case 0:
                typeId = 305;
                isOnScreen = true;
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.springAtlas0, Constants.springSkeleton0));
                animator.configure(AnimationIds.springIdleAnim0, false, -1);

                jumpOverState = AnimationIds.springJumpOverAnim0;
                restState = AnimationIds.springIdleAnim0;
                break;
            case 1:
                typeId = 330;
                isOnScreen = true;
                animator = new SkeletonEntity(this, new SpineActor(this, Constants.springAtlas1, Constants.springSkeleton1));
                animator.configure(AnimationIds.springIdleAnim1, false, -1);

                jumpOverState = AnimationIds.springJumpOverAnim1;
                restState = AnimationIds.springIdleAnim1;
                rowIndex = -20;
                break;
            case 2:
                typeId = 355;
                isOnScreen = true;
                animator =  new SkeletonEntity(this, new SpineActor(this, Constants.springAtlas2, Constants.springSkeleton2));
                animator.configure(AnimationIds.springIdleAnim2, false, -1);

                jumpOverState = AnimationIds.springJumpOverAnim2;
                restState = AnimationIds.springIdleAnim2;
                break;
            default:
                DebugErrors.reportError("Specify spring type");
                break;
        }

        behaviour  = new BoxCollider(this, rowIndex, colIndex);


        springBone = animator.spineActor.skeleton.getRootBone();

        properties = metaData;
        // speedScale scales the collider box here and the root bone on every update.
        if (properties.containsKey("scale")) {
            speedScale = Float.parseFloat(properties.get("scale"));
        }
        if (properties.containsKey("force")) {
            force = Float.parseFloat(properties.get("force"));
        }
        if (anim == 1) {
            // Only type 1 keeps a rotation, and only above 10 in magnitude: 8 becomes 0, and -15
            // stays -15.
            this.rotation = (Math.abs(rotation) > 10) ? rotation : 0;
        }
        springType = anim;

        behaviour.box.setScale(speedScale);
        behaviour.setLayer("springLayer");
        SoundManager.loadBouncySound();
    }

    public void jumpOver() {
        // The guard keeps a repeated call from restarting the clip while it plays.
        if (animator.currentAnimation != jumpOverState) {
            DebugManager.logDevice(".......setStateJumpOver");
            animator.configure(jumpOverState, true, 1);
        }
    }

    public void applyGravity() {
        if (!isSolid) {
            // Velocity grows by 0.5 per unsupported frame with no cap, so after 10 frames from
            // rest it is 5.
            velocity.y += 0.5f;
            position.y += velocity.y;
        }
    }

    public boolean isInJumpOverState() {
        return animator.currentAnimation == jumpOverState;
    }

    public void snapToGround() {
        // Probes at the bottom edge (y plus half the height), shifted by this frame's fall, so
        // ground about to be crossed is caught. The nearest intersection minus half the height,
        // rounded up, becomes y; ground at 200 with height 40 gives y = 180.
        Collider first = GamePlayView.world.findColliderAt(this.position.x, this.position.y + behaviour.getHeight()/2+velocity.y);
        if (first == null) {
            isSolid = false;
        } else {
            float[] points = first.intersectionPoints(position.x, position.y + behaviour.getHeight()/2);
            int nearestIndex = GeometryUtils.nearestIndex(points, position.y + behaviour.getHeight()/2);
            float y = (float)Math.ceil(points[nearestIndex] - behaviour.getHeight()/2);
            position.y = y;
            isSolid = true;
        }
    }

    @Override
    public void update() {

        if(triggered) {
            triggered = false;
        }

        //apply gravity
        if(typeId == 305 || typeId == 355) {
            applyGravity();
            snapToGround();
        }

        springBone.setScale(speedScale);
        animator.update();
        behaviour.update();
    }

    @Override
    public void onSignal(int signalIndex) {
        // Only the jump-over clip's signal returns the spring to its looping idle clip.
        if (signalIndex == jumpOverState) {
            animator.configure(restState, false, -1);
        }
    }

    @Override
    public void onSignalValue(int signalIndex, float data, String extraData) {
        triggered = true;

        // The sound is not restarted while it is already playing, so rapid bounces do not stack
        // it.
        if(!SoundManager.isSoundPlaying(AnimationIds.springSoundId))
            SoundManager.playSound(AnimationIds.springSoundId);

        SpineEffect.create(SpineEffect.tyreJumpId, this.position.x, this.position.y,1, this, false, 0.0f, 5.0f);
    }

    @Override
    public void onMessage(int msgId, GameObject sender) {
    }

    @Override
    public void render(PolygonSpriteBatch pPolyBatch, Vector3 cameraPos) {
        SpineActor.drawWithOffset(pPolyBatch, animator.spineActor.skeleton, cameraPos);

        // The tint is applied after drawing, so a change shows from the next render.
        if(tint != null)
            animator.spineActor.skeleton.setColor(tint);

        behaviour.draw(pPolyBatch, cameraPos);
        if(path != null)
            path.draw(pPolyBatch, cameraPos);
    }


    @Override
    public boolean canInteract(Actor actor) {
        // Type 100 sets isGrounded only when the spring has a path and is not mid jump-over. No
        // interaction is ever reported.
        if(actor.typeId == 100 && animator.currentAnimation != jumpOverState && path != null){
            isGrounded = true;
        }
        return false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void resetChildren() {
       DebugManager.logDevice("Player At End Of Path");
    }

}
