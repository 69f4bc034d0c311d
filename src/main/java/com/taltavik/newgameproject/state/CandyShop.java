/*
 * Spends and shows the player's candies, which are held as FruitManager's fruit count. The draw
 * methods print that count in the HUD, while refillHealth, buyExtraLife and buyWeapon each log an
 * analytics event first and then compare the count with a cost kept in AnimationIds. A successful
 * purchase deducts the cost, plays the purchase sound and pushes floating texts. A short balance
 * plays the fail sound, shows a "Need N Candies" text near the player, sets
 * GamePlayView.candyDialogOpen and, unless ThreadUtil.isPremium, opens the buy-candies dialog.
 * resetCounters zeroes the class's own static counters, and reducePrices cuts all three costs.
 */
package com.taltavik.newgameproject.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.BitmapFontRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.CandyPickup;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.utilities.EventParams;

public class CandyShop {
    /**
     * These counters are separate from the FruitManager count that the draw and purchase methods
     * use; within this class they are written only by resetCounters, and candyTotal is read by
     * getCandyTotal.
     */
    public static int candyTotal = 0;
    public static int pendingCandies = 0;
    public static int candiesCollected = 0;
    private static int shownCount = 0;
    private static int flashTimer = 0;
    private static int lastWeapon = 0;
    private static int lastCost = 0;

    /**
     * Zeroes all seven static counters of this class; it touches neither FruitManager's count nor
     * the AnimationIds prices.
     */
    public static void resetCounters() {
        shownCount = 0;
        candyTotal = 0;
        flashTimer = 0;
        lastWeapon = 0;
        pendingCandies = 0;
        lastCost = 0;
        candiesCollected = 0;
    }

    /**
     * Uses a text scale of 0.8; the icon itself is drawn at 1.2 whatever scale drawCandiesScaled
     * receives.
     */
    public static void drawCandies(PolygonSpriteBatch batch, BitmapFontRenderer font, Bitmap icon) {
        drawCandiesScaled(batch, font, icon, 0.8f);
    }

    public static void drawCandiesScaled(PolygonSpriteBatch batch, BitmapFontRenderer font, Bitmap icon, float scale) {
        // The leading space separates the number from the icon; the value shown is the
        // FruitManager count, not candyTotal.
        String countText = " " + GamePlayView.intToString(FruitManager.getFruitCount());
        // The icon is drawn at 1.2x, inset by a fifth of its width and placed 1.3 icon heights up
        // from GameManager.screenHeight.
        Bitmap.drawBitmapTransformed(batch, icon,
                icon.width() * 0.2f,
                GameManager.screenHeight - icon.height() * 1.3f,
                0.0f, 0.0f, 0.0f, 1.2f, 1.2f);
        // The text starts at 1.2 icon widths, just past the scaled icon. It sits one icon height
        // up from GameManager.screenHeight, which is 0.3 heights below the icon's position.
        font.drawScaled(countText, batch,
                icon.width() * 1.2f,
                GameManager.screenHeight - icon.height() * 1.0f,
                255, 255, 255, 255, scale);
    }

    /**
     * Draws only the count text, at a fixed point 79% of GameManager.screenWidth across and 4.8%
     * of GameManager.screenHeight, with the text size following scale.
     */
    public static void drawCandiesAt(PolygonSpriteBatch batch, BitmapFontRenderer font, Bitmap icon, float scale, float offsetY) {
        String countText = " " + GamePlayView.intToString(FruitManager.getFruitCount());
        font.drawScaled(countText, batch,
                GameManager.screenWidth * 0.79f,
                GameManager.screenHeight * 0.048f,
                255, 255, 255, 255, scale);
    }

    public static int getCandyTotal() {
        return candyTotal;
    }

    /**
     * Spends healthRefillCost candies to restore health when it is below AnimationIds.MAX_HEALTH;
     * at full health nothing is charged.
     */
    public static void refillHealth() {
        // The analytics block runs before the purchase check and catches every Exception, so a
        // failure while reading the level, storage or player position only writes a device log
        // line and the purchase logic still runs.
        try {
            EventParams params = new EventParams();
            params.put("Current Level ", LevelManager.getCurrentLevel().getName());
            // Lives are reported from PlayerController.hitStreak, the same counter buyExtraLife
            // increments and stores.
            params.put("Lives ", "" + PlayerController.hitStreak);
            params.put("Launch Count ", Storage.read("launchCount", "Unable To read Launch Count"));
            params.put("UnlockedLevels", Storage.read("LatestUnlocked", "Unable To read LatestUnlocked"));
            params.put("Current Candies", "" + FruitManager.getFruitCount());
            // Positions are snapped down to whole multiples. Screen position uses multiples of
            // GameManager.screenWidth and GameManager.screenHeight, and player position uses a 100 by 50 grid,
            // e.g. (250, 130) becomes (200.0 , 100.0).
            params.put("screenPosition", "(" + (float) ((int) (GamePlayView.player.position.x / GameManager.screenWidth) * GameManager.screenWidth) + " , " + (float) ((int) (GamePlayView.player.position.y / GameManager.screenHeight) * GameManager.screenHeight) + ")");
            // The int cast truncates toward zero, so negative coordinates snap up rather than
            // down: x = -30 gives (int)(-0.3) = 0 and reports 0.0.
            params.put("PlayerPosition", "(" + (float) ((int) (GamePlayView.player.position.x / 100.0f) * 100) + " , " + (float) ((int) (GamePlayView.player.position.y / 50.0f) * 50) + ")");
            Analytics.logEvent("Ingame Refill Health", params, false);
        } catch (Exception e2) {
            DebugManager.logDevice("Error While Creating Analytics in game health refill Event");
        }

        if (GamePlayView.player.health < AnimationIds.MAX_HEALTH) {
            // The comparison is inclusive, so a balance exactly equal to the cost buys: 50 candies
            // at a cost of 50 leaves 0.
            if (FruitManager.getFruitCount() >= AnimationIds.healthRefillCost) {
                SoundManager.playSound(AnimationIds.purchaseSound.intValue());
                // Unlike buyExtraLife and buyWeapon, the charge here goes through
                // FruitManager.payFruits rather than setFruitCount followed by saveFruitCount.
                FruitManager.payFruits(AnimationIds.healthRefillCost);
                CandyPickup.restoreHealth(100.0f);
                // The cost text is pushed at a fixed screen point, 14% across and 45% of the
                // height, while the "Health Full" text below follows the player's screen position.
                GamePlayView.world.effects.pushStyled("-" + AnimationIds.healthRefillCost + " Candies", 2000,
                        new Vector3(GameManager.screenWidth * 0.14f, GameManager.screenHeight * 0.45f),
                        new Vector3(0.0f, -1.0f), 255, 0, 0, 0.75f);
                GamePlayView.world.effects.pushStyled("Health Full", 2000,
                        new Vector3(GeometryUtils.worldToScreenX(GamePlayView.player.position.x), GeometryUtils.worldToScreenY(GamePlayView.player.position.y)),
                        new Vector3(0.0f, -1.0f), 0, 255, 0, 0.75f);
            } else {
                ThreadUtil.playFailSound();
                // The width is measured before pushing so the centred text can be moved right when
                // its left half would cross the left screen edge.
                int textWidth = ThreadUtil.hudFont.measureWidth("Need " + AnimationIds.healthRefillCost + " Candies to Buy");
                // keep the text from running off the left edge of the screen
                if (GeometryUtils.worldToScreenX(GamePlayView.player.position.x) - textWidth / 2 <= 0.0f) {
                    // Example: a player at screen x 40 with a text width of 120 gives 40 - 60 =
                    // -20, so the text is centred at 120 / 2 + 5 = 65 and its left edge sits 5
                    // units in; textWidth / 2 is integer division, so a width of 121 also gives
                    // 60.
                    GamePlayView.world.effects.pushStyled("Need " + AnimationIds.healthRefillCost + " Candies to Buy", 2000,
                            new Vector3(textWidth / 2 + 5, GeometryUtils.worldToScreenY(GamePlayView.player.position.y)),
                            new Vector3(0.0f, -1.0f), 255, 255, 255, 0.75f);
                } else {
                    GamePlayView.world.effects.pushStyled("Need " + AnimationIds.healthRefillCost + " Candies to Buy", 2000,
                            new Vector3(GeometryUtils.worldToScreenX(GamePlayView.player.position.x), GeometryUtils.worldToScreenY(GamePlayView.player.position.y)),
                            new Vector3(0.0f, -1.0f), 255, 255, 255, 0.75f);
                }
                // On a short balance the dialog flag is set whether or not the player is premium;
                // only non-premium players get the dialog opened.
                GamePlayView.candyDialogOpen = true;
                if (!ThreadUtil.isPremium) {
                    GamePlayView.showBuyCandiesDialog();
                }
            }
        } else {
            // Full health: no candies are touched and only the fail sound and the notice play.
            ThreadUtil.playFailSound();
            int textWidth = ThreadUtil.hudFont.measureWidth("Health Already Full");
            if (GeometryUtils.worldToScreenX(GamePlayView.player.position.x) - textWidth / 2 <= 0.0f) {
                GamePlayView.world.effects.pushStyled("Health Already Full", 2000,
                        new Vector3(textWidth / 2 + 5, GeometryUtils.worldToScreenY(GamePlayView.player.position.y)),
                        new Vector3(0.0f, -1.0f), 255, 255, 255, 0.75f);
            } else {
                GamePlayView.world.effects.pushStyled("Health Already Full", 2000,
                        new Vector3(GeometryUtils.worldToScreenX(GamePlayView.player.position.x), GeometryUtils.worldToScreenY(GamePlayView.player.position.y)),
                        new Vector3(0.0f, -1.0f), 255, 255, 255, 0.75f);
            }
        }
    }

    /**
     * Spends lifeCost candies for one extra life, which is stored at once; nothing here limits how
     * many lives can be bought.
     */
    public static void buyExtraLife() {
        try {
            EventParams params = new EventParams();
            params.put("Current Level ", LevelManager.getCurrentLevel().getName());
            params.put("Lives ", "" + PlayerController.hitStreak);
            params.put("Launch Count ", Storage.read("launchCount", "Unable To read Launch Count"));
            params.put("UnlockedLevels", Storage.read("LatestUnlocked", "Unable To read LatestUnlocked"));
            params.put("Current Candies", "" + FruitManager.getFruitCount());
            params.put("screenPosition", "(" + (float) ((int) (GamePlayView.player.position.x / GameManager.screenWidth) * GameManager.screenWidth) + " , " + (float) ((int) (GamePlayView.player.position.y / GameManager.screenHeight) * GameManager.screenHeight) + ")");
            params.put("PlayerPosition", "(" + (float) ((int) (GamePlayView.player.position.x / 100.0f) * 100) + " , " + (float) ((int) (GamePlayView.player.position.y / 50.0f) * 50) + ")");
            Analytics.logEvent("Ingame Add player life", params, false);
        } catch (Exception e2) {
            DebugManager.logDevice("Error While Creating Analytics Level clear Event");
        }

        if (FruitManager.getFruitCount() >= AnimationIds.lifeCost) {
            // The life is added and persisted under AnimationIds.livesKey before the candies are
            // deducted and saved, so both stored values change in the same call.
            PlayerController.hitStreak++;
            Storage.write(AnimationIds.livesKey, "" + PlayerController.hitStreak);
            int textWidth = ThreadUtil.hudFont.measureWidth("+1 Life");
            // Example: 120 candies with lifeCost 100 leave 20, and saveFruitCount stores the new
            // count right away.
            FruitManager.setFruitCount(FruitManager.getFruitCount() - AnimationIds.lifeCost);
            FruitManager.saveFruitCount();
            if (GeometryUtils.worldToScreenX(GamePlayView.player.position.x) - textWidth / 2 <= 0.0f) {
                GamePlayView.world.effects.pushStyled("+1 Life", 2000,
                        new Vector3(textWidth / 2 + 5, GeometryUtils.worldToScreenY(GamePlayView.player.position.y)),
                        new Vector3(0.0f, -1.0f), 0, 255, 0, 0.75f);
            } else {
                GamePlayView.world.effects.pushStyled("+1 Life", 2000,
                        new Vector3(GeometryUtils.worldToScreenX(GamePlayView.player.position.x), GeometryUtils.worldToScreenY(GamePlayView.player.position.y)),
                        new Vector3(0.0f, -1.0f), 0, 255, 0, 0.75f);
            }
            SoundManager.playSound(AnimationIds.purchaseSound.intValue());
            GamePlayView.world.effects.pushStyled("-" + AnimationIds.lifeCost + " Candies", 2000,
                    new Vector3(GameManager.screenWidth * 0.14f, GameManager.screenHeight * 0.45f),
                    new Vector3(0.0f, -1.0f), 255, 0, 0, 0.75f);
        } else {
            // Nothing is charged or stored on this path; the notice is placed with the same
            // left-edge rule as the success text.
            int textWidth = ThreadUtil.hudFont.measureWidth("Need " + AnimationIds.lifeCost + " Candies To Buy");
            ThreadUtil.playFailSound();
            if (GeometryUtils.worldToScreenX(GamePlayView.player.position.x) - textWidth / 2 <= 0.0f) {
                GamePlayView.world.effects.pushStyled("Need " + AnimationIds.lifeCost + " Candies To Buy", 2000,
                        new Vector3(textWidth / 2 + 5, GeometryUtils.worldToScreenY(GamePlayView.player.position.y)),
                        new Vector3(0.0f, -1.0f), 255, 255, 255, 0.75f);
            } else {
                GamePlayView.world.effects.pushStyled("Need " + AnimationIds.lifeCost + " Candies To Buy", 2000,
                        new Vector3(GeometryUtils.worldToScreenX(GamePlayView.player.position.x), GeometryUtils.worldToScreenY(GamePlayView.player.position.y)),
                        new Vector3(0.0f, -1.0f), 255, 255, 255, 0.75f);
            }
            GamePlayView.candyDialogOpen = true;
            if (!ThreadUtil.isPremium) {
                GamePlayView.showBuyCandiesDialog();
            }
        }
    }

    /**
     * Spends weaponCost candies to add 10 to FruitManager's capacity. With unlimitedFruits
     * nothing is charged and only a notice is shown.
     */
    public static void buyWeapon() {
        // Logs the same fields as the other purchases plus the current fruit type, captured before
        // any type change below.
        try {
            EventParams params = new EventParams();
            params.put("Current Level ", LevelManager.getCurrentLevel().getName());
            params.put("Lives ", "" + PlayerController.hitStreak);
            params.put("Launch Count ", Storage.read("launchCount", "Unable To read Launch Count"));
            params.put("UnlockedLevels", Storage.read("LatestUnlocked", "Unable To read LatestUnlocked"));
            params.put("Current Candies", "" + FruitManager.getFruitCount());
            params.put("screenPosition", "(" + (float) ((int) (GamePlayView.player.position.x / GameManager.screenWidth) * GameManager.screenWidth) + " , " + (float) ((int) (GamePlayView.player.position.y / GameManager.screenHeight) * GameManager.screenHeight) + ")");
            params.put("PlayerPosition", "(" + (float) ((int) (GamePlayView.player.position.x / 100.0f) * 100) + " , " + (float) ((int) (GamePlayView.player.position.y / 50.0f) * 50) + ")");
            params.put("currentWeapon", FruitManager.getFruitType() + " ");
            Analytics.logEvent("Ingame Add weapon", params, false);
        } catch (Exception e2) {
            DebugManager.logDevice("Error While Creating Analytics add weapon Event");
        }

        // The display name follows the fruit type: -1 is switched to type 0 and named water, 0 is
        // water, 2 is IceBalls, and any other type leaves the name empty so the text reads "+10 ".
        // The switch from -1 happens before the price check, so it takes effect even when the
        // purchase then fails.
        String weaponName = "";
        if (FruitManager.getFruitType() == -1) {
            weaponName = "water";
            FruitManager.setFruitType(0);
        } else if (FruitManager.getFruitType() == 0) {
            weaponName = "water";
        } else if (FruitManager.getFruitType() == 2) {
            weaponName = "IceBalls";
        }

        // With unlimitedFruits nothing changes and the notice plays the fail sound, but the
        // buy-candies dialog is not opened.
        if (AnimationIds.unlimitedFruits) {
            int textWidth = ThreadUtil.hudFont.measureWidth("You Have Unlimited Weapons");
            if (GeometryUtils.worldToScreenX(GamePlayView.player.position.x) - textWidth / 2 <= 0.0f) {
                GamePlayView.world.effects.pushStyled("You Have Unlimited Weapons", 2000,
                        new Vector3(textWidth / 2 + 5, GeometryUtils.worldToScreenY(GamePlayView.player.position.y)),
                        new Vector3(0.0f, -1.0f), 255, 255, 255, 0.75f);
            } else {
                GamePlayView.world.effects.pushStyled("You Have Unlimited Weapons", 2000,
                        new Vector3(GeometryUtils.worldToScreenX(GamePlayView.player.position.x), GeometryUtils.worldToScreenY(GamePlayView.player.position.y)),
                        new Vector3(0.0f, -1.0f), 255, 255, 255, 0.75f);
            }
            ThreadUtil.playFailSound();
        } else if (FruitManager.getFruitCount() >= AnimationIds.weaponCost && !AnimationIds.unlimitedFruits) {
            // This branch is reached only when unlimitedFruits is false, since the branch above
            // takes that case; the inclusive check lets an exact balance buy.
            int textWidth = ThreadUtil.hudFont.measureWidth("+" + 10 + " " + weaponName);
            // Example: capacity 20 and 60 candies with weaponCost 50 become capacity 30 and 10
            // candies, and the count is saved.
            FruitManager.setFruitCapacity(FruitManager.getFruitCapacity() + 10);
            FruitManager.setFruitCount(FruitManager.getFruitCount() - AnimationIds.weaponCost);
            FruitManager.saveFruitCount();
            if (GeometryUtils.worldToScreenX(GamePlayView.player.position.x) - textWidth / 2 <= 0.0f) {
                GamePlayView.world.effects.pushStyled("+" + 10 + " " + weaponName, 2000,
                        new Vector3(textWidth / 2 + 5, GeometryUtils.worldToScreenY(GamePlayView.player.position.y)),
                        new Vector3(0.0f, -1.0f), 0, 255, 0, 0.75f);
            } else {
                GamePlayView.world.effects.pushStyled("+" + 10 + " " + weaponName, 2000,
                        new Vector3(GeometryUtils.worldToScreenX(GamePlayView.player.position.x), GeometryUtils.worldToScreenY(GamePlayView.player.position.y)),
                        new Vector3(0.0f, -1.0f), 0, 255, 0, 0.75f);
            }
            SoundManager.playSound(AnimationIds.purchaseSound.intValue());
            GamePlayView.world.effects.pushStyled("-" + AnimationIds.weaponCost + " Candies", 2000,
                    new Vector3(GameManager.screenWidth * 0.14f, GameManager.screenHeight * 0.45f),
                    new Vector3(0.0f, -1.0f), 255, 0, 0, 0.75f);
        } else {
            // Short balance: capacity is unchanged, and as in the other purchases the dialog flag
            // is set and non-premium players see the dialog.
            int textWidth = ThreadUtil.hudFont.measureWidth("Need " + AnimationIds.weaponCost + " Candies to Buy");
            if (GeometryUtils.worldToScreenX(GamePlayView.player.position.x) - textWidth / 2 <= 0.0f) {
                GamePlayView.world.effects.pushStyled("Need " + AnimationIds.weaponCost + " Candies to Buy", 2000,
                        new Vector3(textWidth / 2 + 5, GeometryUtils.worldToScreenY(GamePlayView.player.position.y)),
                        new Vector3(0.0f, -1.0f), 255, 255, 255, 0.75f);
            } else {
                GamePlayView.world.effects.pushStyled("Need " + AnimationIds.weaponCost + " Candies to Buy", 2000,
                        new Vector3(GeometryUtils.worldToScreenX(GamePlayView.player.position.x), GeometryUtils.worldToScreenY(GamePlayView.player.position.y)),
                        new Vector3(0.0f, -1.0f), 255, 255, 255, 0.75f);
            }
            ThreadUtil.playFailSound();
            GamePlayView.candyDialogOpen = true;
            if (!ThreadUtil.isPremium) {
                GamePlayView.showBuyCandiesDialog();
            }
        }
    }

    /**
     * Integer division truncates and each call divides again: a cost of 50 becomes 10, then 2,
     * then 0, and a cost of 12 becomes 2 at once. A cost of 0 makes the balance check pass at any
     * non-negative balance.
     */
    public static void reducePrices() {
        AnimationIds.healthRefillCost /= 5;
        AnimationIds.lifeCost /= 5;
        AnimationIds.weaponCost /= 5;
    }
}
