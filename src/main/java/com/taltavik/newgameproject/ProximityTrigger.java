/*
 * Runs a Spine-animated marker that plays its start animation the first time it overlaps
 * MapManager.paintRect. It plays the animation again when a signal starts its timer and the timer
 * fires. A signal value with id 10 plays a sound while the marker still overlaps the rectangle.
 * The skeleton is drawn only while the timer's elapsed time is under 0.8.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;

public class ProximityTrigger extends Actor {
    private boolean triggered;
    FrameTimer timer3;
    public ProximityTrigger(float xpos, float ypos, float angle, float[] signals){
        typeId = 318;
        this.position = new Vector3(xpos,ypos);
        velocity = new Vector3(0,0);
        animator = new SkeletonEntity(this,new SpineActor(this,Constants.proximityTriggerSpine,Constants.proximityTriggerSpineAtlas));
        // Angles between 90 and 270 are mirrored and turned half round: 200 becomes 380, then 20.
        // A negative angle keeps its sign through %, so -100 stays -100.
        float rot = (angle % 360);
        // mirror instead of showing the skeleton upside down
        if(rot > 90 && rot < 270){
            animator.spineActor.skeleton.getRootBone().setScaleX(-1);
            rot += 180;
        }
	    rotation = rot % 360;
        timer3 = new FrameTimer(5f);
        triggered = false;
        animator.update();

    }

    private void playStartAnim() {
        animator.configure(AnimationIds.proximityTriggerAnim,true,3);
    }

    @Override
    public void update() {
        // The first overlap returns early, so the timer is not ticked on that frame.
        if(!triggered && collidesWith(MapManager.paintRect)){
            triggered = true;
            playStartAnim();
            animator.update();
            return;
        }
        // When the timer fires, it is stopped and the start animation replays; each new signal
        // restarts the timer.
        if(timer3.tick()){
            timer3.stop();
            playStartAnim();
        }
        animator.update();
    }

    @Override
    public void onSignal(int signalId) {
        timer3.start();
    }

    @Override
    public void onSignalValue(int signalId, float value, String payload) {
        if(signalId == 10 && collidesWith(MapManager.paintRect)){
            SoundManager.playSound(AnimationIds.proximityTriggerSound.intValue());
        }
    }

    @Override
    public void render(PolygonSpriteBatch batch, Vector3 cameraOffset) {
        if(timer3.getElapsedSeconds() < 0.8f) {
            SpineActor.drawWithOffset(batch, animator.spineActor.skeleton, cameraOffset);
            // Tint is set after drawing, so it applies from the next frame.
            animator.spineActor.skeleton.setColor(tint);
        }
    }

    @Override
    public boolean canInteract(Actor other) {
        return false;
    }

    @Override
    public void deallocate() {

    }
}
