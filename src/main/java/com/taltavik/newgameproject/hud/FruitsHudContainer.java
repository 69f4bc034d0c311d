/*
 * Shows a HUD panel with a fruit icon and an "x N" count, using the shared pop, shake and retract
 * motion from HudContainer. One live instance is kept statically: create makes it, release drops
 * it, and the static accessors act on it, so create must run first. setFruitCount stores the count
 * and chooses the animation. A hidden or retracting panel is shown and queued with HudManager, a
 * shown or shaking one shakes, and a popping one only takes the new number. drawContent then draws
 * the icon and label according to the current state.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.GamePlayView;

public class FruitsHudContainer extends HudContainer {

    private static FruitsHudContainer instance;
    private static Bitmap fruitIcon;

    private float iconOffsetX;
    private float iconOffsetY;
    private float textOffsetX;
    private float textOffsetY;
    private int fruitCount;

    public FruitsHudContainer() {
        super("HUDContainerFruits", 0);
        this.icon = Constants.hudContainerBitmap;
        this.baseAngle = Constants.hudBackgroundBitmap.width() * 0.96f;
        instance = this;
        fruitIcon = Constants.fruitIconBitmap;

        this.iconOffsetX = 8.0f;
        this.iconOffsetY = 2.0f;
        this.textOffsetX = 40.0f;
        this.textOffsetY = 5.0f;
    }

    public static void setFruitCount(int newCount) {
        if (instance != null) {
            instance.fruitCount = newCount;
            // Retracting counts as hidden here, so a count change during retraction brings the
            // panel back; addContainer ignores the call if the panel is still queued.
            if (instance.isHidden() || instance.isRetracting()) {
                instance.addAndShow();
            } else if (instance.isShown() || instance.isShaking()) {
                instance.shake();
            }
            // Zeroing the timer restarts the idle count that leads to onTimeout.
            instance.timer = 0;
        }
    }

    public static void release() {
        instance = null;
        fruitIcon = null;
    }

    public static void create() {
        instance = new FruitsHudContainer();
    }

    public static float getPositionX() {
        return instance.positionX;
    }

    public static float getPositionY() {
        return instance.positionY;
    }

    public static void showIfHidden() {
        // Popping, shaking and shown panels are left alone; hidden and retracting ones are shown
        // again.
        if (!instance.isPopping() && !instance.isShaking() && !instance.isShown()) {
                instance.addAndShow();
        }
    }

    @Override
    public void updateContent() {
        // updateContent runs before the idle increment in HudContainer.update, so resetting here
        // keeps that count from building toward 180.
        this.timer = 0;
    }


    @Override
    public void drawContent(PolygonSpriteBatch spriteBatch) {
        String label = "x " + GamePlayView.intToString(this.fruitCount);
        float fontScale;
        // The 0.65 and 0.7 sizes apply only while shown or shaking; popping and retracting always
        // draw the label at 0.7.
        if (label.contains("k")) {
            fontScale = 0.65f;
        } else {
            fontScale = 0.7f;
        }
        if (isPopping() || isRetracting()) {
            // During pop and retract, the icon and label swing with the container angle. Each
            // pivots at a point left of its own origin and half its height down.
            Bitmap.drawBitmapTransformed(spriteBatch,fruitIcon, this.positionX + this.iconOffsetX, this.positionY + this.iconOffsetY, -20.0f, 0.5f * fruitIcon.height(), this.angle, 1.0f, 1.0f);
            ThreadUtil.hudFont.drawRotated(label, spriteBatch, (int) (this.positionX + this.textOffsetX), (int) (this.positionY + this.textOffsetY), 255,255,255, 255, 0.7f, -this.textOffsetX, ThreadUtil.hudFont.capHeight * 0.5f, this.angle);
        } else if (isShaking()) {
            // While shaking, both elements shift sideways by shakeOffset, which starts at 15 px
            // when the angle is 90.
            Bitmap.drawBitmap(spriteBatch,fruitIcon, this.positionX + this.shakeOffset + this.iconOffsetX, this.positionY + this.iconOffsetY);
            ThreadUtil.hudFont.drawRotated(label, spriteBatch, (int) (this.positionX + this.shakeOffset + this.textOffsetX), (int) (this.positionY + this.textOffsetY), 255,255,255, 255, fontScale, 0.0f, 0.0f, 0.0f);
        } else {
            Bitmap.drawBitmap(spriteBatch,fruitIcon, this.positionX + this.iconOffsetX, this.positionY + this.iconOffsetY);
            ThreadUtil.hudFont.drawRotated(label, spriteBatch, (int) (this.positionX + this.textOffsetX), (int) (this.positionY + this.textOffsetY), 255,255,255, 255, fontScale, 0.0f, 0.0f, 0.0f);
        }
    }

    @Override
    public void onTimeout() {
        instance.hide();
    }

    public void addAndShow() {
        // show restarts the pop from 90 degrees; addContainer assigns a slot only when the panel
        // is not already queued.
        instance.show();
        HudManager.addContainer(instance);
    }

}
