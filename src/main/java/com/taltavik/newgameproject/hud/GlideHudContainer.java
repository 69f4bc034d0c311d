/*
 * Tracks a glide budget in static state and turns it into HUD values. glideTime drains through
 * tickGlide, refills in updateContent while the player is not crouched, and is clamped to
 * 0..maxGlide there. updateContent also derives a bar width and eases rotation, which HudManager
 * draws as the charge ring. As type 2, the container's shared icon is skipped by
 * HudContainer.render, and drawContent draws nothing itself. HudManager.update calls this
 * instance's update directly, so create must run before it.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SpriteMesh;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.state.PlayerController;

public class GlideHudContainer extends HudContainer {
    /**
     * Eased fill angle of the charge ring, kept between 0 and 359.999, and read by
     * HudManager.drawForeground.
     */
    public static float rotation;
    private static GlideHudContainer instance;
    private static float glideTime;
    public static int maxGlide = 2000;
    private Bitmap icon2;
    private float iconOffsetX;
    private float iconOffsetY;
    private float paddingX;
    private float paddingY;
    private SpriteMesh backBar;
    private SpriteMesh baseBar;
    private Bitmap fillSprite;
    private float fullBarWidth;
    private float barWidth;

    GlideHudContainer() {
        super("HUDContainerGlide", 2);
        this.icon = Constants.hudContainerBitmap;
        this.icon2 = Constants.fruitIconBitmap;
        this.iconOffsetX = 10.0f;
        this.iconOffsetY = 10.0f;
        instance = this;
        this.paddingX = 20.0f;
        this.paddingY = 10.0f;
        this.backBar = new SpriteMesh(new Bitmap("Images/GUI/HUD/glideBarBack"));
        this.baseBar = new SpriteMesh(new Bitmap("Images/GUI/HUD/glideBarBase"));
        this.fillSprite = new Bitmap("Images/GUI/HUD/glideBarFill");
        this.fullBarWidth = this.backBar.texture.width() * 0.87f;
        this.barWidth = this.fullBarWidth;
    }

    public static void release() {
        glideTime = 0.0f;
        instance = null;
        rotation = 0.0f;
    }

    public static boolean tickGlide() {
        // Starting from maxGlide 2000 with no refill, 120 calls leave about 0.008. The 121st call
        // takes it below zero, so canGlide becomes false on that call.
        glideTime = (float) (glideTime - 16.6666);
        return canGlide();
    }

    public static boolean canGlide() {
        return glideTime > 0.0f;
    }

    public static void resetGlide() {
        glideTime = maxGlide;
    }

    public static void clearHud() {
    }

    public static void ensureShown() {
        // Shows the container again when it is not queued in HudManager or is retracting; show
        // alone does not queue it.
        if (!instance.queued || instance.isRetracting()) {
            instance.resetContainer();
        }
    }

    public static void create() {
        instance = new GlideHudContainer();
    }

    public static GlideHudContainer getInstance() {
        return instance;
    }

    @Override
    public void updateContent() {
        // The refill of 8 per update applies only while not crouched. It comes before the clamps,
        // so any overshoot is cut back to maxGlide.
        if (!PlayerController.getInstance().isCrouched()) {
            glideTime += 8.0f;
        }
        glideTime = glideTime < 0.0f ? 0.0f : glideTime;
        glideTime = glideTime > maxGlide ? maxGlide : glideTime;
        // Half the budget, 1000 of 2000, gives half of fullBarWidth, which is 87% of the back bar
        // texture's width.
        this.barWidth = (this.fullBarWidth * glideTime) / maxGlide;
        // The same fraction drives the ring, so 1000 of 2000 eases rotation toward about 180.
        rotation = GeometryUtils.interpolate(rotation, 359.9999f * (glideTime / maxGlide), 0.1f);
        rotation = rotation < 0.0f ? 0.0f : rotation;
        rotation = rotation > 359.999f ? 359.999f : rotation;
        // updateContent runs before the idle increment, so the count only ever reaches 1 and this
        // container is not timed out by it.
        this.timer = 0;
        this.backBar.rotateAroundTo(0.0f, 10.0f, this.angle);
        this.baseBar.rotateAroundTo(0.0f, 10.0f, this.angle);
    }

    @Override
    public void drawContent(PolygonSpriteBatch spriteBatch) {
    }

    @Override
    public void onTimeout() {
        instance.hide();
    }

    public void resetContainer() {
        instance.show();
    }
}
