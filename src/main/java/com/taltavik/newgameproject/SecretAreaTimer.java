/*
 * Defines an invisible actor that runs a secret area's countdown and removes itself when the
 * FrameTimer finishes. The duration is parsed from a seconds string, defaulting to 180 when null,
 * and 10 more seconds are added when AnimationIds.spikeCoinRecover is set. Once timerStarted is
 * set, the next update starts the timer and sets the moving platform's tintColor[3] to 50.
 * containsPoint defers to that platform's collision test. Debug rendering shows the timer's frame
 * count as mm:ss.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.Collider;
import com.taltavik.collision.MovingPlatform;
import com.taltavik.collision.SceneLayer;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;

public class SecretAreaTimer extends Actor {
    private final int checkInterval = 10;
    public boolean timerStarted = false;
    int durationSeconds;
    /**
     * Becomes true when the countdown starts, which keeps update from calling startCountdown
     * again.
     */
    boolean timerExpired;
    private MovingPlatform platform;
    private FrameTimer timer;
    private Collider trigger;

    public SecretAreaTimer(MovingPlatform movingPlatform, String secsStr) {
        this.typeId = 325;
        // Copies the platform's coordinates into a new vector, so later platform movement does not
        // move this actor.
        this.position = new Vector3(movingPlatform.position.x, movingPlatform.position.y);
        if (secsStr == null) {
            secsStr = "180";
        }
        // trim tolerates padding around the number; a non-numeric string throws
        // NumberFormatException out of the constructor.
        this.durationSeconds = Integer.parseInt(secsStr.trim());
        DebugManager.logLevel("Time sec" + this.durationSeconds, (short) 1);
        this.platform = movingPlatform;
        this.animator = new SceneLayer() {
            @Override
            public void update() {

            }

            @Override
            public void configure(int nTh, boolean bool, int variable) {

            }

            @Override
            public int getWidth() {
                return 0;
            }

            @Override
            public int getHeight() {
                return 0;
            }

            @Override
            public void deallocate() {

            }
        };
        if (AnimationIds.spikeCoinRecover) {
            // The bonus is added before the FrameTimer is built, so it becomes part of the
            // countdown; 180 becomes 190.
            this.durationSeconds += 10;
        }
        this.timer = new FrameTimer(this.durationSeconds);
        this.behaviour = new BoxCollider(this, -300, -300);
        this.behaviour.setLayer("interactableLayer");
        DebugManager.logLevel("Secret Area Started", (short) 1);
    }

    private void startCountdown() {
        // Avoids restarting a timer that is already running.
        if (!this.timer.isActive()) {
            this.timer.start();
        }
        this.platform.tintColor[3] = 50;
        this.timerExpired = true;
    }

    @Override
    public void update() {
        if (this.timerStarted && !this.timerExpired) {
            startCountdown();
        }
        // When tick reports completion, the timer is stopped and the actor is flagged for removal.
        if (this.timer.tick()) {
            this.timer.stop();
            this.markedForRemoval = true;
        }
    }

    @Override
    public void onSignal(int activatorId) {
    }

    @Override
    public void onSignalValue(int activatorId, float signalValue, String activatorName) {
    }

    @Override
    public void render(PolygonSpriteBatch batch, Vector3 cameraOffset) {
        if (DebugManager.enabled) {
            float screenX = this.position.x - cameraOffset.x;
            float screenY = this.position.y - cameraOffset.y;
            Bitmap.drawStringInts(batch, "Timer :- " + this.formatTime(this.timer.getFrame()), (int) screenX, (int) screenY, 255, 255, 255, 255);
        }
    }

    public void setTrigger(Collider collider) {
        this.trigger = collider;
    }

    @Override
    public boolean canInteract(Actor actor) {
        if (actor.typeId == 100 && !this.timerExpired) {
        }
        return false;
    }

    public String formatTime(int frames) {
        // Assumes 60 frames per second: 5430 frames is 90 whole seconds, so minutes 1 and seconds
        // 30 give 01:30; minutes are not capped, so 360000 frames gives 100:00.
        int totalSeconds = frames / 60;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        String secondsText = seconds < 10 ? "0" + seconds : "" + seconds;
        String minutesText = minutes < 10 ? "0" + minutes : "" + minutes;
        return minutesText + ":" + secondsText;
    }

    @Override
    public boolean containsPoint(Bounds bounds) {
        // Overlap tests go to the platform, so the trigger area is the platform's shape, not a box
        // around this actor.
        return this.platform.collidesWith(bounds);
    }

    @Override
    public void deallocate() {
    }
}
