/*
 * Runs a checkpoint flower that starts withered and falls under gravity until it rests on a
 * platform. A stars skeleton follows it. When an actor with typeId 100 first touches it, the
 * flower opens and the player is attached to it. Variants other than 2 also show text and play a
 * sound. Health is restored or reset, and the player's cooldown may start. The opening animation's
 * signal switches it to the looping opened animation. Variant 2 draws neither skeleton and skips
 * the text, the sound and the bone effect. The static camera coordinates and unlock index are
 * shared by every flower and cleared by resetStatics.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.Collider;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugErrors;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.state.PlayerController;

public class FlowerCheckpoint extends Actor {
    public static final int animWithered = PlatformUtils.hashAndStore("flowerWithered");
    public static final int animOpening = PlatformUtils.hashAndStore("flowerOpening");
    public static final int animOpened = PlatformUtils.hashAndStore("flowerOpened");
    public static float cameraX = 0f, cameraY = 0f;
    public static int unlockIndex = 0;
    public InteractableSwitch listener;
    private boolean checkpointReached;
    private float[] offsets;
    private Bone anchorBone;
    private SkeletonEntity starsAnim;

    public int variant;
    int starsOffsetY;

    public FlowerCheckpoint(float posX, float posY, float[] colliderOffsets) {
        typeId = 358;
        position = new Vector3(posX, posY);
        velocity = new Vector3();
        offsets = colliderOffsets;

        // The four updates advance the withered animation before the first frame is drawn.
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.flowerSpine, Constants.flowerSpineAtlas));
        animator.configure(animWithered,true,-1);
        animator.update();
        animator.update();
        animator.update();
        animator.update();

        behaviour = new BoxCollider(this);
        behaviour.update();

        // Loads the checkpoint sound and star assets before their first use in canInteract and
        // below.
        SoundManager.loadCheckpointSound();
        anchorBone = animator.spineActor.skeleton.findBone("bone2");

        Constants.loadStarAssets();
        starsAnim = new SkeletonEntity(this, new SpineActor(this, Constants.starsSkeleton, Constants.starsAtlas));
        starsAnim.configure(PlatformUtils.hashAndStore("stars"), true, -1);
        starsOffsetY = 25;

    }

    public FlowerCheckpoint(float x, float y, float[] collisionOffset, int variant) {
        this(x, y, collisionOffset);
        this.variant = variant;

    }

    public static void resetStatics() {
        cameraX = 0f;
        cameraY = 0f;
        unlockIndex = 0;
    }

    private void syncCollider() {
        BoxCollider box = behaviour.box;
        // offsets holds left, bottom and right relative to position, so it needs at least three
        // entries. The top edge is left as behaviour.update set it.
        box.left = (int) (position.x + offsets[0]);
        box.bottom = (int) (position.y + offsets[1]);
        box.right = (int) (position.x + offsets[2]);
    }

    public void snapToPlatform() {
        Collider collider = GamePlayView.world.findColliderAt(position.x, position.y + (animator.getHeight() / 2));
        if (collider == null) {
            isSolid = false;
            return;
        }
        float[] points = collider.intersectionPoints(position.x, position.y + (animator.getHeight() / 2));
        int bestIndex = 0;

        // pick the intersection closest to the collider's top edge
        for (int i = 1; i < points.length; i++) {
            // With box.top 100 and points {140, 98}, index 1 is chosen, because 2 is nearer than
            // 40.
            if (Math.abs(behaviour.box.top - points[bestIndex]) > Math.abs(behaviour.box.top - points[i])) {
                bestIndex = i;
            }
        }

        // Places the flower so its half-height rests on the chosen edge, rounded up.
        position.y = (float) Math.ceil(points[bestIndex] - animator.getHeight() / 2);
        isSolid = true;
    }

    /**
     * velocity.y is the fall speed: it grows by 0.5 each frame and is capped at 8, so from
     * rest it reaches the cap after 16 frames.
     */
    public void applyGravity() {
        // Once snapToPlatform finds ground, falling stops. If the ground goes away, isSolid is
        // cleared and the fall resumes.
        if (isSolid) return;

        velocity.y += 0.5f;
        if (velocity.y > 8) velocity.y = 8;

        position.y += velocity.y;
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onMessage(606, this);
        }
    }

    @Override
    public void update() {
        // Gravity runs before the snap, so a fall step is corrected onto the platform in the same
        // frame.
        applyGravity();
        snapToPlatform();
        behaviour.update();
        // Runs after behaviour.update so the offset edges replace the recomputed ones.
        syncCollider();
        animator.update();
        starsAnim.update();
        starsAnim.spineActor.skeleton.setX( position.x);
        // Stars sit starsOffsetY above the flower's y until the checkpoint is reached, when the
        // offset drops to 0.
        starsAnim.spineActor.skeleton.setY(position.y+starsOffsetY);
    }

    @Override
    protected void renderSelf(PolygonSpriteBatch batch, Vector3 cameraOffset) {

    }

    @Override
    public void onSignal(int signalId) {
        if (signalId == animOpening) {
            // When the one-shot opening animation signals, it is replaced by the looping opened
            // animation.
            animator.configure(animOpened, true, -1);
        }
    }

    @Override
    public void onSignalValue(int signalId, float value, String payload) {
        if (variant != 2) {
            // The effect spawns at the flower position plus anchor bone "bone2"'s world offset.
            SpineEffect.create(SpineEffect.checkpointId, position.x + anchorBone.getWorldX(), position.y + anchorBone.getWorldY(), 1, this, false, 0.0f, 3.0f);
        }
    }

    @Override
    public void onMessage(int messageId, GameObject sender) { }

    @Override
    public void render(PolygonSpriteBatch batch, Vector3 cameraOffset) {
        if (variant != 2) {
            SpineActor.drawWithOffset(batch, starsAnim.spineActor.skeleton, cameraOffset);
            SpineActor.drawWithOffset(batch, animator.spineActor.skeleton, cameraOffset);
            // Tint is applied after drawing, so it shows from the next frame.
            if(tint!= null) animator.spineActor.skeleton.setColor(tint);
        }

        behaviour.draw(batch, cameraOffset);
        renderDebugEdges(batch, cameraOffset);
    }

    @Override
    public boolean canInteract(Actor other) {
        // Only the first contact by an actor with typeId 100 counts. The method always returns
        // false, and the work is done here as a side effect.
        if (checkpointReached || other.typeId != 100) return false;
        starsOffsetY = 0;
        GamePlayView.player.attachToRope(this);

        // Looks up the camera node at the shared static cameraX and cameraY and only reports an
        // error if none is found.
        if (CameraManager.findNodeAt(cameraX, cameraY) == null) {
            DebugErrors.reportError(name + " doesn't have CamNode to activate or CamNode collision is too small");
        }

        if (animator.currentAnimation == animWithered) {
            animator.configure(animOpening, false, 1);
        }
        if (variant != 2) {
            //add CHECKPOINT REACHED text
            GamePlayView.world.effects.push("CHECKPOINT", 1500, new Vector3(400, 200), new Vector3(0, -1));
            SoundManager.playSound(AnimationIds.checkpointReachedSound.intValue()); //checkPointReached Audio
        }
        checkpointReached = true;

        // In boosted mode health is reset; otherwise the share of health bought in the store
        // (CHKPT HEALTH: none, 0.33, 0.66 or all) is restored.
        if (PlayerController.isBoosted && GamePlayView.player != null) {
            GamePlayView.player.resetHealthForMode();
        } else {
            CandyPickup.restoreHealth(AnimationIds.rocketTime);
        }

        // A checkpointTimerSeconds of zero leaves the player's timer alone.
        if (AnimationIds.checkpointTimerSeconds != 0) {
            GamePlayView.player.actionTimer.setDurationSeconds(AnimationIds.checkpointTimerSeconds);
            GamePlayView.player.startCooldown();
        }

        return false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
    }

    @Override
    public void onPause() {
        // When a box exists, its edges are copied into the actor's bound fields.
        if (behaviour.box != null) {
            leftBound = behaviour.box.left;
            rightBound = behaviour.box.right;
            topBound = behaviour.box.bottom;
            bottomBound = behaviour.box.top;
        }
    }
}
