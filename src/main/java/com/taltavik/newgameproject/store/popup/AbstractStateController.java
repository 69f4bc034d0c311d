package com.taltavik.newgameproject.store.popup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.ActorListener;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.newgameproject.store.BaseScreen;
import com.taltavik.newgameproject.store.StoreScreen;

/**
 * Base for popups driven by a SpineActor. States 0, 1 and 2 play the entry, idle and exit
 * animations, and the ActorListener callbacks chain them.
 */
public abstract class AbstractStateController implements ActorListener {
    protected int id;
    protected SpineActor animationState;
    protected BaseScreen parent;
    protected int state;
    protected SkeletonCollider animator;

    /**
     * Indexed by state: 0 entry, 1 idle, 2 exit. setState uses the state as the index, so this
     * order must match its switch.
     */
    int[] animationNames = {PlatformUtils.hashAndStore("entry"), PlatformUtils.hashAndStore("idle"), PlatformUtils.hashAndStore("exit")};

    protected AbstractStateController(int id, BaseScreen parent) {
        this.id = id;
        this.parent = parent;
    }


    private void playAnimation(int track, boolean isLoop) {
        animationState.playAnimation(track, isLoop);
    }

    @Override
    public void onSignal(int track) {
        // Entry ending starts looping idle. Idle ending does nothing. Exit ending clears the
        // StoreScreen overlay. Any other track goes to onStateEnd.
        if (track == animationNames[0])
            playAnimation(animationNames[1], true);
        else if (track == animationNames[1]) {
        } else if (track == animationNames[2]) {
            StoreScreen.setOverlay(null);
        } else
            onStateEnd(track);
    }

    @Override
    public void onSignalValue(int frameID, float audioVolume, String eventName) {
        onEventTriggered(frameID, audioVolume, eventName);
    }

    protected abstract void onHit(int slot, int slot1, int slotId);

    protected abstract void drawContent(PolygonSpriteBatch spriteBatch);

    public abstract void onStateEnd(int animationID);

    public abstract void onEventTriggered(int frameID, float audioVolume, String eventName);

    protected abstract void onBoundingBox(int slotId, int x, int y);

    public void render(PolygonSpriteBatch spriteBatch) {
        SpineActor.draw(spriteBatch, animationState.skeleton);
        drawContent(spriteBatch);
    }

    public abstract void onComplete(int animationID);

    protected abstract void onCollisionEnter(int slot1, int slot2, int slotId);

    protected abstract void updateLayout();

    public void dispatchHit(int slot, int slot1, int slotId) {
        onHit(slot, slot1, slotId);
    }

    public void dispatchBoundingBox(int colliderNode, int slot1, int slot2) {
        onBoundingBox(colliderNode, slot1, slot2);
    }

    /**
     * The skeleton is advanced before the collider, and layout runs last so it reads the newly
     * posed bones.
     */
    public void update() {
        animationState.update();
        animator.update();
        updateLayout();
    }

    /**
     * A state outside 0 to 2 is stored but plays nothing. Only idle loops.
     */
    public void setState(int state) {
        this.state = state;
        switch (state) {
            case 0:
                playAnimation(animationNames[state], false);
                break;
            case 1:
                playAnimation(animationNames[state], true);
                break;
            case 2:
                playAnimation(animationNames[state], false);
                break;
        }
    }

    public void dispatchCollisionEnter(int id1, int id2, int id3) {
        onCollisionEnter(id1, id2, id3);
    }

}
