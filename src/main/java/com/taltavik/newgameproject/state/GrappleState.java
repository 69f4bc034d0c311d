/*
 * Holds the player on a SwingObject: enter reads the anchor bone and starts the swing animation,
 * applyMovement pulls the player so the hand bone sits on that anchor, and next drives the Spine
 * time scale from the owner's bone values. setOwner must be called before enter. When the public
 * released flag becomes true, nextState hands owner and anchor to JumpState2, and exit then clears
 * owner.
 */
package com.taltavik.newgameproject.state;

import com.esotericsoftware.spine.Bone;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.SceneController;
import com.taltavik.newgameproject.SwingObject;

public class GrappleState extends MoveState {
    private static GrappleState instance = null;
    private static Bone anchor;
    private static SwingObject owner;
    public static boolean released = false;
    private boolean grab;
    private Bone handBone;

    private GrappleState() {
        stateId = 911;
        // Found once when the singleton is built and reused on every entry.
        handBone = this.activeState.animator.spineActor.skeleton.findBone("bone39");
    }

    public static void setOwner(SwingObject player) {
        owner = player;
    }

    /**
     * Clears the shared statics without touching the singleton.
     */
    public static void clearStatics() {
        GrappleState.owner = null;
        GrappleState.anchor = null;
        released = false;
    }

    public static GrappleState getInstance() {
        if (instance == null) {
            instance = new GrappleState();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void enter(int param) {
        released = false;
        if (activePlayer != null) {
            activePlayer.isActive = false;
        }

        exitActive();
        // The anchor bone is read once per entry. setVisible receives whether the player faces
        // right.
        anchor = owner.getTargetBone();
        owner.setVisible(PlayerController.facingDirection == 1);

        this.activeState.animator.configure(AnimationIds.swing, false, -1);
        this.activeState.resetJumpCount();
    }

    @Override
    public State next() {
        // MoveState.next always returns null, so this block runs every frame.
        State nextS = super.next();

        if (nextS == null) {
            float boneX = owner.getBoneX();
            float boneY = owner.getBoneY();
            // Facing left adds half of boneY to boneX: boneX 0.4 and boneY 0.2 give a time scale
            // of 0.5, while facing right it stays 0.4.
            float spineX = PlayerController.facingDirection == -1 ? boneX + boneY / 2.0f : boneX;
            this.activeState.animator.spineActor.setTimeScale(spineX);
            if (grab) {
                this.activeState.animator.update();
            }
            nextS = nextState();
        }
        return nextS;
    }

    @Override
    public void exit() {
        // Runs after nextState has passed owner to JumpState2, so nulling it here does not affect
        // that handoff.
        owner.loopAnimation();
        owner = null;
        released = false;
        this.activeState.animator.spineActor.setAlpha(1.0f);
    }

    @Override
    protected void applyMovement() {

        // The target puts the hand bone on the anchor: anchor world position plus owner position,
        // minus the hand bone's current world position. moveTowards gets 10 as its step, and
        // vertical velocity is zeroed.
        float targetX = anchor.getWorldX() + owner.position.x - handBone.getWorldX();
        float targetY = anchor.getWorldY() + owner.position.y - handBone.getWorldY();
        this.activeState.position.x = GeometryUtils.moveTowards(this.activeState.position.x, targetX, 10.0f);
        this.activeState.position.y = GeometryUtils.moveTowards(this.activeState.position.y, targetY, 10.0f);
        this.activeState.velocity.y = 0.0f;

    }

    @Override
    protected void handleInput() {

        grab = false;
        // Recomputed each frame, true when the flag points against the current facing; the base
        // handleInput then turns the player and calls computeSpeed, which here only zeroes
        // velocity.x.
        if ((SceneController.showOutro && PlayerController.facingRight) || (SceneController.showIntro && !PlayerController.facingRight)) {
            grab = true;
        }
        super.handleInput();
    }

    @Override
    public void computeSpeed() {

        this.activeState.velocity.x = 0.0f;
    }

    public State nextState() {
        if (released) {
            this.activeState.startInvulnTimer();
            JumpState2.setJumpSource(owner, anchor);
            return JumpState2.getInstance();
        }
        return null;
    }
}
