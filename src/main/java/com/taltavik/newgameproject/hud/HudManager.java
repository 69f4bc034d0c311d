/*
 * Static HUD controller for the health ring, glide charge ring, hit-streak count, character icon,
 * an optional boss bar and a list of sliding HUD containers. init loads bitmaps from Constants,
 * picks the icon for the current skin, and creates the fruit, weapon and glide containers. reset
 * nulls the bitmaps and zeros the numbers, leaving an empty list. Each update eases the health
 * angle toward the player's health fraction, advances the glide container and the queued
 * containers, and drops those that became hidden. draw paints the containers first, then the
 * foreground layers over them.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.ItemList;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.ResourceDisposer;
import com.taltavik.collision.SpriteMesh;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.state.PlayerController;

public class HudManager {


    public static Bitmap characterIcon;
    public static Bitmap hudBackground;
    public static BossHealthBar bossHealthBar;
    public static Bitmap bossIcon;
    private static Bitmap foregroundFrame;
    private static Bitmap fillFrame;
    private static Bitmap bottomFrame;
    private static SpriteMesh textFont;
    /**
     * Eased health ring angle from 0 to 359.999, where 359.999 means full health.
     */
    private static float angle;
    private static float healthRingX;
    private static float healthRingY;
    /**
     * Angle from the previous update, used to detect a change of more than one degree.
     */
    private static float previousAngle;
    private static float itemOffset;
    private static float zeroOffset;
    private static int redChannel;
    private static int greenChannel;
    private static int blueChannel;
    private static int alpha;
    /**
     * Queued containers in the order they were added; index 0 is drawn last, so it appears on top.
     */
    private static ItemList<HudContainer> containers;
    /**
     * Counts down by 16 per update from 3000 while hudAlpha is 255, and is reset to 3000 when
     * health visibly changes.
     */
    private static int timer;
    private static int hudAlpha;

    public static void reset() {
        characterIcon = null;
        hudBackground = null;
        foregroundFrame = null;
        fillFrame = null;
        bottomFrame = null;
        textFont = null;
        angle = 0.0f;
        healthRingX = 0.0f;
        healthRingY = 0.0f;
        previousAngle = 0.0f;
        itemOffset = 0.0f;
        zeroOffset = 0.0f;
        redChannel = 0;
        greenChannel = 0;
        blueChannel = 0;
        alpha = 0;
        // reset leaves a fresh empty list rather than null, so the loops in update and draw still
        // have a list to walk.
        containers = new ItemList<>();
        timer = 0;
        hudAlpha = 0;
        bossHealthBar = null;
        bossIcon = null;
    }

    public static void updateColors(float angle) {
        // The ring tint is computed separately for angles from 0 to 180 and from 180 to 360, each
        // mapped with GeometryUtils.mapRange over its own half.
        if (angle >= 180.0f) {
            redChannel = (int) GeometryUtils.mapRange(360.0f, 0.0f, angle, 180.0f, 255.0f);
            greenChannel = (int) GeometryUtils.mapRange(360.0f, 255.0f, angle, 180.0f, 255.0f);
            blueChannel = (int) GeometryUtils.mapRange(360.0f, 0.0f, angle, 180.0f, 0.0f);
        } else {
            redChannel = (int) GeometryUtils.mapRange(180.0f, 255.0f, angle, 0.0f, 255.0f);
            greenChannel = (int) GeometryUtils.mapRange(180.0f, 255.0f, angle, 0.0f, 0.0f);
            blueChannel = (int) GeometryUtils.mapRange(180.0f, 0.0f, angle, 0.0f, 0.0f);
        }
        // drawRing replaces this alpha with hudAlpha right after calling here.
        alpha = 255;
    }

    public static void draw(PolygonSpriteBatch spriteBatch) {
        // Containers are drawn first so the foreground frame and ring cover them; the boss bar is
        // drawn over everything.
        drawContainers(spriteBatch);
        drawForeground(spriteBatch);
        if (bossHealthBar != null) {
            bossHealthBar.draw(spriteBatch);
        }
    }

    public static void drawCharge(PolygonSpriteBatch spriteBatch, float angle) {
        try {
            // The glide charge is a sector of the glide ring bitmap drawn with the given angle and
            // tinted 0, 199, 255. A failed draw is printed and logged so the rest of the frame
            // still draws.
            Bitmap.drawBitmapSector(spriteBatch,bottomFrame, 2, 0, angle, 90.0f, 1.0f, 1.0f, 0, 199, 255, 255);
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugManager.logDevice("");
        }
    }

    public static void addContainer(HudContainer container) {
        // A container that is already queued keeps its slot and list position, so calling again
        // does nothing.
        if (!container.queued) {
            container.slot = findFreeSlot();
            // Rows stack below the HUD background. With an icon 40 high and a background 100 high,
            // slot 1 sits at y 140.
            container.positionY = container.slot * container.icon.height() + hudBackground.height();
            containers.add(container);
            container.queued = true;
        }
    }

    public static void init() {
        // The icon is chosen before textFont wraps it, since that mesh is built from
        // characterIcon.
        selectCharacterIcon();
        hudBackground = Constants.hudBackgroundBitmap;
        foregroundFrame = Constants.hudForegroundBitmap;
        fillFrame = Constants.healthRingBitmap;
        bottomFrame = Constants.glideRingBitmap;
        containers = new ItemList<>();
        healthRingX = 7.0f;
        healthRingY = 5.0f;
        itemOffset = 2.0f;
        zeroOffset = 0.0f;
        textFont = new SpriteMesh(characterIcon);
        hudAlpha = 255;
        // The HUD starts opaque with a full 3000 countdown.
        timer = 3000;
        // This comes last because the containers use the bitmaps loaded above, and update relies
        // on the glide instance created here.
        initContainers();
    }


    public static void drawForeground(PolygonSpriteBatch spriteBatch) {
        // Layers are drawn back to front: count, background, glide charge, health ring, foreground
        // frame, character icon.
        drawCount(spriteBatch);
        Bitmap.drawBitmapPart(spriteBatch,hudBackground, 0, 0, 255, 255, 255, hudAlpha);
        drawCharge(spriteBatch, GlideHudContainer.rotation);
        drawRing(spriteBatch, angle);
        Bitmap.drawBitmapPart(spriteBatch,foregroundFrame, 0, 0,255,255,255, hudAlpha);
        Bitmap.drawBitmapPart(spriteBatch,characterIcon, 0, 0, 255, 255, 255, hudAlpha);
    }

    public static void drawRing(PolygonSpriteBatch spriteBatch, float angle) {
        updateColors(angle);
        // Replaces the 255 set by updateColors so the ring fades with the rest of the foreground.
        alpha = hudAlpha;
        try {
            Bitmap.drawBitmapSector(spriteBatch,fillFrame, (int) healthRingX, (int) healthRingY, angle, 90.0f, 1.0f, 1.0f, redChannel, greenChannel, blueChannel, alpha);
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugManager.logDevice("");
        }
    }

    public static void selectCharacterIcon() {
        // Any skin not listed falls back to the default icon.
        switch (ThreadUtil.getCurrentSkin()) {
            case Classic:
                characterIcon = Constants.classicPlayerIcon;
                return;
            case AlienMale:
                characterIcon = Constants.alienMalePlayerIcon;
                return;
            case Bunny:
                characterIcon = Constants.bunnyPlayerIcon;
                return;
            case AlienFemale:
                characterIcon = Constants.alienFemalePlayerIcon;
                return;
            case Colour:
                characterIcon = Constants.colourPlayerIcon;
                return;
            case Hip:
                characterIcon = Constants.hipPlayerIcon;
                return;
            default:
                characterIcon = Constants.defaultPlayerIcon;
                return;
        }
    }

    public static void drawContainers(PolygonSpriteBatch spriteBatch) {
        // Reverse order draws the newest container first, so earlier ones overlay it.
        for (int i = containers.size() - 1; i >= 0; i--) {
            containers.get(i).render(spriteBatch);
        }
    }

    public static void update() {
        // The glide container is advanced here whether or not it is queued, so init must have run
        // first.
        GlideHudContainer.getInstance().update();
        if (hudAlpha == 255) {
            timer -= 16;
        }
        timer = timer < 0 ? 0 : timer;
        // Health of 50 out of 100 eases the angle toward about 180; the clamps below keep it
        // between 0 and 359.999.
        angle = GeometryUtils.interpolate(angle, 359.9999f * (((float) GamePlayView.player.health) / GamePlayView.player.getDefaultHealth()), 0.1f);
        angle = angle < 0.0f ? 0.0f : angle;
        angle = angle > 359.999f ? 359.999f : angle;

        // A move of more than one degree in one update restores full HUD alpha and restarts the
        // 3000 countdown.
        if (Math.abs(angle - previousAngle) > 1.0f) {
            hudAlpha = 255;
            timer = 3000;
        }
        updateContainers();
        // Stored after the comparison so the next update measures against this one.
        previousAngle = angle;
        if (bossHealthBar != null){
            bossHealthBar.update();
        }
    }

    private static void drawCount(PolygonSpriteBatch spriteBatch) {
        // With unlimited lives, a fixed label replaces the streak count.
        if (!AnimationIds.unlimitedLives) {
            ThreadUtil.hudFont.drawColored("x" + PlayerController.hitStreak, spriteBatch, 75, 55,255,255,255, hudAlpha);
        } else {
            ThreadUtil.hudFont.drawColored("x`", spriteBatch, 75, 55,255,255,255, hudAlpha);
        }
    }

    public static void updateContainers() {
        int i = 0;
        while (i < containers.size()) {
            HudContainer container = containers.get(i);
            // Each container's update may finish a retraction; hidden ones are dropped and
            // unmarked so addContainer can queue them again.
            container.update();
            if (container.isHidden()) {
                DebugManager.logDevice("Removing " + container);
                containers.removeAt(i);
                container.queued = false;
            }
            i++;
        }
    }

    public static void initContainers() {
        FruitsHudContainer.create();
        WeaponsHudContainer.create();
        GlideHudContainer.create();
        // The glide container begins popping as soon as the HUD is set up.
        GlideHudContainer.ensureShown();
    }

    public static void registerClass() {
        ResourceDisposer.dispose(HudManager.class, null, true);
    }

    // Returns the lowest slot index not used by any queued container.
    private static int findFreeSlot() {
        // Checks slots 0 to 4. The container being placed is not in the list yet, so its own
        // earlier slot does not block it.
        for (int slot = 0; slot < 5; slot++) {
            boolean slotFree = true;
            for (int i = 0; i < containers.size(); i++) {
                if (containers.get(i).slot == slot) {
                    slotFree = false;
                    break;
                }
            }
            if (slotFree) {
                return slot;
            }
        }
        DebugManager.logDevice("All container positions are occupied!!!");
        // When all five rows are taken, slot 5 is returned, one row past the last.
        return 5;
    }
}
