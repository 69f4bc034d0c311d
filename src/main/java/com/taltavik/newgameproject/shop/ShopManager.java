/*
 * Runs the in-game shop. It builds a catalogue of StoreItemLadder entries keyed by item id, with
 * values that depend on ThreadUtil.isPremium, plus two maps between store product ids and item
 * ids. A purchase enters at purchaseItem. Premium items in a non-premium build go to
 * startStorePurchase and the billing store. Everything else goes to buyItem, which checks and pays
 * fruits through checkPurchase and FruitManager; when no listener takes the result, it activates
 * the item, advancing its ladder and applying its effect to AnimationIds and PlayerController.
 * Billing callbacks return through onPurchaseSuccess and consumeProduct, and refreshAll replays
 * every saved level through restoreItemEffect. All state is static, so reset must come before a
 * repeated initItems, and initItems must run before any lookup.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PurchaseManager;
import com.taltavik.bitmap.Storage;
import com.taltavik.debug.DebugManager;
import com.taltavik.debug.DebugStats;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.hud.FruitsHudContainer;
import com.taltavik.newgameproject.hud.GlideHudContainer;
import com.taltavik.newgameproject.state.PlayerController;
import com.taltavik.newgameproject.store.popup.AbstractStateController;
import com.taltavik.newgameproject.store.popup.StorePopUp;
import com.taltavik.riextensions.billing.PurchaseInfo;
import com.taltavik.riextensions.billing.Service;
import com.taltavik.riextensions.utilities.Log2;

public class ShopManager {


    /**
     * The entries line up in order with getPurchaseStatus's results: 0 when the item can be
     * bought, 1 when fruits are short, and 2 when no further level exists.
     */
    public static final String[] purchaseStatuses = new String[]{
            "CAN_BUY", "INSUFFICIENT_FUNDS", "PURCHASED"};
    /**
     * Three labels indexed 0 to 2, the same range of values that getItemState and getDisplayType
     * return.
     */
    public static final String[] itemTypes = new String[]{
            "ONE_TIME", "CONSUMABLE", "UPGRADABLE"};
    /**
     * Indexed by getEquipState's result: 0 for items that are not equippable or still have levels
     * to buy, 1 when ThreadUtil reports the item equipped, and 2 when it is owned but not
     * equipped.
     */
    public static final String[] equipStates = new String[]{
            "NON_EQUIPPABLE", "EQUIPPED", "READY_TO_EQUIP"};
    /**
     * Fruits credited through refreshHud for the "quick_candy_pack" product, either in
     * consumeProduct or in onPurchaseSuccess when no listener is set.
     */
    public static int quickCandyAmount = 5000;

    public static int priceTier2 = 15000;
    public static int priceTier3 = 25000;
    public static int priceTier4 = 50000;
    public static int priceTier5 = 125000;
    public static int priceTier6 = 300000;
    public static int priceTier7 = 500000;
    public static int priceTier8 = 1000000;

    /**
     * Listener of the most recent store purchase; startStorePurchase sets it before the store
     * request, onPurchaseSuccess reports to it, and only reset sets it back to null.
     */
    public static AbstractStateController purchaseListener;
    public static int purchaseCount;

    /**
     * Every store item by id. It stays empty until initItems fills it, and most methods here
     * dereference the looked-up entry with no check, so they need initItems to have run and the id
     * to be registered.
     */
    private static MapWrapper<Integer, StoreItemLadder> items = new MapWrapper<Integer, StoreItemLadder>();
    /**
     * Set by refreshAll to the number of registered items and zeroed by reset.
     */
    private static int itemCount;

    /**
     * Maps store product ids to shop item ids for the billing callbacks. initItems fills it, and
     * it has to stay in step with itemIdToProductId and with the product ids that
     * startStorePurchase sends.
     */
    private static MapWrapper<String, Integer> productIdToItemId = new MapWrapper<String, Integer>();
    /**
     * Reverse map, used to find the Storage key under which an item's store listing string is
     * kept; see getPriceText and getProductDescription.
     */
    private static MapWrapper<Integer, String> itemIdToProductId = new MapWrapper<Integer, String>();

    /**
     * Returns the registered ladder for id; callers such as activateItem and startStorePurchase
     * use the result directly.
     */
    public static StoreItemLadder getItem(int id) {
        return items.get(id);
    }

    /**
     * Replaces the maps and the combo reward arrays with new objects instead of clearing them, so
     * code still holding the old ones keeps its own copies. Afterwards items has no entries and
     * comboRewardsById is empty, so initItems, which also calls registerComboRewards, must run
     * again before any lookup. StoreItemLadder.scale and the AnimationIds values set by item
     * effects are left as they are.
     */
    public static void reset() {
        items = new MapWrapper<Integer, StoreItemLadder>();
        productIdToItemId = new MapWrapper<String, Integer>();
        itemIdToProductId = new MapWrapper<Integer, String>();
        purchaseListener = null;
        purchaseCount = 0;
        itemCount = 0;

        // The values match the field initializers in ComboRewards, so a reset brings back the
        // starting reward lists even if the old arrays were changed.
        ComboRewards.comboRewardA = new int[]{9000, 2, 21, 32};
        ComboRewards.comboRewardB = new int[]{17000, 2, 5, 21, 21, 30, 31, 13};
        ComboRewards.comboRewardC = new int[]{85000, 4, 3, 5, 35, 36, 37, 34, 32, 14, 13, 26, 25};
        ComboRewards.comboRewardsById = new MapWrapper<Integer, int[]>();
    }

    /**
     * Applies a freshly bought level to the game. Leveled items read their AnimationIds table at
     * level + 1. Two-state items compare level + 1 with 0 (off) and 1 (on); any other level leaves
     * the flag unchanged, except items 13 and 14, whose else branch turns it off. Ids with no
     * case, such as 23, 28 to 34 and the 2xx packs, change nothing here.
     */
    public static void applyItemEffect(int id, int level) {
        switch (id) {
            // Cases 0 to 5 ignore level: each sets the skin and saves its id as text under
            // "PLAYER_SKIN_STORAGE", so the choice persists.
            case 0:
                PlayerController.skinType = PlayerController.CharacterSkin.Classic;
                Storage.write("PLAYER_SKIN_STORAGE", "0");
                break;
            case 1:
                PlayerController.skinType = PlayerController.CharacterSkin.AlienMale;
                Storage.write("PLAYER_SKIN_STORAGE", "1");
                break;
            case 2:
                PlayerController.skinType = PlayerController.CharacterSkin.AlienFemale;
                Storage.write("PLAYER_SKIN_STORAGE", "2");
                break;
            case 3:
                PlayerController.skinType = PlayerController.CharacterSkin.Bunny;
                Storage.write("PLAYER_SKIN_STORAGE", "3");
                break;
            case 4:
                PlayerController.skinType = PlayerController.CharacterSkin.Colour;
                Storage.write("PLAYER_SKIN_STORAGE", "4");
                break;
            case 5:
                PlayerController.skinType = PlayerController.CharacterSkin.Hip;
                Storage.write("PLAYER_SKIN_STORAGE", "5");
                break;
            case 6:
                // Level arrays are read at level + 1, so level -1 selects entry 0 and level 2
                // reads maxHealthLevels[3]. An index past the array's end throws
                // ArrayIndexOutOfBoundsException.
                AnimationIds.MAX_HEALTH = AnimationIds.maxHealthLevels[level + 1];
                break;

            case 7:
                GlideHudContainer.maxGlide = AnimationIds.glideLevels[level + 1];
                break;

            case 8:
                AnimationIds.coinValue = AnimationIds.coinValueLevels[level + 1];
                break;

            case 9:
                AnimationIds.enemyCoinValue = AnimationIds.enemyCoinValueLevels[level + 1];
                break;

            case 10:
                AnimationIds.durationSeconds = AnimationIds.durationSecondsLevels[level + 1];
                break;

            case 11:
                AnimationIds.rocketTime = AnimationIds.rocketTimeLevels[level + 1];
                break;

            case 12:
                AnimationIds.checkpointTimerSeconds = AnimationIds.checkpointTimerLevels[level + 1];
                break;

            case 13:
                // Level 0 turns on unlimited fruits and adds 100 to the fruit capacity it already
                // has, every time this branch runs.
                if (level + 1 == 1) {
                    AnimationIds.unlimitedFruits = true;
                    FruitManager.setFruitType(0);
                    FruitManager.setFruitCapacity(FruitManager.getFruitCapacity() + 100);
                } else {
                    AnimationIds.unlimitedFruits = false;
                }
                break;
            case 14:
                if (level + 1 == 1) {
                    AnimationIds.autoCollectFruits = true;
                } else {
                    AnimationIds.autoCollectFruits = false;
                }
                break;

            case 15:
                AnimationIds.jokerValue = AnimationIds.bonusLevels[level + 1];
                break;

            case 16:
                if (level + 1 == 0) {
                    AnimationIds.jokerDoubleCoins = false;

                } else if (level + 1 == 1) {
                    AnimationIds.jokerDoubleCoins = true;
                }
                break;
            case 17:
                AnimationIds.spikyValue = AnimationIds.bonusLevels[level + 1];
                break;

            case 18:
                if (level + 1 == 0) {
                    AnimationIds.candyMultiplier = 1;
                } else if (level + 1 == 1) {
                    AnimationIds.candyMultiplier = 2;
                }
                break;
            case 19:
                // Reads the stored streak, with "5" as the default, adds one, saves it and copies
                // it into PlayerController. Example: with nothing saved, 5 is read, "6" is written
                // and both hitStreak fields become 6. Cases 20 and 21 do the same with +2 and +5.
                // Integer.parseInt throws NumberFormatException if the stored text is not an
                // integer.
                AnimationIds.hitStreak = (Integer.parseInt(Storage.read(AnimationIds.hitStreakKey, "5") + ""));
                Storage.write(AnimationIds.hitStreakKey, (AnimationIds.hitStreak + 1) + "");
                AnimationIds.hitStreak = AnimationIds.hitStreak + 1;
                PlayerController.hitStreak = AnimationIds.hitStreak;
                break;
            case 20:
                AnimationIds.hitStreak = (Integer.parseInt(Storage.read(AnimationIds.hitStreakKey, "5") + ""));
                Storage.write(AnimationIds.hitStreakKey, (AnimationIds.hitStreak + 2) + "");
                AnimationIds.hitStreak = AnimationIds.hitStreak + 2;
                PlayerController.hitStreak = AnimationIds.hitStreak;
                break;
            case 21:

                AnimationIds.hitStreak = (Integer.parseInt(Storage.read(AnimationIds.hitStreakKey, "5") + ""));
                Storage.write(AnimationIds.hitStreakKey, (AnimationIds.hitStreak + 5) + "");
                AnimationIds.hitStreak = AnimationIds.hitStreak + 5;

                PlayerController.hitStreak = AnimationIds.hitStreak;
                break;

            case 22:
                // Ignores level and adds 10 to the fruit capacity on every call, so repeated
                // purchases stack.
                FruitManager.setFruitType(0);
                FruitManager.setFruitCapacity(FruitManager.getFruitCapacity() + 10);
                break;

            case 24:
                if (level + 1 == 0) {
                    AnimationIds.randomizeCollectables = false;

                } else if (level + 1 == 1) {
                    AnimationIds.randomizeCollectables = true;
                }
                break;
            case 25:
                if (level + 1 == 0) {
                    AnimationIds.spikeCoinRecover = false;

                } else if (level + 1 == 1) {
                    AnimationIds.spikeCoinRecover = true;
                }
                break;
            case 26:
                if (level + 1 == 0) {
                    AnimationIds.bossRushUnlocked = false;

                } else if (level + 1 == 1) {
                    AnimationIds.bossRushUnlocked = true;
                }
                break;
            case 27:
                if (level + 1 == 0) {
                    // Level -1 restores full scale and level 0 halves it; initItems also sets 0.5
                    // when item 27 is at level 0.
                    StoreItemLadder.scale = 1.0f;

                } else if (level + 1 == 1) {
                    StoreItemLadder.scale = 0.5f;
                }
                break;
            case 35:
                if (level + 1 == 0) {
                    PlayerController.maxJumps = 2;
                } else if (level + 1 == 1) {
                    PlayerController.maxJumps = 3;
                }
                break;
            case 36:
                if (level + 1 == 0) {
                    AnimationIds.unlimitedLives = false;
                } else if (level + 1 == 1) {
                    AnimationIds.unlimitedLives = true;
                }
                break;
        }
    }

    /**
     * Premium items go through the real-money store only when ThreadUtil.isPremium is false. In a
     * premium build, or for a non-premium item, the purchase is paid in fruits through buyItem.
     */
    public static void purchaseItem(int id, AbstractStateController listener) {

        if (items.get(id).premium && !ThreadUtil.isPremium) {
            startStorePurchase(id, listener);
        } else {
            buyItem(id, listener);
        }
    }

    /**
     * Billing callback for a consumed product. It maps the product id back to an item id, credits
     * the quick candy pack's fruits directly, and hands every other product to
     * StorePopUp.fulfillPurchase by item id.
     */
    public static void consumeProduct(String productId) {

        int itemId = productIdToItemId.get(productId);
        DebugManager.logDevice("productId " + productId + " " + itemId);

        // equalsIgnoreCase accepts the product id in any letter case.
        if (productId.equalsIgnoreCase("quick_candy_pack"))
            refreshHud(quickCandyAmount);
        else
            StorePopUp.fulfillPurchase(itemId);
    }

    /**
     * When a listener is set, it is told 1 and no quick candy pack fruits are credited here;
     * without one, only the quick candy pack is fulfilled. The item id is looked up only for the
     * log line. When consume is true and purchaseInfo is present, the purchase is passed on to
     * Service.handlePurchase.
     */
    public static void onPurchaseSuccess(String productId, PurchaseInfo purchaseInfo, boolean consume) {

        int itemId = productIdToItemId.get(productId);
        DebugManager.logDevice("productId " + productId + " " + itemId);

        if (ShopManager.purchaseListener != null) {
            ShopManager.purchaseListener.onComplete(1);
        } else if (productId.equalsIgnoreCase("quick_candy_pack"))
            refreshHud(quickCandyAmount);

        DebugManager.logDevice("Success for " + productId);

        if (consume && purchaseInfo != null) {
            Service.handlePurchase(purchaseInfo);
        }
    }

    /**
     * Returns -1 when the ladder's nextCost is negative, so no further level can be bought, 1 when
     * FruitManager reports enough fruits for that cost, and -2 otherwise. Example: a next cost of
     * 600 with 500 fruits gives -2.
     */
    public static int checkPurchase(int itemId) {

        StoreItemLadder itemLadder = items.get(itemId);
        int cost = itemLadder.nextCost();

        if (cost < 0) {
            DebugManager.logDevice("Can't upgrade further");

            return -1;

        } else if (FruitManager.hasFruits(cost)) {
            return 1;

        } else {
            DebugManager.logDevice("insufficient Fruits");
            return -2;
        }
    }

    /**
     * Turns a stored listing string of '@'-separated fields into display text. Field 3 is the
     * price and field 4 the currency code, so fewer than five fields throws
     * ArrayIndexOutOfBoundsException. Example: "t@id@d@$2.50@USD" keeps "2.50" from its first
     * digit on, trims it to "2.5" and returns " 2.5 USD".
     */
    private static String formatPriceText(String price) {
        String[] splitLocal = price.split("@");

        String priceText = splitLocal[3];
        int firstIndex = 0;
        // firstIndex stays 0 when the price text has no digit, so the whole text is kept.
        for (int i = 0; i < priceText.length(); i++) {
            if (Character.isDigit(priceText.charAt(i))) {
                firstIndex = i;
                break;
            }
        }
        price = priceText.substring(firstIndex, priceText.length());
        price = trimTrailingZeros(price);
        price = price + " " + splitLocal[4];
        // The leading space is part of the returned text.
        price = " " + price;
        return price;
    }


    /**
     * Fills the catalogue and the product maps, and must follow reset when reloading. The last
     * constructor argument of items 2, 3, 4, 35, 36 and 18 is 0 in a non-premium build and a
     * multiple of AnimationIds.premiumPriceUnit in a premium one; for example, item 4 gets
     * premiumPriceUnit * 3. Items 5, 1, 27 and 13 get smaller values in a premium build.
     */
    public static void initItems() {

        // Item 0 is registered in both builds, ahead of the build-dependent block.
        items.put(0, new StoreItemLadder(0, false, false, true, 0));

        if (!ThreadUtil.isPremium) {
            items.put(2, new StoreItemLadder(2, false, true, true, 0));
            items.put(3, new StoreItemLadder(3, false, true, true, 0));
            items.put(4, new StoreItemLadder(4, false, true, true, 0));
            items.put(35, new StoreItemLadder(35, false, true, 0));
            items.put(36, new StoreItemLadder(36, false, true, 0));
            items.put(18, new StoreItemLadder(18, false, true, 0));

            items.put(5, new StoreItemLadder(5, false, false, true, 10000));
            items.put(1, new StoreItemLadder(1, false, false, true, 5000));
            items.put(27, new StoreItemLadder(27, false, 10000));
            items.put(13, new StoreItemLadder(13, false, 10000));
        } else {
            items.put(2, new StoreItemLadder(2, false, true, true, AnimationIds.premiumPriceUnit * 2));
            items.put(3, new StoreItemLadder(3, false, true, true, AnimationIds.premiumPriceUnit * 2));
            items.put(4, new StoreItemLadder(4, false, true, true, AnimationIds.premiumPriceUnit * 3));
            items.put(35, new StoreItemLadder(35, false, true, AnimationIds.premiumPriceUnit * 1));
            items.put(36, new StoreItemLadder(36, false, true, AnimationIds.premiumPriceUnit * 3));
            items.put(18, new StoreItemLadder(18, false, true, AnimationIds.premiumPriceUnit * 2));


            items.put(5, new StoreItemLadder(5, false, false, true, 4000));
            items.put(1, new StoreItemLadder(1, false, false, true, 3000));
            items.put(27, new StoreItemLadder(27, false, 4000));
            items.put(13, new StoreItemLadder(13, false, 4000));

        }

        // These ladders take a list of values after the flag. Items 6 to 12, 15 and 17 get their
        // stat from AnimationIds tables indexed at level + 1 in applyItemEffect and
        // restoreItemEffect.
        items.put(6, new StoreItemLadder(6, false, 250, 350, 600, 900, 1300, 1800, 2200, 3000, 4000, 6000));
        items.put(7, new StoreItemLadder(7, false, 300, 400, 600, 800, 1200));
        items.put(8, new StoreItemLadder(8, false, 400, 1000, 3000, 6000, 10000));
        items.put(9, new StoreItemLadder(9, false, 500, 1000, 5000, 6000, 10000));
        items.put(10, new StoreItemLadder(10, false, 600, 2000, 10000, 12000, 20000));
        items.put(11, new StoreItemLadder(11, false, 1000, 3500, 10000));
        items.put(12, new StoreItemLadder(12, false, 300, 1000, 2000, 5000, 8000));
        items.put(14, new StoreItemLadder(14, false, 1000));
        items.put(15, new StoreItemLadder(15, false, 300, 800, 1200, 2000, 5000, 8000, 10000));
        items.put(17, new StoreItemLadder(17, false, 300, 800, 1200, 2000, 5000, 8000, 10000));
        items.put(16, new StoreItemLadder(16, false, 2500));
        items.put(24, new StoreItemLadder(24, false, 2500));
        items.put(26, new StoreItemLadder(26, false, 5000));
        items.put(25, new StoreItemLadder(25, false, 2500));

        items.put(19, new StoreItemLadder(19, true, 500));
        items.put(20, new StoreItemLadder(20, true, 900));
        items.put(21, new StoreItemLadder(21, true, 2000));
        items.put(22, new StoreItemLadder(22, true, 100));
        items.put(23, new StoreItemLadder(23, true, 150));
        items.put(29, new StoreItemLadder(29, true, 150));

        items.put(38, new StoreItemLadder(38, false, false, true, 0));
        items.put(30, new StoreItemLadder(30, false, false, true, 2000));
        items.put(31, new StoreItemLadder(31, false, false, true, 1500));
        items.put(32, new StoreItemLadder(32, false, false, true, 2000));
        items.put(33, new StoreItemLadder(33, false, false, true, 1500));
        items.put(34, new StoreItemLadder(34, false, false, true, 1500));
        items.put(37, new StoreItemLadder(37, false, false, true, 2500));

        items.put(28, new StoreItemLadder(28, true, 200));

        // Store packs in the 2xx range. Item 206 is the only one that getPriceText shows as
        // "Free", and it has no entry in either product map below.
        items.put(201, new StoreItemLadder(201, false, true, 0));
        items.put(202, new StoreItemLadder(202, true, true, 0));
        items.put(203, new StoreItemLadder(203, true, true, 0));
        items.put(204, new StoreItemLadder(204, true, true, 0));
        items.put(205, new StoreItemLadder(205, true, true, 0));
        items.put(210, new StoreItemLadder(210, true, true, 0));
        items.put(211, new StoreItemLadder(211, true, true, 0));
        items.put(212, new StoreItemLadder(212, true, true, 0));
        items.put(213, new StoreItemLadder(213, true, true, 0));
        items.put(215, new StoreItemLadder(215, true, true, 0));
        items.put(207, new StoreItemLadder(207, true, true, 0));
        items.put(208, new StoreItemLadder(208, true, true, 0));
        items.put(209, new StoreItemLadder(209, true, true, 0));
        items.put(206, new StoreItemLadder(206, true, false, 0));

        //register product Ids
        productIdToItemId.put("combo_pack_1", 207);
        productIdToItemId.put("combo_pack_2", 208);
        productIdToItemId.put("combo_pack_3", 209);
        productIdToItemId.put("candy_pack_1", 202);
        productIdToItemId.put("candy_pack_2", 203);
        productIdToItemId.put("candy_pack_3", 204);
        productIdToItemId.put("candy_pack_4", 205);
        productIdToItemId.put("candy_pack_5", 210);
        productIdToItemId.put("candy_pack_6", 211);
        productIdToItemId.put("candy_pack_7", 212);
        productIdToItemId.put("candy_pack_8", 213);
        productIdToItemId.put("remove_ads", 201);
        productIdToItemId.put("quick_candy_pack", 215);
        productIdToItemId.put("triple_jump", 35);
        productIdToItemId.put("unlimited_lives", 36);
        productIdToItemId.put("skin_angela", 2);
        productIdToItemId.put("skin_bunny", 3);
        productIdToItemId.put("skin_rainboo", 4);
        productIdToItemId.put("double_candies", 18);
        productIdToItemId.put("double_candies", 18);

        // These entries mirror the map above. Each product id here must match the one
        // startStorePurchase sends for the same item.
        itemIdToProductId.put(207, "combo_pack_1");
        itemIdToProductId.put(208, "combo_pack_2");
        itemIdToProductId.put(209, "combo_pack_3");
        itemIdToProductId.put(202, "candy_pack_1");
        itemIdToProductId.put(203, "candy_pack_2");
        itemIdToProductId.put(204, "candy_pack_3");
        itemIdToProductId.put(205, "candy_pack_4");
        itemIdToProductId.put(210, "candy_pack_5");
        itemIdToProductId.put(211, "candy_pack_6");
        itemIdToProductId.put(212, "candy_pack_7");
        itemIdToProductId.put(213, "candy_pack_8");
        itemIdToProductId.put(215, "quick_candy_pack");
        itemIdToProductId.put(35, "triple_jump");
        itemIdToProductId.put(36, "unlimited_lives");
        itemIdToProductId.put(18, "double_candies");
        itemIdToProductId.put(2, "skin_angela");
        itemIdToProductId.put(3, "skin_bunny");
        itemIdToProductId.put(4, "skin_rainboo");
        itemIdToProductId.put(201, "remove_ads");

        // Matches applyItemEffect case 27, which also sets the scale to 0.5 at level 0.
        if (getItemLevel(27) == 0)
            StoreItemLadder.scale = 0.5f;

        if (!ThreadUtil.isPremium) {
            // the formatted result is not used
            formatPriceText("Fruit Pack Small (Jungle Adventures 2)@fruit_pack_1@desc@\u20b9\u00a060.00@INR");
        }

        // Runs on every initItems, refilling comboRewardsById after reset has emptied it.
        ComboRewards.registerComboRewards();

    }

    /**
     * The arrays are shared by reference with comboRewardsById, so a change to an array shows
     * through both. The new arrays that reset creates reach the map only once registerComboRewards
     * runs again.
     */
    public static class ComboRewards{
        // reward lists of the combo packs, registered by item id

        public static int[] comboRewardA  = {9000, 2, 21, 32};
        public static int[] comboRewardB  = {17000, 2, 5, 21, 21, 30, 31, 13};
        public static int[] comboRewardC  = {85000, 4, 3, 5, 35, 36, 37, 34, 32, 14, 13, 26, 25};
        public static MapWrapper<Integer, int[]> comboRewardsById = new MapWrapper<Integer, int[]>();

        public static void registerComboRewards(){
            comboRewardsById.put(207,comboRewardA);
            comboRewardsById.put(208,comboRewardB);
            comboRewardsById.put(209,comboRewardC);
        }


    }

    /**
     * Replays an item's saved level: reload() supplies the level and restoreItemEffect applies it.
     * The id 26 branch only writes a log line.
     */
    public static void applyItemFromSave(int id) {

        if (id == 26) {
            Log2.log("Stop");
        }
        restoreItemEffect(id, items.get(id).reload());
    }

    /**
     * Same mapping as applyItemEffect for the stat and toggle items, without the skin cases 0 to 5
     * and the stacking cases 19 to 22, so loading a save never runs those. Item 26 differs: here
     * boss rush is on for every level except -1, while applyItemEffect turns it on only at level
     * 0.
     */
    public static void restoreItemEffect(int id, int level) {
        switch (id) {

            case 6:
                AnimationIds.MAX_HEALTH = AnimationIds.maxHealthLevels[level + 1];
                break;

            case 7:
                GlideHudContainer.maxGlide = AnimationIds.glideLevels[level + 1];
                break;

            case 8:
                AnimationIds.coinValue = AnimationIds.coinValueLevels[level + 1];
                break;

            case 9:
                AnimationIds.enemyCoinValue = AnimationIds.enemyCoinValueLevels[level + 1];
                break;

            case 10:
                AnimationIds.durationSeconds = AnimationIds.durationSecondsLevels[level + 1];
                break;
            case 11:
                AnimationIds.rocketTime = AnimationIds.rocketTimeLevels[level + 1];
                break;
            case 12:
                AnimationIds.checkpointTimerSeconds = AnimationIds.checkpointTimerLevels[level + 1];
                break;
            // As in applyItemEffect, level 0 adds 100 to the current fruit capacity each time this
            // runs, including on every refreshAll.
            case 13:
                if (level + 1 == 1) {
                    AnimationIds.unlimitedFruits = true;
                    FruitManager.setFruitType(0);
                    FruitManager.setFruitCapacity(FruitManager.getFruitCapacity() + 100);
                } else {
                    AnimationIds.unlimitedFruits = false;
                }
                break;
            case 14:
                if (level + 1 == 1) {
                    AnimationIds.autoCollectFruits = true;
                } else {
                    AnimationIds.autoCollectFruits = false;
                }
                break;
            case 15:
                AnimationIds.jokerValue = AnimationIds.bonusLevels[level + 1];
                break;
            case 16:
                if (level + 1 == 0) {
                    AnimationIds.jokerDoubleCoins = false;
                } else if (level + 1 == 1) {
                    AnimationIds.jokerDoubleCoins = true;
                }
                break;
            case 17:
                AnimationIds.spikyValue = AnimationIds.bonusLevels[level + 1];
                break;
            case 18:
                if (level + 1 == 0) {
                    AnimationIds.candyMultiplier = 1;
                } else if (level + 1 == 1) {
                    AnimationIds.candyMultiplier = 2;
                }
                break;
            case 25:
                if (level + 1 == 0) {
                    AnimationIds.spikeCoinRecover = false;
                } else if (level + 1 == 1) {
                    AnimationIds.spikeCoinRecover = true;
                }
                break;
            case 26:
                if (level + 1 == 0) {
                    AnimationIds.bossRushUnlocked = false;
                } else {
                    AnimationIds.bossRushUnlocked = true;
                }
                break;
            case 24:
                if (level + 1 == 0) {
                    AnimationIds.randomizeCollectables = false;
                } else if (level + 1 == 1) {
                    AnimationIds.randomizeCollectables = true;
                }
                break;
            case 27:
                if (level + 1 == 0) {
                    StoreItemLadder.scale = 1.0f;
                } else if (level + 1 == 1) {
                    StoreItemLadder.scale = 0.5f;
                }
                break;
            case 35:
                if (level + 1 == 0) {
                    PlayerController.maxJumps = 2;
                } else if (level + 1 == 1) {
                    PlayerController.maxJumps = 3;
                }
                break;
            case 36:
                if (level + 1 == 0) {
                    AnimationIds.unlimitedLives = false;
                } else if (level + 1 == 1) {
                    AnimationIds.unlimitedLives = true;
                }
                break;
        }
    }

    /**
     * Checks, pays for and reports a fruit purchase. When a listener is given, it gets the status
     * and activation is left to it; with no listener, activateItem runs with the ladder's saved
     * level plus one.
     */
    public static void buyItem(int id, AbstractStateController listener) {
        DebugManager.logDevice("Purchasing  item id = " + id);
        int purchaseStatus = checkPurchase(id);

        StoreItemLadder itemLadder = items.get(id);
        // Fruits are taken only for status 1. nextCost is read before activateItem advances the
        // ladder, so the amount paid is the same one checkPurchase tested.
        if (purchaseStatus == 1)
            FruitManager.payFruits(itemLadder.nextCost());

        if (listener != null)
            listener.onComplete(purchaseStatus);
        else
            activateItem(id, itemLadder.reload() + 1);
        DebugStats.addMessage("purchase event : ID - " + id + " status - " + purchaseStatus, 2000);
    }

    /**
     * Examples: "2.50" gives "2.5", "3.00" gives "3", and "15" has no dot and comes back
     * unchanged.
     */
    private static String trimTrailingZeros(String number) {
        int dotIndex = number.indexOf(".");
        if (dotIndex < 0) {
            return number;
        }

        // Remove trailing 0s, and the decimal point when nothing is left after it
        for (int i = number.length() - 1; i > dotIndex; i--) {
            if (number.charAt(i) != '0') {
                return number.substring(0, i + 1);
            }
        }
        return number.substring(0, dotIndex);
    }

    /**
     * Replays every registered item's saved level through applyItemFromSave, so initItems must
     * have run first. The skin is set last from ThreadUtil.getCurrentSkin because
     * restoreItemEffect has no skin cases.
     */
    public static void refreshAll() {

        Object[] keys = items.keys();
        itemCount = keys.length;
        Integer[] intKeys = new Integer[itemCount];

        for (int i = 0; i < itemCount; i++) {
            // keys() gives an Object[], so each key is cast back to its Integer item id.
            intKeys[i] = (Integer) keys[i];
            applyItemFromSave(intKeys[i]);
        }
        PlayerController.skinType = ThreadUtil.getCurrentSkin();
    }

    public static void refreshHud(int fruitsPurchased) {

        // Adding first lets the HUD show the new total; a HUD failure is only logged, and the
        // fruits stay credited.
        FruitManager.addFruits(fruitsPurchased);

        try {
            FruitsHudContainer.setFruitCount(FruitManager.getFruitCount());
        } catch (Exception ex) {
            DebugManager.logDevice("Error While updating HUD");
        }
    }

    public static void activateItem(int id, int level) {

        //ready level for next purchase
        StoreItemLadder itemLadderToBuy = getItem(id);

        // Advancing first makes nextCost and reload report the following level before the effect
        // is applied. The level passed to applyItemEffect comes from the caller, not from the
        // ladder.
        itemLadderToBuy.advance();
        applyItemEffect(id, level);
    }

    /**
     * Stores the listener before starting the store flow, so onPurchaseSuccess can report to it.
     * Each handled item id sends the product id that initItems registers for it, along with the
     * item's fixed flag. An unlisted id starts no purchase but still replaces the listener.
     */
    public static void startStorePurchase(int itemId, AbstractStateController listener) {

        ShopManager.purchaseListener = listener;

        String productId = "";
        switch (itemId) {
            case 35:
                productId = "triple_jump";
                PurchaseManager.purchase(productId, "", getItem(itemId).fixed);
                break;
            case 36:
                productId = "unlimited_lives";
                PurchaseManager.purchase(productId, "", getItem(itemId).fixed);
                break;
            case 18:
                productId = "double_candies";
                PurchaseManager.purchase(productId, "", getItem(itemId).fixed);
                break;
            case 2:
                productId = "skin_angela";
                PurchaseManager.purchase(productId, "", getItem(itemId).fixed);
                break;
            case 3:
                productId = "skin_bunny";
                PurchaseManager.purchase(productId, "", getItem(itemId).fixed);
                break;
            case 4:
                productId = "skin_rainboo";
                PurchaseManager.purchase(productId, "", getItem(itemId).fixed);
                break;
            case 201:
                DebugManager.logLevel("in remove Ads", (short) 1);
                productId = "remove_ads";
                PurchaseManager.purchase(productId, "", getItem(itemId).fixed);
                break;
            case 202:
                productId = "candy_pack_1";
                PurchaseManager.purchase(productId, "", getItem(itemId).fixed);
                break;
            case 203:
                productId = "candy_pack_2";
                PurchaseManager.purchase(productId, "", getItem(itemId).fixed);
                break;
            case 204:
                productId = "candy_pack_3";
                PurchaseManager.purchase(productId, "", getItem(itemId).fixed);
                break;
            case 205:
                productId = "candy_pack_4";
                PurchaseManager.purchase(productId, "", getItem(itemId).fixed);
                break;
            case 210:
                productId = "candy_pack_5";
                PurchaseManager.purchase(productId, "", getItem(itemId).fixed);
                break;
            case 211:
                productId = "candy_pack_6";
                PurchaseManager.purchase(productId, "", getItem(itemId).fixed);
                break;
            case 212:
                productId = "candy_pack_7";
                PurchaseManager.purchase(productId, "", getItem(itemId).fixed);
                break;
            case 213:
                productId = "candy_pack_8";
                PurchaseManager.purchase(productId, "", getItem(itemId).fixed);
                break;
            case 207:
                productId = "combo_pack_1";
                PurchaseManager.purchase(productId, "", getItem(itemId).fixed);
                break;
            case 208:
                productId = "combo_pack_2";
                PurchaseManager.purchase(productId, "", getItem(itemId).fixed);
                break;
            case 209:
                productId = "combo_pack_3";
                PurchaseManager.purchase(productId, "", getItem(itemId).fixed);
                break;
            case 215:
                productId = "quick_candy_pack";
                PurchaseManager.purchase(productId, "", getItem(itemId).fixed);
                break;
            default:
                productId = "";
                break;
        }
    }

    public static int getItemLevel(int itemId) {
        return items.get(itemId).reload();
    }

    /**
     * Premium items in a non-premium build show store text. It is empty once
     * ThreadUtil.isStartupDone is set, and otherwise it is the listing string stored under the
     * item's product id, formatted by formatPriceText. It is also empty when nothing is stored or
     * getPurchaseStatus reports 2. Every other item shows its next fruit cost as a decimal number,
     * except 206, which shows "Free".
     */
    public static String getPriceText(int itemId) {
        StoreItemLadder itemLadder = items.get(itemId);
        String priceText;
        if (itemLadder.premium && !ThreadUtil.isPremium) {
            if(ThreadUtil.isStartupDone)
                priceText = "";
            else {
                String getValueFromStorage = Storage.read(itemIdToProductId.get(itemId), null);
                if(getValueFromStorage == null) return priceText = "";
                else if (getPurchaseStatus(itemId) == 2) { //purchased
                    priceText = "";
                } else {
                    priceText = formatPriceText(getValueFromStorage);
                }
            }
        } else {
            if (itemId == 206)
                priceText = "Free";
            else
                priceText = itemLadder.nextCost() + "";
        }

        return priceText;
    }

    /**
     * Returns field 2 of the stored '@'-separated listing string, or an empty string when nothing
     * is stored under the item's product id. A stored string with fewer than three fields throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getProductDescription(int itemId) {
        String productDescription;
        String getValueFromStorage = Storage.read(itemIdToProductId.get(itemId), null);
        if(getValueFromStorage == null) productDescription = "";
        else
            productDescription = getValueFromStorage.split("@")[2];
        return productDescription;
    }


    public static boolean isDisabled(int itemId) {
        return false;
    }

    /**
     * Remaps checkPurchase's codes to purchaseStatuses indexes: 1 becomes 0, -2 becomes 1 and -1
     * becomes 2.
     */
    public static int getPurchaseStatus(int itemId) {
        int purchaseStatus = checkPurchase(itemId);

        if (purchaseStatus == -2)
            return 1;
        else if (purchaseStatus == -1)
            return 2;
        else
            return 0;
    }

    /**
     * A ladder with more than one level returns 2 before fixed is checked; after that, fixed gives
     * 1 and anything else gives 0.
     */
    public static int getItemState(int itemId) {

        if (getItem(itemId).levelCount > 1)
            return 2;
        if (getItem(itemId).fixed)
            return 1;
        else
            return 0;
    }

    /**
     * Checks fixed first, so a fixed ladder with several levels gives 1 here but 2 from
     * getItemState. Other single-level items give 0, and the rest give 2.
     */
    public static int getDisplayType(int itemId) {
        StoreItemLadder item = items.get(itemId);
        if (item.fixed) return 1;
        if (item.getLevelCount() == 1) return 0;
        return 2;
    }

    /**
     * Reports equipped (1) or ready to equip (2) only for equippable items with no further level
     * to buy. Equippable items that still have a level to buy, and all non-equippable items, give
     * 0. checkPurchase also writes a log line on each call.
     */
    public static int getEquipState(int id) {

        boolean equippable = items.get(id).equippable;
        if (!equippable) return 0;
        if (checkPurchase(id) == -1) {
            return ThreadUtil.isEquipped(id) ? 1 : 2;
        }
        return 0;
    }
}
