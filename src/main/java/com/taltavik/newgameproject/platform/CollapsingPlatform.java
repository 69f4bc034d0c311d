/*
 * A platform with two modes, driven by an active flag that something else must set every frame,
 * since update clears it. Mode 0 plays a fall animation as soon as it is active; on a value signal
 * it shrinks its box to nothing and drops the player. Mode 1 is a trap that plays a trigger
 * animation when its timer fires and hurts the player on a value signal while active. resetObject
 * restores the mode's idle animation and the box scale.
 */
package com.taltavik.newgameproject.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.state.PlayerController;

public class CollapsingPlatform extends Actor {
    public boolean active;
    /**
     * 1 selects the trap. setMode treats every other value as 0, but updateCollapse and
     * onSignalValue act only for 0 and 1.
     */
    private int mode;
    private FrameTimer collapseTimer;

    public CollapsingPlatform(float x, float y, int mode, MapWrapper<String, String> m) {
        typeId = 322;
        position = new Vector3(x, y);
        Constants.loadCollapsingPlatformAssets();
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.collapsingPlatformSkeleton, Constants.collapsingPlatformAtlas));
        this.mode = mode;
        setMode(mode);
        readProperties(m);

        colIndex = 20;
        behaviour = new BoxCollider(this, colIndex, rowIndex);
    }


    private void updateCollapse() {
        if (!active) return;
        if (mode == 1) {
            // The timer advances only on active frames, and it starts again when the trigger
            // begins, so an actor that stays active can set the trap off again after each
            // collapseTime.
            if (collapseTimer.tick()) {
                if (animator.currentAnimation != AnimationIds.COLLAPSE_TRAP_TRIGGER) {
                    animator.configure(AnimationIds.COLLAPSE_TRAP_TRIGGER, false, 1);
                    collapseTimer.start();
                }
            }
        } else if (mode == 0) {
            // Guarded so the fall is configured once instead of restarting on every active frame.
            if (animator.currentAnimation != AnimationIds.COLLAPSE_FALL) {
                animator.configure(AnimationIds.COLLAPSE_FALL, false, 1);
            }
        }
    }

    private void setMode(int c) {
        if (c == 1) {
            // Trap mode raises zIndex to 1.
            zIndex = 1;
            animator.configure(AnimationIds.COLLAPSE_TRAP_IDLE, false, -1);
        } else {
            animator.configure(AnimationIds.COLLAPSE_IDLE, false, -1);
        }
    }

    private void readProperties(MapWrapper<String, String> map) {
        // Defaults to 1. The map must not be null, and a non-numeric value makes parseFloat throw.
        float duration = Float.parseFloat(map.getOrDefault("collapseTime", "1"));
        collapseTimer = new FrameTimer(duration);
        collapseTimer.start();
    }


    @Override
    public void update() {
        updateCollapse();
        animator.update();
        if (behaviour != null) behaviour.update();
        // Cleared every frame, so the collapse only progresses if active is set again before the
        // next update.
        active = false;
    }

    @Override
    public void onSignal(int id) {
        // When the trigger animation signals, the trap goes back to its idle animation.
        if (id == AnimationIds.COLLAPSE_TRAP_TRIGGER) {
            animator.configure(AnimationIds.COLLAPSE_TRAP_IDLE, true, -1);

        }
    }

    @Override
    public void onSignalValue(int id, float value, String stringVal) {
        if (mode == 0) {
            // Scaling the box to 0 leaves the collider in place but with no area; resetObject
            // restores scale 1.
            behaviour.box.setScale(0);
            SoundManager.playSound(AnimationIds.SOUND_COLLAPSE);
            GamePlayView.player.isSolid = false;
            active = false;
        } else if (mode == 1 && active && !PlayerController.isHurt) {
            GamePlayView.player.hurtByEnemy(this);
        }
    }


    @Override
    public void render(PolygonSpriteBatch poly, Vector3 viewport) {
        SpineActor.drawWithOffset(poly, (animator.spineActor.skeleton), viewport);
        if (tint != null) animator.spineActor.skeleton.setColor(tint);
        if (behaviour != null) behaviour.draw(poly, viewport);
    }

    @Override
    public boolean canInteract(Actor actor) {

        // Always false; this platform never lands or parents actors itself.
        return false;
    }

    @Override
    public void deallocate() {
        collapseTimer.stop();
        this.active = false;
        this.animator = null;
    }

    @Override
    public void onPause() {
        if(behaviour != null)
        {
            // Bounds are the scaled collider box plus 60 above and below and 50 on each side.
            topBound = position.y - behaviour.getHeight() * scaleY / 2 - 60 ;
            bottomBound = position.y + behaviour.getHeight() * scaleY / 2 + 60 ;
            leftBound = position.x - behaviour.getWidth() * scaleX / 2 - 50;
            rightBound = position.x + behaviour.getWidth() * scaleX / 2 + 50 ;
        }
    }
    @Override
    public void resetObject() {
        // The mode's idle animation is applied again after the base reset.
        super.resetObject();
        setMode(mode);
        behaviour.box.setScale(1);
    }
}
