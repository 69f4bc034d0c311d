/*
 * Draws a boss health bar as a background, a fill stretched by an eased value, a frame and an
 * optional custom image, with the frame and fill anchored at x 710. The owner sets a fraction with
 * setScale, then calls update each frame to ease displayedHealth toward it. draw layers
 * background, fill, frame and custom image in that order, so the frame covers the fill.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;

public class BossHealthBar {

    private Bitmap backgroundSprite;
    private Bitmap fillSprite;
    private Bitmap frameSprite;
    private Bitmap customSprite;
    Vector3 frameRect;
    Vector3 fillRect;
    Vector3 customRect;
    private float barLength;
    private float scale;
    private float displayedHealth;

    public BossHealthBar(String imagePath) {
        this.backgroundSprite = new Bitmap("Images/GUI/bossHealth/bossBgFill");
        this.fillSprite = new Bitmap("Images/GUI/bossHealth/bossFill");
        this.frameSprite = new Bitmap("Images/GUI/bossHealth/bossFrame");
        if (imagePath!=null){
        this.customSprite = new Bitmap(imagePath);
        this.customRect = new Vector3(710.0f, 50.0f);
        }
        this.scale = 1.0f;
        this.frameRect = new Vector3(710.0f, 50.0f);
        // The fill's y is background height minus half the custom image height, plus the frame's y
        // of 50, plus 10 more.
        float xOffset = (this.backgroundSprite.height() -this.customSprite.height()/2) + this.frameRect.y + 10;
        DebugManager.logDevice(xOffset+"");
        this.barLength = 190;
        this.fillRect =  new Vector3(710.0f,xOffset);
    }

    public void update() {
        // A scale of 0.5 gives a 95 px target. Any non-zero width under 20 is raised to 20, so a
        // small remainder still shows, and a scale below 0.001 forces the width to zero.
        float fillWidth = this.barLength * this.scale;
        fillWidth = fillWidth < 20.0f && fillWidth > 0.0f ? 20.0f : fillWidth;
        fillWidth = this.scale < 0.001 ? 0.0f : fillWidth;
        // The target width is divided by the fill sprite's height and eased with factor 0.1. The
        // result is passed to draw as the fill's last transform argument.
        this.displayedHealth = GeometryUtils.interpolate(this.displayedHealth, fillWidth / this.fillSprite.height(), 0.1f);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void draw(PolygonSpriteBatch spriteBatch) {
        Bitmap.drawBitmap(spriteBatch,this.backgroundSprite, this.frameRect.x, this.frameRect.y);
        Bitmap.drawBitmapTransformed(spriteBatch,this.fillSprite, (int) this.fillRect.x, (int) this.fillRect.y, 0.0f, this.fillSprite.height(), 0.0f, 1.0f, this.displayedHealth);
        Bitmap.drawBitmap(spriteBatch,this.frameSprite, this.frameRect.x, this.frameRect.y);
        Bitmap.drawBitmap(spriteBatch,this.customSprite, (int)this.customRect.x, (int)this.customRect.y);
    }


}
