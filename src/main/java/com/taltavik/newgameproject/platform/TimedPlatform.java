/*
 * A Spine platform that, after an optional start delay, switches back and forth between an in
 * animation and an out animation. Each animation's end signal starts the timer that later triggers
 * the opposite animation. The stopped and forcedOut flags stop that restart, which holds the
 * platform in or out. Switch events can force either animation and set those flags. isOut follows
 * the current animation whenever a value signal arrives.
 */
package com.taltavik.newgameproject.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.Vector3;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.InteractableSwitch;

public class TimedPlatform extends Actor {

    public FrameTimer inTimer, outTimer;
    public boolean collidedWithPlayer;
    public boolean isOut;
    boolean stopped;


    private FrameTimer startTimer;
    private boolean started;
    private boolean forcedOut;




    public TimedPlatform(float x, float y, MapWrapper<String, String> properties) {

        typeId = 321;
        position = new Vector3(x, y);
        // The animator must exist before parseProperties, because that method sets the time scale
        // on its spineActor.
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.timedPlatformAtlas, Constants.timedPlatformSkeleton));

        parseProperties(properties);
        playInAnimation();

        colIndex=(-60);
        behaviour = new BoxCollider(this, rowIndex, colIndex);

        // Alternating animator and collider updates three times advances the pose and the box
        // before the first frame.
        animator.update();
        behaviour.update();
        animator.update();
        behaviour.update();
        animator.update();
        behaviour.update();
    }




    // <editor-fold desc="Parsing">
    private void parseProperties(MapWrapper<String, String> properties) {
        // The defaults are no start delay and 2.5 each for the in and out delays; the stop key
        // makes the platform stay in once it has played in.
        float startDelay = Float.parseFloat(properties.getOrDefault("startTimer", "0"));
        float inDelay = Float.parseFloat(properties.getOrDefault("inTimeDelay", "2.5"));
        float outDelay = Float.parseFloat(properties.getOrDefault("outTimeDelay", "2.5"));
        if (properties.containsKey("stop")) stopped = true;

        startTimer = new FrameTimer(startDelay);
        inTimer = new FrameTimer(inDelay);
        outTimer = new FrameTimer( outDelay);
        startTimer.start();

        float timeScale = Float.parseFloat(properties.getOrDefault("timeScale", "1"));
        animator.spineActor.setTimeScale(timeScale);
    }




    // </editor-fold>

    public void playInAnimation() {
        animator.configure(AnimationIds.TIMED_PLATFORM_IN, false, 1);
    }




    public void playOutAnimation() {
        animator.configure(AnimationIds.TIMED_PLATFORM_OUT, false, 1);
    }




    @Override
    public void update() {

        // started latches to true on the first tick that reports the start timer done, and it
        // never resets.
        if (startTimer.tick() && !started) {
            started = true;
        }
        if (started){
            // An expired in timer switches to out only while in is playing; otherwise an expired
            // out timer switches back to in while out is playing.
            if (inTimer.tick() && animator.currentAnimation == AnimationIds.TIMED_PLATFORM_IN) {
                playOutAnimation();
            }else if (outTimer.tick() && animator.currentAnimation == AnimationIds.TIMED_PLATFORM_OUT) {
                playInAnimation();
            }
            // The animator updates with y moved by -20, and position is restored right after, so
            // the stored position is unchanged.
            position.y -= 20;
            animator.update();
            position.y += 20;
            if (behaviour != null) behaviour.update();
            // Cleared only once the platform has started, so before the start delay ends this flag
            // is not reset.
            collidedWithPlayer = false;
        }
    }




    @Override
    public void onSignal(int signal) {

        if (signal == AnimationIds.TIMED_PLATFORM_OUT) {
            // With forcedOut set, the out timer never restarts, so the platform stays out.
            if (!forcedOut) outTimer.start();
        } else if (signal == AnimationIds.TIMED_PLATFORM_IN) {
            // With stopped set, the in timer never restarts, so the platform stays in.
            if (!stopped) inTimer.start();
        }

    }




    @Override
    public void onSignalValue(int signal, float value, String name) {

        // Any value signal updates isOut from the animation playing at that moment.
        if (animator.currentAnimation == AnimationIds.TIMED_PLATFORM_OUT) isOut = true;
        else if (animator.currentAnimation == AnimationIds.TIMED_PLATFORM_IN) isOut = false;
    }




    @Override
    public void render(PolygonSpriteBatch batch, Vector3 offset) {

        SpineActor.drawWithOffset(batch, animator.spineActor.skeleton, offset);

        if (tint != null) animator.spineActor.skeleton.setColor(tint);

        // The collider is drawn only while the in animation plays.
        if (animator.currentAnimation == AnimationIds.TIMED_PLATFORM_IN && behaviour != null) behaviour.draw(batch, offset);
    }




    @Override
    public boolean canInteract(Actor other) {

        return false;
    }




    @Override
    public void deallocate() {

    }




    @Override
    public void onSwitchEvent(InteractableSwitch source, String name, float value) {
        // The name matches without regard to case. A nonzero value plays in and zero plays out,
        // and both stop the timers until the next end signal restarts one.
        if (name.equalsIgnoreCase("anim")) {

            if (value != 0.f) {
                playInAnimation();
                inTimer.stop();
                outTimer.stop();
            }
            else {
                playOutAnimation();
                inTimer.stop();
                outTimer.stop();
            }
        }
        // Unlike anim, this name is case-sensitive. For example, value 0 plays out and sets
        // forcedOut, so the out end signal starts no timer and the platform stays out.
        if (name.equals("setOut")) {

            if (value == 0.f) {
                forcedOut = true;
                stopped = false;
                playOutAnimation();
                inTimer.stop();
                outTimer.stop();
            } else {
                stopped = true;
                forcedOut = false;
                playInAnimation();
                inTimer.stop();
                outTimer.stop();
            }
        }
    }
}
