/*
 * Shows a hint icon that trails the player for a timed period, blinks after three quarters of that
 * period and then marks itself for removal. startDisplay starts displayTimer and sets
 * PlayerController.isAiming; update clears that flag when the timer's tick reports completion, and
 * otherwise moves the icon. blinkTimer is started from update but ticked in render, so blink
 * toggles follow rendered frames.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.collision.Actor;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.state.PlayerController;

public class PlayerHintIcon extends Actor {

    private boolean thresholdReached;
    private FrameTimer blinkTimer;
    private FrameTimer displayTimer;
    private boolean blinkVisible;
    private float facingSign;

    public PlayerHintIcon(float posX, float posY) {
        this.typeId = 103;
        this.position = new Vector3(posX, posY);
        this.thresholdReached = false;
        this.blinkTimer = new FrameTimer(0.1f);
        this.displayTimer = new FrameTimer(AnimationIds.coinValue);
        this.blinkVisible = false;
        // facingSign starts at 0, so the icon's horizontal scale is 0 until followPlayer first
        // runs.
        this.facingSign = 0.0f;
        // Set one above the player's drawPriority at construction; later changes to the player's
        // value are not followed.
        this.drawPriority = GamePlayView.player.drawPriority + 1;
    }

    private void followPlayer() {
        int playerYOffset = 40;
        int playerXOffset = 70;
        int playerFacing = PlayerController.facingRight ? 1 : -1;
        // The target is 70 units behind the player's facing side and 40 less in Y. For example,
        // facing right puts it at playerX - 70, and each update moves toward it through
        // interpolate with factor 0.1.
        float targetX = GamePlayView.player.position.x - (playerFacing * playerXOffset);
        float targetY = GamePlayView.player.position.y - playerYOffset;
        this.position.x = GeometryUtils.interpolate(this.position.x, targetX, 0.1f);
        this.position.y = GeometryUtils.interpolate(this.position.y, targetY, 0.1f);
        if (playerFacing == -1) {
            this.facingSign = -1.0f;
        } else {
            this.facingSign = 1.0f;
        }
    }

    @Override
    public void onSignal(int signalId) {
    }

    @Override
    public void onSignalValue(int signalId, float payload, String data) {
    }

    public void startDisplay() {
        this.displayTimer.start();
        PlayerController.isAiming = true;
    }

    @Override
    public void update() {
        double blinkStartRatio = 0.75;
        if (this.displayTimer.tick()) {
            this.displayTimer.stop();
            this.markedForRemoval = true;
            PlayerController.isAiming = false;
            this.blinkTimer.stop();
            this.blinkVisible = false;
            this.markedForRemoval = true;
            this.thresholdReached = false;
        } else {
            followPlayer();
        }
        // start blinking once most of the display time has passed
        if (this.displayTimer.getFrame() > blinkStartRatio * this.displayTimer.getDuration() && !this.thresholdReached) {
            this.thresholdReached = true;
            this.blinkTimer.start();
        }
    }

    @Override
    public void render(PolygonSpriteBatch batch, Vector3 drawCamera) {
        if (this.thresholdReached) {
            if (this.blinkTimer.tick()) {
                this.blinkVisible = !this.blinkVisible;
            }
            // The icon is drawn while blinkVisible is false, so it vanishes on alternate blink
            // ticks; facingSign mirrors it horizontally at 0.7 scale.
            if (!this.blinkVisible) {
                Bitmap.drawBitmapTransformed(batch, Constants.hintIcon,
                        this.position.x - drawCamera.x, this.position.y - drawCamera.y,
                        0.0f, 0.0f, 0.0f, this.facingSign * 0.7f, 0.7f);
            }
        } else {
            Bitmap.drawBitmapTransformed(batch, Constants.hintIcon,
                    this.position.x - drawCamera.x, this.position.y - drawCamera.y,
                    0.0f, 0.0f, 0.0f, this.facingSign * 0.7f, 0.7f);
        }
        renderDebugEdges(batch, drawCamera);
    }

    @Override
    public void deallocate() {
    }

    @Override
    public boolean canInteract(Actor other) {
        return false;
    }

    @Override
    public void onPause() {
        // The bounds form a box centred on position, extending half the icon's scaled width and
        // height to each side.
        this.leftBound = this.position.x - (Constants.hintIcon.width() * this.scaleX) / 2.0f;
        this.rightBound = this.position.x + (Constants.hintIcon.width() * this.scaleX) / 2.0f;
        this.topBound = this.position.y - (Constants.hintIcon.height() * this.scaleY) / 2.0f;
        this.bottomBound = this.position.y + (Constants.hintIcon.height() * this.scaleY) / 2.0f;
    }
}
