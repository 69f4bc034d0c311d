/*
 * Tracks how far one purchasable item has been upgraded along a price table, and persists that
 * level in Storage under a key built from the item id so it survives restarts. The constructor
 * loads the saved level, nextCost prices the step after it, advance moves one step and saves, and
 * reload rereads the saved value.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.bitmap.Storage;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.ThreadUtil;

public class StoreItemLadder
{
    private int[] levels;
    public int itemId;
    public boolean fixed;
    public boolean equippable = false;
    private int level;
    public int levelCount;
    public boolean premium;
    /**
     * One static multiplier shared by every ladder, applied to each price before the premium
     * division.
     */
    public static float scale = 1f;

    public StoreItemLadder(int itemId, boolean fixed, boolean premium, boolean equippable, int... levels)
    {
        this(itemId, fixed, levels);
        this.premium = premium;
        this.equippable = equippable;
    }

    public StoreItemLadder(int itemId, boolean fixed, boolean premium, int... levels)
    {
        this(itemId, fixed, levels);
        this.premium = premium;
    }

    public StoreItemLadder(int itemId, boolean fixed, int... levels)
    {
        this.itemId = itemId;
        this.levels = levels;

        // A missing key yields -1, meaning nothing bought yet, so the first nextCost reads
        // levels[0].
        level = Integer.parseInt(Storage.read("STORE_ITEM_" + itemId, "-1"));

        this.levelCount = levels.length;

        this.fixed = fixed;

    }

    /**
     * Example: with three prices and level 1, levels[2] is priced; at level 2 or beyond, -1
     * signals there is no further step.
     */
    public int nextCost()
    {
        if(level+1 >= levelCount)
            return -1;

        // premium players pay only a fraction of the scaled cost
        return ThreadUtil.isPremium ?   (int) (levels[level + 1] * scale) / AnimationIds.premiumPriceDivisor  :  (int) (levels[level + 1] * scale) ;
    }

    public void advance()
    {
        // Fixed items never change level and never write to Storage.
        if(fixed)
            return;

        level++;

        // Clamping to levelCount, one past the last index, keeps nextCost returning -1 on later
        // calls.
        if(level >= levelCount)
            level = levelCount;

        Storage.write("STORE_ITEM_" + itemId, "" + level);
    }

    public int reload()
    {
        return level = Integer.parseInt(Storage.read("STORE_ITEM_" + itemId, "-1"));
    }

    public int getLevelCount() {
        return levelCount;
    }
}
