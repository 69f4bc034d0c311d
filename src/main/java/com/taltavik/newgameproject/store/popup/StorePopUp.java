/*
 * Runs the store's purchase confirmation popup: a Spine skeleton centred on the screen, a dimmed
 * backdrop and one or two text boxes, with touch regions named "buybox" and "cancelbox". A touch
 * up on either region plays a press animation, and onStateEnd acts when that animation ends: a buy
 * either shows the not-enough-funds dialog or hands the item id to ShopManager.purchaseItem, and a
 * cancel moves to state 2. On each updateLayout call, handleDialogResult polls ShopManager's state
 * for this popup's id and settles the result, granting the item through applyPurchase.
 * applyPurchase and the static fulfillPurchase grant the same rewards per id; only applyPurchase
 * then closes the overlay, resets the parent screen and saves the fruit count. The atlas, skeleton
 * data and dialog callbacks are static and shared by every popup: create loads them once and
 * releaseAssets drops them.
 */
package com.taltavik.newgameproject.store.popup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.BitmapFontRenderer;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.TextBox;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.shop.ShopManager;
import com.taltavik.newgameproject.state.PlayerController;
import com.taltavik.newgameproject.store.BaseScreen;
import com.taltavik.newgameproject.store.SkinSelectScreen;
import com.taltavik.newgameproject.store.StoreScreen;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.utilities.EventParams;

public class StorePopUp extends AbstractStateController {

    /**
     * These hashes link playAnimation in onTouchUp to the checks in onStateEnd. Both places
     * must use the same constant.
     */
    public static final int buyPressId = PlatformUtils.hashAndStore("buyPress");
    public static final int cancelPressId = PlatformUtils.hashAndStore("cancelPress");
    /**
     * Shared by every popup; loadAssets fills it only while it is null, so after releaseAssets the
     * next create reads the atlas from disk again.
     */
    public static TextureAtlas atlas;
    /**
     * Read together with atlas in loadAssets; since only atlas is tested there, this field is
     * reloaded only when atlas is null too.
     */
    public static SkeletonData skeleton;
    /**
     * Two entries in the same order as the {"Yes", "No"} button labels passed with them: entry 0
     * switches StoreScreen to its fruit packs state, and entry 1 is null for "No".
     */
    private static Runnable[] callbacks;
    /**
     * Set to null once a purchase is settled or the overlay is closed; drawContent then draws no
     * text at all, including the secondary box.
     */
    private TextBox message;
    /**
     * Only createWithMessages sets this, so popups from plain create leave it null and drawContent
     * skips it.
     */
    private TextBox secondaryMessage;
    /**
     * The skeleton bone named "bone"; drawContent copies its x scale onto the text so the text
     * grows and shrinks with the popup's animation.
     */
    private Bone bone;
    /**
     * One vector reused by every drawContent call to hold the text's draw position.
     */
    private Vector3 position;
    /**
     * Counts drawContent calls and is clamped at 5, so the dim backdrop first appears on the fifth
     * call and the counter never grows past that.
     */
    private int frameCounter;
    /**
     * Drops by 16 on each drawContent call until it is below zero: from 100 it goes 84, 68, 52,
     * 36, 20, 4, -12, so text is first drawn on the eighth call.
     */
    private int delay = 100;

    /**
     * Callers use create or createWithMessages, which fill in the skeleton, collider, bone and
     * text that this constructor leaves unset.
     */
    protected StorePopUp(int id, BaseScreen parent) {
        super(id, parent);
    }

    /**
     * The steps run in a fixed order: the font must exist before the TextBox uses it, loadAssets
     * must run before the SpineActor reads atlas and skeleton, and animationState must exist
     * before the collider and the bone lookup. A failure while building the font is only printed,
     * and creation goes on.
     */
    public static StorePopUp create(int id, BaseScreen parent) {
        try {
            // The font is a static on StoreScreen, so it is built once and shared with that
            // screen.
            if (StoreScreen.storeFont == null) {
                StoreScreen.storeFont = new BitmapFontRenderer("Images/GUI/storeScreen/font/storeFont1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        StorePopUp popUp = new StorePopUp(id, parent);
        loadAssets();
        loadCallbacks();
        // Every popup gets its own SpineActor, but all of them share the one atlas and skeleton
        // data.
        popUp.animationState = new SpineActor(popUp, atlas, skeleton);
        popUp.animationState.skeleton.setPosition(com.taltavik.collision.GameManager.screenWidth / 2, com.taltavik.collision.GameManager.screenHeight / 2);
        // The collider wraps this skeleton so onTouchUp can turn a touch point into a bounding-box
        // attachment name.
        popUp.animator = new SkeletonCollider(popUp.animationState.skeleton);
        // The popup starts in state 0; onStateEnd moves it to state 2 after a buy or cancel press.
        popUp.setState(0);
        // The default 400 by 100 box; the leading newline in the text starts it one line lower
        // inside the box.
        popUp.message = new TextBox(StoreScreen.storeFont, 400, 100, "\nAre you sure?", 1.0f);
        popUp.message.setHorizontalAlign(1);
        popUp.message.setVerticalAlign(1);
        // Spine's findBone returns null when no bone has that name, and drawContent reads this
        // bone's scale on every call that draws text.
        popUp.bone = popUp.animationState.skeleton.findBone("bone");
        popUp.position = new Vector3();
        return popUp;
    }

    /**
     * Builds a normal popup, then replaces its default text. The message box is used as passed, so
     * the caller's TextBox itself is resized, realigned and rescaled by later draws. The secondary
     * box is copied, so it must not be null.
     */
    public static StorePopUp createWithMessages(int id, BaseScreen parent,
                                                TextBox message, TextBox secondary) {

        // Id 209 is one of the combo pack ids handled in applyPurchase; its message gets a smaller
        // font scale before the box is resized and wrapped below.
        if (id == 209) {
            message.fontScale = 0.45f;
        }

        StorePopUp popUp = StorePopUp.create(id, parent);

        popUp.message = message;
        // Width and height are set before wrapText so the text is wrapped to the new 400-wide box.
        popUp.message.width = 400;
        popUp.message.height = 160;
        popUp.message.wrapText();
        popUp.message.setHorizontalAlign(1);
        popUp.message.setVerticalAlign(1);


        // The copy takes the width and scale changes below, so the caller's secondary box is left
        // as it was.
        popUp.secondaryMessage = secondary.copy();
        popUp.secondaryMessage.width = 300;
        popUp.secondaryMessage.wrapText();
        popUp.secondaryMessage.fontScale = 0.7f;

        return popUp;
    }

    /**
     * Only clears the static references; the next create or loadAssets call loads them again.
     */
    public static void releaseAssets() {
        atlas = null;
        skeleton = null;
        callbacks = null;
    }

    /**
     * SkeletonJson applies its scale while reading, so setScale must come before readSkeletonData,
     * and every bone position and attachment in the data ends up 1.2 times larger.
     */
    public static void loadAssets() {
        if (atlas == null) {

            atlas = Bitmap.loadAtlas("Images/GUI/storeScreen/popUps/skeleton" + ".atlas");
            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(1.2f);

            skeleton = json.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/popUps/skeleton" + ".json"));
        }
    }

    /**
     * Built lazily so releaseAssets can drop the array and the next create rebuilds it.
     */
    public static void loadCallbacks() {
        if (callbacks == null) {
            callbacks = new Runnable[]{new Runnable() {
                @Override
                public void run() {
                    //yes
                    StoreScreen.setState(StoreScreen.fruitPacksState);
                }
            }, null};
        }
    }

    /**
     * Does nothing in offline mode. Otherwise it persists "ADS_REMOVED" as "TRUE" and sets the
     * in-memory flag, so the running session knows without reading storage.
     */
    public static void removeAds() {
        if (ThreadUtil.isOfflineMode == false) {
            DebugManager.logLevel("Removing ads...", (short) 1);
            Storage.write("ADS_REMOVED", "TRUE");
            ThreadUtil.adsDisabled = true;
            DebugManager.logLevel("Removing ads..." + ThreadUtil.adsDisabled, (short) 1);
        }
    }

    /**
     * Grants the reward for a store id without needing a popup. Skins 0 to 5 go up one level, are
     * saved as the player skin and, on the IAP screen, set a SkinSelectScreen flag and play that
     * skin's preview. Items 6 to 27 (there is no case 23) and hats 30 to 38 go up one level. Packs
     * 201 to 215 refresh the HUD and remove ads, 206 shows an ad, and 207 to 209 are combos. An id
     * with no case gets only the sound and the analytics event.
     */
    public static void fulfillPurchase(int id) {
        // Only ids 0 and 38 set a name, so every other id logs an empty "Item purchased" value,
        // and id 0 skips the analytics event altogether.
        String itemName = "";
        DebugManager.logDevice("FULL FILL PURCHASED..........................");
        switch (id) {

            case 0: {
                itemName = "SKIN_CHINGU";
                // The new level is one above the current one, so an item at level 1 is activated
                // at level 2.
                ShopManager.activateItem(0, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_SKIN_STORAGE", "0");

                // The selection flag and the preview animation are only touched while
                // ThreadUtil.isIapScreen is set.
                if (ThreadUtil.isIapScreen) {
                    SkinSelectScreen.selectHeld = true;
                    StoreScreen.classicPreview.playAnimationByName("flying", -1);
                }
            }
            break;

            case 1: {
                ShopManager.activateItem(1, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_SKIN_STORAGE", "1");

                if (ThreadUtil.isIapScreen) {
                    SkinSelectScreen.backHeld = true;
                    StoreScreen.alienMalePreview.playAnimationByName("flying", -1);
                }
            }
            break;


            case 2: {
                ShopManager.activateItem(2, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_SKIN_STORAGE", "2");
                if (ThreadUtil.isIapScreen) {
                    SkinSelectScreen.swipeLeftHeld = true;
                    StoreScreen.alienFemalePreview.playAnimationByName("flying", -1);
                }
            }
            break;


            case 3: {
                ShopManager.activateItem(3, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_SKIN_STORAGE", "3");
                if (ThreadUtil.isIapScreen) {
                    SkinSelectScreen.purchaseHeld = true;
                    StoreScreen.bunnyPreview.playAnimationByName("flying", -1);
                }

            }
            break;

            case 4: {
                ShopManager.activateItem(4, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_SKIN_STORAGE", "4");

                if (ThreadUtil.isIapScreen) {
                    SkinSelectScreen.swipeRightHeld = true;
                    StoreScreen.colourPreview.playAnimationByName("flying", -1);
                }
            }
            break;
            case 5: {
                ShopManager.activateItem(5, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_SKIN_STORAGE", "5");


                if (ThreadUtil.isIapScreen) {
                    SkinSelectScreen.equipHeld = true;
                    StoreScreen.hipPreview.playAnimationByName("flying", -1);
                }
            }
            break;

            // Ids 6 to 27 only raise the item level; no selection is written to storage for them.
            case 6: {
                ShopManager.activateItem(6, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 7: {
                ShopManager.activateItem(7, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 8: {
                ShopManager.activateItem(8, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 9: {
                ShopManager.activateItem(9, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 10: {
                ShopManager.activateItem(10, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 11: {
                ShopManager.activateItem(11, ShopManager.getItemLevel(id) + 1);
            }
            break;

            case 12: {
                ShopManager.activateItem(12, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 13: {
                ShopManager.activateItem(13, ShopManager.getItemLevel(id) + 1);
            }
            break;

            case 14: {
                ShopManager.activateItem(14, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 15: {
                ShopManager.activateItem(15, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 16: {
                ShopManager.activateItem(16, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 17: {
                ShopManager.activateItem(17, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 18: {
                ShopManager.activateItem(18, ShopManager.getItemLevel(id) + 1);
            }
            break;

            case 19: {
                ShopManager.activateItem(19, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 20: {
                ShopManager.activateItem(20, ShopManager.getItemLevel(id) + 1);
            }
            break;

            case 21: {
                ShopManager.activateItem(21, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 22: {
                ShopManager.activateItem(22, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 24: {
                ShopManager.activateItem(24, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 25: {
                ShopManager.activateItem(25, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 26: {
                ShopManager.activateItem(26, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 27: {
                ShopManager.activateItem(27, ShopManager.getItemLevel(id) + 1);
            }
            break;

            // Hats 30 to 34, 37 and 38 are also saved as the selected hat; 35 and 36 only raise
            // their level.
            case 30: {
                ShopManager.activateItem(30, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_HAT_SKIN_STORAGE", "30");
            }
            break;
            case 31: {
                ShopManager.activateItem(31, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_HAT_SKIN_STORAGE", "31");
            }
            break;
            case 32: {
                ShopManager.activateItem(32, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_HAT_SKIN_STORAGE", "32");
            }
            break;
            case 33: {
                ShopManager.activateItem(33, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_HAT_SKIN_STORAGE", "33");
            }
            break;
            case 34: {
                ShopManager.activateItem(34, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_HAT_SKIN_STORAGE", "34");
            }
            break;
            case 35: {
                ShopManager.activateItem(35, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 36: {
                ShopManager.activateItem(36, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 37: {
                ShopManager.activateItem(37, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_HAT_SKIN_STORAGE", "37");
            }
            break;
            case 38: {

                itemName = "NO_HAT";
                ShopManager.activateItem(38, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_HAT_SKIN_STORAGE", "38");
            }
            break;
            // Each case from 201 on calls removeAds, except 206, so every candy or combo pack also
            // removes ads unless the game is offline.
            case 201:
                removeAds();
                break;

            // 202 and 215 share one case, so both refresh the HUD with
            // ShopManager.quickCandyAmount.
            case 202:
            case 215:
                ShopManager.refreshHud(ShopManager.quickCandyAmount);
                removeAds();
                break;

            case 203:
                ShopManager.refreshHud(ShopManager.priceTier2);
                removeAds();
                break;

            case 204:
                ShopManager.refreshHud(ShopManager.priceTier3);
                removeAds();
                break;

            case 205:
                ShopManager.refreshHud(ShopManager.priceTier4);
                removeAds();
                break;
            case 210:
                ShopManager.refreshHud(ShopManager.priceTier5);
                removeAds();
                break;

            case 211:
                ShopManager.refreshHud(ShopManager.priceTier6);
                removeAds();
                break;

            case 212:
                ShopManager.refreshHud(ShopManager.priceTier7);
                removeAds();
                break;

            case 213:
                ShopManager.refreshHud(ShopManager.priceTier8);
                removeAds();
                break;

            // 206 logs the launch count and candy count, then shows an ad; an analytics failure is
            // caught, so the ad still shows.
            case 206:
                DebugManager.logDevice("/* showAd fulfill");

                try {
                    EventParams params = new EventParams();
                    // Storage.read returns its second argument when the key is missing, so the
                    // event then carries that text instead of a count.
                    params.put("Launch Count ", Storage.read("launchCount", "Unable To read Launch Count"));
                    params.put("Current Candies", "" + FruitManager.getFruitCount());
                    Analytics.logEvent("watch Ad store", params, false);
                } catch (Exception e) {
                    DebugManager.logDevice("Error While Creating Analytics watch ad store Event");
                }

                ThreadUtil.showAdWithoutCallback();
                break;

            // For 207 to 209 the lookup must return an array with at least one entry. With {500,
            // 3, 31}, 500 fruits are added, then skin 3 and hat 31 are each granted by a call back
            // into this method, so each of them also plays the sound and logs its own event.
            case 207:
            case 208:
            case 209: {
                DebugManager.logDevice("COMBO pack...");
                // first entry is the fruit amount, the rest are item ids
                int[] itemIds = ShopManager.ComboRewards.comboRewardsById.get(id);

                FruitManager.addFruits(itemIds[0]);

                // Starts at index 1 so the fruit amount at index 0 is not treated as an item id;
                // an array of length 1 grants fruit only.
                for (int i = 1; i <= itemIds.length - 1; i++) {
                    fulfillPurchase(itemIds[i]);
                }
                removeAds();
            }
            break;
        }

        // The ad id 206 is the one case that plays no pickup sound; every other id, including ids
        // with no case, plays it.
        if (id == 206) {
            DebugManager.logDevice("/*  Dont play sound");
        } else {
            ThreadUtil.playPickupSound();
        }

        try {

            // The test matches only the name set for id 0, so that skin is the one purchase with
            // no analytics event.
            if (!itemName.equalsIgnoreCase("SKIN_CHINGU")) {
                EventParams params = new EventParams();
                params.put("Lives ", "" + PlayerController.hitStreak);
                params.put("Launch Count ", Storage.read("launchCount", "Unable To read Launch Count"));
                params.put("Current Candies", "" + FruitManager.getFruitCount());
                params.put("Item purchased", "" + itemName);
                Analytics.logEvent("store fullFill event", params, false);
            }
        } catch (Exception e) {
            DebugManager.logDevice("Error While Creating Analytics store Event");
        }

    }


    /**
     * Polled from updateLayout and reads ShopManager's state for this popup's item id. Equip state
     * 1 or 2 grants the item. Otherwise, purchase status 1 shows the not-enough-candies dialog,
     * status 2 shows an already-owned or fully-upgraded dialog, and status 0 returns so the next
     * call checks again. Each settled branch closes the overlay and clears the message.
     */
    private void handleDialogResult() {
        switch (ShopManager.getEquipState(id)) {
            case 1:
            case 2:
                // applyPurchase itself already closes the overlay and clears the message; the two
                // lines after it repeat that.
                applyPurchase(id);
                StoreScreen.setOverlay(null);
                message = null;
                break;
            default:
                switch (ShopManager.getPurchaseStatus(id)) {
                    case 1:
                        ThreadUtil.playFailSound();
                        // Players without ThreadUtil.isPremium get a Yes/No dialog whose "Yes"
                        // runs callbacks[0] and opens the fruit packs; premium players get a plain
                        // message.
                        if (!ThreadUtil.isPremium)
                            PlatformUtils.showDialogWithCallbacks(3, "Sorry", "You don't have enough candies to buy this item. Would you like to buy candies?", new String[]{"Yes", "No"}, callbacks);
                        else
                            PlatformUtils.showMessageDialog("Not enough fruits!", "Sorry you don't have sufficient Fruits ");

                        StoreScreen.setOverlay(null);
                        message = null;

                        break;
                    case 2:
                        // Item states 0 and 1 show the already-purchased dialog and state 2 the
                        // maximum-level dialog; any other state shows no dialog but still closes
                        // the overlay.
                        switch (ShopManager.getItemState(id)) {
                            case 1:
                            case 0:
                                PlatformUtils.showDialog(1, "Hurray!!!", "You have already purchased this item.", new String[]{"OK"});
                                break;
                            case 2:
                                PlatformUtils.showDialog(2, "Hurray!!!", "You have upgraded this item to maximum level.", new String[]{"OK"});
                                break;
                        }
                        StoreScreen.setOverlay(null);
                        message = null;
                        break;
                    case 0:
                        return;
                }
        }
    }

    /**
     * Like the combo case in fulfillPurchase, but each item goes through applyPurchase, so every
     * nested item also resets the parent, closes the overlay, clears the message and saves the
     * fruit count. With {500, 3, 31} that tail runs twice here and once more for the combo itself.
     */
    private void fulfillCombo(int id) {
        DebugManager.logDevice("ITEM ID:" + String.valueOf(ShopManager.ComboRewards.comboRewardsById.get(id)));


        int[] itemIds = ShopManager.ComboRewards.comboRewardsById.get(id);

        // Index 0 holds the fruit amount, so the loop below starts at index 1.
        FruitManager.addFruits(itemIds[0]);

        for (int i = 1; i <= itemIds.length - 1; i++) {
            applyPurchase(itemIds[i]);
        }
    }

    /**
     * Presses are acted on only in onTouchUp, so touch down is ignored.
     */
    @Override
    protected void onTouchDown(int pointer, int x, int y) {

    }

    /**
     * Draw order matters: the backdrop is drawn before the skeleton so it darkens only what lies
     * behind the popup, and the text is drawn last on top of the skeleton.
     */
    @Override
    protected void drawContent(PolygonSpriteBatch spriteBatch) {
        //Delay to start fade

        frameCounter++;
        if (frameCounter >= 5) {
            frameCounter = 5;
            // Fills the whole screen with black at alpha 150.
            Bitmap.drawRectFilled(spriteBatch, 0, 0, com.taltavik.collision.GameManager.screenWidth,
                    com.taltavik.collision.GameManager.screenHeight, 0, 0, 0, 150);
        }
        // The skeleton is drawn on every call, including during the text delay.
        SpineActor.draw(spriteBatch, animationState.skeleton);
        // text is shown only once the delay has run out
        if (delay < 0) {
            if (message != null) {
                // The box is centred on half the screen width minus half its width, so a screen width of 800
                // and width 400 put it at x 200. The row stays at y 100.
                position.x = com.taltavik.collision.GameManager.screenWidth / 2 - message.width / 2;
                position.y = 100.0f;

                // While the current animation id differs from animationNames[1], the text takes
                // the bone's x scale; during that animation the text keeps the last scale it was
                // given.
                if (animationState.animationId != animationNames[1]) {
                    message.scale = bone.getScaleX();
                    if (secondaryMessage != null) {
                        secondaryMessage.scale = bone.getScaleX();
                    }
                }
                message.render(spriteBatch, position.x, position.y);
                if (secondaryMessage != null) {
                    // The secondary box is centred on its own width and drawn message.height away
                    // from the main box: with screen width 800, width 300 and height 160 it lands
                    // at x 250, y 260.
                    position.x = com.taltavik.collision.GameManager.screenWidth / 2 - secondaryMessage.width / 2;
                    secondaryMessage.render(spriteBatch, position.x, position.y + message.height);
                }
            }
        } else {
            // Nothing else changes delay, so each popup shows its text only once this countdown
            // has passed.
            delay -= 16;
        }

    }

    /**
     * Here the parameter id is the id of the animation that ended, while this.id is the store item
     * id this popup was created for. The buy branch checks the funds again when its press
     * animation ends, and the purchase is started only after that check.
     */
    @Override
    public void onStateEnd(int id) {
        // The ids compared here are the same hashed constants that onTouchUp passes to
        // playAnimation.
        if (id == buyPressId) {
            if (ShopManager.getPurchaseStatus(this.id) == 1) {
                ThreadUtil.playFailSound();
                if (ThreadUtil.isPremium == false) {
                    PlatformUtils.showDialogWithCallbacks(3, "Sorry", "You don't have enough candies to buy this item. Would you like to buy candies?", new String[]{"Yes", "No"}, callbacks);
                } else {
                    PlatformUtils.showMessageDialog("Not enough fruits!", "Sorry you don't have sufficient Fruits ");
                }
                StoreScreen.setOverlay(null);
            } else {
                // The popup passes itself with the request, then moves to state 2 just as a cancel
                // does.
                ShopManager.purchaseItem(this.id, this);
                setState(2);
            }
        } else if (id == cancelPressId) {
            setState(2);
        }
    }

    @Override
    public void onEventTriggered(int id, float intValue, String stringValue) {

    }

    /**
     * attachmentNameAt gives the name of the bounding box under the touch. Only the two named
     * boxes respond, and they only start a press animation; the buy or cancel itself happens in
     * onStateEnd when that animation ends. Only the cancel press plays a click sound.
     */
    @Override
    protected void onTouchUp(int pointer, int x, int y) {
        String name = animator.attachmentNameAt(x, y);
        DebugManager.logDevice("bounding box " + name);
        if ("buybox".equals(name)) {
            animationState.playAnimation(buyPressId, false);
        } else if ("cancelbox".equals(name)) {
            animationState.playAnimation(cancelPressId, false);
            ThreadUtil.playClickSound();
        }
    }

    /**
     * Only completion id 1 grants this popup's item; any other id is ignored.
     */
    @Override
    public void onComplete(int id) {
        switch (id) {
            case 1:
                applyPurchase(this.id);
                break;
        }

    }

    @Override
    protected void onTouchDragged(int pointer, int x, int y) {

    }

    /**
     * Settles any purchase result first, then advances the animation, then updates the collider,
     * so the collider works from the pose that was just computed.
     */
    @Override
    protected void updateLayout() {


        handleDialogResult();
        animationState.update();
        animator.update();
    }

    /**
     * Grants the same rewards per id as fulfillPurchase, except that combos go through
     * fulfillCombo and so through this method for each item. Afterwards it resets the parent's
     * items when there is a parent, closes the overlay, clears the message so drawContent stops
     * drawing text, and saves the fruit count.
     */
    public void applyPurchase(int id) {
        String itemName = "";
        DebugManager.logDevice("FULL FILL PURCHASED..........................");
        // The cases match fulfillPurchase case for case, so a change to one id's reward has to be
        // made in both methods.
        switch (id) {

            case 0: {

                itemName = "SKIN_CHINGU";
                // Raises the item by one level, as in every item case below.
                ShopManager.activateItem(0, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_SKIN_STORAGE", "0");


                if (ThreadUtil.isIapScreen) {
                    SkinSelectScreen.selectHeld = true;
                    StoreScreen.classicPreview.playAnimationByName("flying", -1);
                }
            }
            break;

            case 1: {

                ShopManager.activateItem(1, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_SKIN_STORAGE", "1");

                if (ThreadUtil.isIapScreen) {
                    SkinSelectScreen.backHeld = true;
                    StoreScreen.alienMalePreview.playAnimationByName("flying", -1);
                }
            }
            break;


            case 2: {
                ShopManager.activateItem(2, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_SKIN_STORAGE", "2");
                if (ThreadUtil.isIapScreen) {
                    SkinSelectScreen.swipeLeftHeld = true;
                    StoreScreen.alienFemalePreview.playAnimationByName("flying", -1);
                }
            }
            break;


            case 3: {
                ShopManager.activateItem(3, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_SKIN_STORAGE", "3");
                if (ThreadUtil.isIapScreen) {
                    SkinSelectScreen.purchaseHeld = true;
                    StoreScreen.bunnyPreview.playAnimationByName("flying", -1);
                }

            }
            break;

            case 4: {
                ShopManager.activateItem(4, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_SKIN_STORAGE", "4");

                if (ThreadUtil.isIapScreen) {
                    SkinSelectScreen.swipeRightHeld = true;
                    StoreScreen.colourPreview.playAnimationByName("flying", -1);
                }
            }
            break;
            case 5: {
                ShopManager.activateItem(5, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_SKIN_STORAGE", "5");


                if (ThreadUtil.isIapScreen) {
                    SkinSelectScreen.equipHeld = true;
                    StoreScreen.hipPreview.playAnimationByName("flying", -1);
                }
            }
            break;

            case 6: {
                ShopManager.activateItem(6, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 7: {
                ShopManager.activateItem(7, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 8: {
                ShopManager.activateItem(8, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 9: {
                ShopManager.activateItem(9, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 10: {
                ShopManager.activateItem(10, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 11: {
                ShopManager.activateItem(11, ShopManager.getItemLevel(id) + 1);
            }
            break;

            case 12: {
                ShopManager.activateItem(12, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 13: {
                ShopManager.activateItem(13, ShopManager.getItemLevel(id) + 1);
            }
            break;

            case 14: {
                ShopManager.activateItem(14, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 15: {
                ShopManager.activateItem(15, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 16: {
                ShopManager.activateItem(16, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 17: {
                ShopManager.activateItem(17, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 18: {
                ShopManager.activateItem(18, ShopManager.getItemLevel(id) + 1);
            }
            break;

            case 19: {
                ShopManager.activateItem(19, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 20: {
                ShopManager.activateItem(20, ShopManager.getItemLevel(id) + 1);
            }
            break;

            case 21: {
                ShopManager.activateItem(21, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 22: {
                ShopManager.activateItem(22, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 24: {
                ShopManager.activateItem(24, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 25: {
                ShopManager.activateItem(25, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 26: {
                ShopManager.activateItem(26, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 27: {
                ShopManager.activateItem(27, ShopManager.getItemLevel(id) + 1);
            }
            break;

            // As in fulfillPurchase, only hats 30 to 34, 37 and 38 save the hat selection.
            case 30: {
                ShopManager.activateItem(30, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_HAT_SKIN_STORAGE", "30");
            }
            break;
            case 31: {
                ShopManager.activateItem(31, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_HAT_SKIN_STORAGE", "31");
            }
            break;
            case 32: {
                ShopManager.activateItem(32, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_HAT_SKIN_STORAGE", "32");
            }
            break;
            case 33: {
                ShopManager.activateItem(33, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_HAT_SKIN_STORAGE", "33");
            }
            break;
            case 34: {
                ShopManager.activateItem(34, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_HAT_SKIN_STORAGE", "34");
            }
            break;
            case 35: {
                ShopManager.activateItem(35, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 36: {
                ShopManager.activateItem(36, ShopManager.getItemLevel(id) + 1);
            }
            break;
            case 37: {
                ShopManager.activateItem(37, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_HAT_SKIN_STORAGE", "37");
            }
            break;
            case 38: {
                itemName = "NO_HAT";
                ShopManager.activateItem(38, ShopManager.getItemLevel(id) + 1);
                Storage.write("PLAYER_HAT_SKIN_STORAGE", "38");
            }
            break;
            case 201:
                removeAds();
                break;

            // 202 and 215 share one case and refresh the HUD with the same amount.
            case 202:
            case 215:
                ShopManager.refreshHud(ShopManager.quickCandyAmount);

                removeAds();
                break;

            case 203:
                ShopManager.refreshHud(ShopManager.priceTier2);

                removeAds();
                break;

            case 204:
                ShopManager.refreshHud(ShopManager.priceTier3);

                removeAds();
                break;

            case 205:
                ShopManager.refreshHud(ShopManager.priceTier4);

                removeAds();
                break;
            case 210:
                ShopManager.refreshHud(ShopManager.priceTier5);

                removeAds();
                break;

            case 211:
                ShopManager.refreshHud(ShopManager.priceTier6);

                removeAds();
                break;

            case 212:
                ShopManager.refreshHud(ShopManager.priceTier7);

                removeAds();
                break;

            case 213:
                ShopManager.refreshHud(ShopManager.priceTier8);

                removeAds();
                break;

            // As in fulfillPurchase, an analytics failure is caught so the ad still shows.
            case 206:
                DebugManager.logDevice("/* showAd fulfill");

                try {
                    EventParams params = new EventParams();
                    params.put("Launch Count ", Storage.read("launchCount", "Unable To read Launch Count"));
                    params.put("Current Candies", "" + FruitManager.getFruitCount());
                    Analytics.logEvent("watch Ad store", params, false);
                } catch (Exception e) {
                    DebugManager.logDevice("Error While Creating Analytics watch ad store Event");
                }

                ThreadUtil.showAdWithoutCallback();
                break;

            // Combos grant fruit and each listed item through fulfillCombo, then remove ads.
            case 207:
            case 208:
            case 209:
                DebugManager.logDevice("COMBO pack...");
                fulfillCombo(id);
                removeAds();
                break;
        }

        // As in fulfillPurchase, only the ad id 206 skips the pickup sound.
        if (id == 206) {
            DebugManager.logDevice("/*  Dont play sound");
        } else {
            ThreadUtil.playPickupSound();
        }

        try {
            // Only id 0 sets the name tested here, so it is the one purchase with no analytics
            // event.
            if (!itemName.equalsIgnoreCase("SKIN_CHINGU")) {
                EventParams params = new EventParams();
                params.put("Lives ", "" + PlayerController.hitStreak);
                params.put("Launch Count ", Storage.read("launchCount", "Unable To read Launch Count"));
                params.put("Current Candies", "" + FruitManager.getFruitCount());
                params.put("Item purchased", "" + itemName);
                Analytics.logEvent("store fullFill event", params, false);
            }

        } catch (Exception e) {
            DebugManager.logDevice("Error While Creating Analytics store Event");
        }
        // Popups built with a null parent still grant the item and close the overlay; only this
        // reset is skipped.
        if (parent != null) {
            parent.resetItems();
        }
        StoreScreen.setOverlay(null);
        message = null;
        // Runs last, so the save includes any fruit a combo added above.
        FruitManager.saveFruitCount();
    }
}
