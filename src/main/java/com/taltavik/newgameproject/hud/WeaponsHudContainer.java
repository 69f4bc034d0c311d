/*
 * Shows a HUD panel with a weapon icon and an "x N" ammo label, using the shared HudContainer
 * motion. One static instance is made by create and used by setWeapon, which stores the weapon and
 * ammo and picks the animation. For weapon type 0 it also sets the icon; other types keep whatever
 * icon was set before. The panel is held back from timing out while ammo remains, and addAndShow
 * neither shows nor queues it while unlimitedFruits is set. drawContent draws nothing until an
 * icon has been assigned.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.FruitManager;

public class WeaponsHudContainer extends HudContainer {

    private static WeaponsHudContainer instance;
    private String label;
    private Bitmap icon3;
    private float iconOffsetX;
    private float iconOffsetY;
    private float textOffsetX;
    private float textOffsetY;
    private int weaponType;
    private int ammo;
    private int slotIndex;

    public WeaponsHudContainer() {
        super("HUDContainerWeapons", 1);
        this.icon = Constants.hudContainerBitmap;
        this.baseAngle = Constants.hudBackgroundBitmap.width() * 0.96f;
        instance = this;

        this.iconOffsetX = 15.0f;
        this.iconOffsetY = 5.0f;
        this.textOffsetX = 40.0f;
        this.textOffsetY = 5.0f;
    }

    public static void setWeapon(int newWeapon, int newAmmo) {
        instance.weaponType = newWeapon;
        instance.ammo = newAmmo;

        // Hidden panels pop in and shown or shaking ones shake. A retracting panel keeps
        // retracting but still gets the new icon below.
        if (instance.isHidden()) {
            instance.addAndShow();
        } else if (!instance.isPopping()) {
            if (instance.isShown() || instance.isShaking()) {
                instance.shake();
            }
        } else {
            // While popping, the icon switch below is skipped, although weapon and ammo were
            // already stored above.
            return;
        }
        // Only weapon 0 sets an icon and offset; any other value returns and leaves icon3 as it
        // was.
        switch (instance.weaponType) {
            case 0:
                instance.icon3 = Constants.weaponIconBitmap;
                instance.slotIndex = FruitManager.maxFruitsType0;
                instance.iconOffsetY = 5.0f;
                return;
            default:
                return;
        }
    }

    public static void release() {
        instance = null;
    }

    public static WeaponsHudContainer getInstance() {
        return instance;
    }

    public static void create() {
        instance = new WeaponsHudContainer();
    }

    @Override
    public void updateContent() {
        // The label is rebuilt from ammo on every update, so it tracks changes made between calls.
        this.label = "x " + this.ammo;
        // With ammo left, the idle count is held at zero; at zero ammo it can reach 180 and hide
        // the panel.
        if (this.ammo > 0) {
            this.timer = 0;
        }
    }

    @Override
    public void drawContent(PolygonSpriteBatch spriteBatch) {
        // Nothing is drawn until setWeapon has assigned an icon.
        if (this.icon3 != null) {
            if (isPopping() || isRetracting()) {
                // Pop and retract swing the icon and label with the container angle, with the
                // container's alpha applied to both.
                Bitmap.drawBitmapTransformedAlpha(spriteBatch,this.icon3, this.positionX + this.iconOffsetX, this.positionY + this.iconOffsetY, -20.0f, 0.5f * this.icon3.height(), this.angle, 1.0f, 1.0f, this.alpha);
                ThreadUtil.hudFont.drawRotated(this.label, spriteBatch, (int) (this.positionX + this.textOffsetX), (int) (this.positionY + this.textOffsetY), 255,255,255, this.alpha, 0.7f, -this.textOffsetX, 0.5f * ThreadUtil.hudFont.capHeight, this.angle);
            } else if (isShaking()) {
                // Shaking shifts both elements sideways by shakeOffset.
                Bitmap.drawBitmapPart(spriteBatch,this.icon3, (int) (this.positionX + this.shakeOffset + this.iconOffsetX), (int) (this.positionY + this.iconOffsetY),255,255,255, this.alpha);
                ThreadUtil.hudFont.drawRotated(this.label, spriteBatch, (int) (this.positionX + this.shakeOffset + this.textOffsetX), (int) (this.positionY + this.textOffsetY), 255,255,255, this.alpha, 0.7f, 0.0f, 0.0f, 0.0f);
            } else {
                Bitmap.drawBitmapPart(spriteBatch,this.icon3, (int) (this.positionX + this.iconOffsetX), (int) (this.positionY + this.iconOffsetY),255,255,255, this.alpha);
                ThreadUtil.hudFont.drawRotated(this.label, spriteBatch, (int) (this.positionX + this.textOffsetX), (int) (this.positionY + this.textOffsetY), 255,255,255,this.alpha, 0.7f, 0.0f, 0.0f, 0.0f);
            }
        }
    }

    @Override
    public void onTimeout() {
        instance.hide();
    }

    public void addAndShow() {
        // With unlimitedFruits set, the panel is neither shown nor queued.
        if (!AnimationIds.unlimitedFruits) {
            instance.show();
            HudManager.addContainer(instance);
        }
    }

}
