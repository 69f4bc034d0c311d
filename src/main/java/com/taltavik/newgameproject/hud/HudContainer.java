/*
 * Base for HUD panels that swing in, shake and swing out. show, shake and hide set angle, velocity
 * and amplitude and pick a state. update advances the angle once per call, settles popping and
 * shaking into shown, and ends retracting in hidden. It then calls the subclass's updateContent
 * and counts idle updates while shown, calling onTimeout at 180. render draws the shared icon by
 * state, except for type 2, then the subclass's drawContent.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.collision.GeometryUtils;

public abstract class HudContainer {
    public String name;
    public int type;
    /**
     * Row index assigned by HudManager.addContainer, which also sets positionY from it.
     */
    public int slot;
    public float positionX;
    public float positionY;
    public Bitmap icon;
    protected float baseAngle;
    protected float angle;
    protected float velocity;
    protected float amplitude;
    /**
     * Number of updates spent in shown; reaching 180 calls onTimeout. Subclasses zero it to delay
     * that.
     */
    int timer;
    /**
     * Sideways shift in pixels while shaking: sin(angle) times 15.
     */
    float shakeOffset = 0.0f;
    private ContainerState state;
    /**
     * True while the container is listed in HudManager. It guards addContainer against adding
     * twice and is cleared on removal.
     */
    protected boolean queued;
    protected int alpha;
    private int duration;

    protected HudContainer(String containerName, int containerType) {
        this.name = containerName;
        this.type = containerType;
        this.state = ContainerState.hidden;
        this.queued = false;
        this.alpha = 255;
        this.duration = 3000;
    }

    public abstract void updateContent();

    public abstract void drawContent(PolygonSpriteBatch spriteBatch);

    public abstract void onTimeout();

    public void render(PolygonSpriteBatch spriteBatch) {
        // Type 2 panels draw no shared icon, only their own content.
        if (this.type != 2) {
            switch (this.state) {
                case popping:
                    // Popping and retracting rotate the icon about a pivot at x 0 and half its
                    // height.
                    Bitmap.drawBitmapTransformedAlpha(spriteBatch,this.icon, this.positionX, this.positionY, 0.0f, this.icon.height() / 2, this.angle, 1.0f, 1.0f, this.alpha);
                    break;
                case shown:
                    Bitmap.drawBitmapPart(spriteBatch,this.icon, (int) this.positionX, (int) this.positionY, 255, 255, 255, this.alpha);
                    break;
                case shaking:
                    Bitmap.drawBitmapPart(spriteBatch,this.icon, (int) (this.positionX + this.shakeOffset), (int) this.positionY, 255, 255, 255, this.alpha);
                    break;
                case retracting:
                    Bitmap.drawBitmapTransformedAlpha(spriteBatch,this.icon, this.positionX, this.positionY, 0.0f, this.icon.height() / 2, this.angle, 1.0f, 1.0f, this.alpha);
                    break;
            }
        }
        drawContent(spriteBatch);
    }

    public void update() {
        if (this.state == ContainerState.popping) {
            this.angle += this.velocity;
            // A reversal happens when the angle passes the amplitude on the same side. From
            // show(), the angle runs 90, 80 and onward until it passes -45 at -50. Velocity then
            // flips to 5 and amplitude to 11.25, quartering on each later reversal.
            if (this.angle / this.amplitude > 0.0f && Math.abs(this.angle) > Math.abs(this.amplitude)) {
                this.velocity = (-this.velocity) / 2.0f;
                this.amplitude = (-this.amplitude) / 4.0f;
                // Starting from 45, the amplitude falls below 0.01 on the seventh reversal (about
                // 0.0027). There the swing snaps to 0 and the state becomes shown.
                if (Math.abs(this.amplitude) < 0.01f) {
                    this.angle = 0.0f;
                    this.state = ContainerState.shown;
                }
            }
        } else if (this.state == ContainerState.retracting) {
            this.angle += this.velocity;
            // From hide(), 10 per update reaches 190 after 19 updates; that is clamped to 180 and
            // the state ends in hidden.
            if (this.angle > 180.0f) {
                this.angle = 180.0f;
                this.state = ContainerState.hidden;
            }
        } else if (this.state == ContainerState.shaking) {
            this.angle += this.velocity;
            if (this.angle / this.amplitude > 0.0f && Math.abs(this.angle) > Math.abs(this.amplitude)) {
                this.velocity = (-this.velocity) / 2.0f;
                this.amplitude = (-this.amplitude) / 4.0f;
                if (Math.abs(this.amplitude) < 0.01f) {
                    this.angle = 0.0f;
                    this.state = ContainerState.shown;
                }
            }
            // sin(90) gives the initial 15 px, and the offset then follows the decaying swing.
            this.shakeOffset = GeometryUtils.sinDegrees(this.angle) * 15.0f;
        } else {
            // Hidden and shown hold the angle at 0.
            this.angle = 0.0f;
        }
        // updateContent runs before the idle count, so a subclass that zeroes timer here holds off
        // the timeout.
        updateContent();
        if (isShown()) {
            this.timer++;
            if (this.timer >= 180) {
                onTimeout();
            }
        } else if (isPopping() || isShaking()) {
            // Popping and shaking keep the idle count at zero, so the 180-update wait starts only
            // once the panel is shown.
            this.timer = 0;
        }
    }

    public void show() {
        // Starts a pop from 90 degrees swinging toward -45, and resets alpha to fully opaque.
        this.velocity = -10.0f;
        this.angle = 90.0f;
        this.amplitude = (-this.angle) / 2.0f;
        this.state = ContainerState.popping;
        this.alpha = 255;
        this.duration = 3000;
    }

    public void shake() {
        // Same motion as show, but in the shaking state, which also drives shakeOffset.
        this.velocity = -10.0f;
        this.angle = 90.0f;
        this.amplitude = (-this.angle) / 2.0f;
        this.state = ContainerState.shaking;
        this.alpha = 255;
        this.duration = 3000;
    }

    public void hide() {
        // Swings from 0 toward 180 at 10 per update; the retracting branch of update does not read
        // amplitude.
        this.velocity = 10.0f;
        this.angle = 0.0f;
        this.amplitude = 90.0f;
        this.state = ContainerState.retracting;
    }

    public boolean isPopping() {
        return this.state == ContainerState.popping;
    }

    public boolean isRetracting() {
        return this.state == ContainerState.retracting;
    }

    public boolean isShown() {
        return this.state == ContainerState.shown;
    }

    public boolean isHidden() {
        return this.state == ContainerState.hidden;
    }

    public boolean isShaking() {
        return this.state == ContainerState.shaking;
    }

    @Override
    public String toString() {
        return this.name;
    }

    private enum ContainerState {
        hidden,    // 0
        popping,   // 1
        shown,     // 2
        shaking,   // 3
        retracting // 4
    }

}
