/*
 * Base for store popups driven by a Spine animation with three stages, entry, idle and exit, named
 * by hashed ids in animationNames. setState plays the stage's animation, and onSignal chains the
 * stages. The end of entry starts a looping idle, the end of exit clears the store overlay, and
 * any other id goes to onStateEnd. update advances the animation and the collider, then lets the
 * subclass lay out its content, which render draws over the skeleton.
 */
package com.taltavik.newgameproject.store.popup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.ActorListener;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.newgameproject.store.BaseScreen;
import com.taltavik.newgameproject.store.StoreScreen;

public abstract class AbstractStateController implements ActorListener {
    protected int id;
    protected SpineActor animationState;
    protected BaseScreen parent;
    protected int state;
    protected SkeletonCollider animator;

    /**
     * The index matches the state number: 0 entry, 1 idle, 2 exit. The ids come from
     * PlatformUtils.hashAndStore and are compared against signal tracks.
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
        // When entry finishes, a looping idle starts at once, so callers only need to set state 0.
        if (track == animationNames[0])
            playAnimation(animationNames[1], true);
        else if (track == animationNames[1]) {
        } else if (track == animationNames[2]) {
            // When exit finishes, the popup is removed by clearing the overlay.
            StoreScreen.setOverlay(null);
        } else
            onStateEnd(track);
    }

    @Override
    public void onSignalValue(int frameID, float audioVolume, String eventName) {
        onEventTriggered(frameID, audioVolume, eventName);
    }

    protected abstract void onTouchDown(int pointer, int x, int y);

    protected abstract void drawContent(PolygonSpriteBatch spriteBatch);

    public abstract void onStateEnd(int animationID);

    public abstract void onEventTriggered(int frameID, float audioVolume, String eventName);

    protected abstract void onTouchUp(int pointer, int x, int y);

    public void render(PolygonSpriteBatch spriteBatch) {
        // The skeleton is drawn first so drawContent appears on top of it.
        SpineActor.draw(spriteBatch, animationState.skeleton);
        drawContent(spriteBatch);
    }

    public abstract void onComplete(int animationID);

    protected abstract void onTouchDragged(int pointer, int x, int y);

    protected abstract void updateLayout();

    public void dispatchTouchDown(int pointer, int x, int y) {
        onTouchDown(pointer, x, y);
    }

    public void dispatchTouchUp(int pointer, int x, int y) {
        onTouchUp(pointer, x, y);
    }

    public void update() {
        // The animation and collider advance before updateLayout, so the layout reads this frame's
        // bone values.
        animationState.update();
        animator.update();
        updateLayout();
    }

    public void setState(int state) {
        this.state = state;
        // Only states 0 to 2 play anything; any other value is stored with no animation. Only idle
        // loops.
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

    public void dispatchTouchDragged(int pointer, int x, int y) {
        onTouchDragged(pointer, x, y);
    }

}
