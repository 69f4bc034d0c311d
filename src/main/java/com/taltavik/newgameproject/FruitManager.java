/*
 * Static fruit state shared across the game. fruitCount is a count persisted under
 * STORE_FRUIT_COUNT, while fruitType and fruitCapacity describe the fruit ammo currently held,
 * with -1 meaning none. The setters push changes to the HUD containers only when a GamePlayView
 * instance exists. restoreState rebuilds the session from the candy shop total and storage, and
 * reset returns every field to its defaults.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Storage;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.hud.FruitsHudContainer;
import com.taltavik.newgameproject.hud.WeaponsHudContainer;
import com.taltavik.newgameproject.state.CandyShop;
import com.taltavik.newgameproject.state.PlayerController;

public class FruitManager {
    public static int fruitCounter;

    private static int fruitType = -1;
    private static int fruitCount = 0;
    private static int fruitCapacity = 0;
    public static int maxFruitsType0 = 1000;
    public static int maxFruitsDefault = 1000;
    public static int maxFruitsType2 = 1000;

    /**
     * Unlike addFruits, this path updates the HUD and runs the 5000 check, but does not save;
     * payFruits saves afterwards.
     */
    public static void setFruitCount(int value) {
        fruitCount = value;
        // Every set at or above 5000 passes this fixed id to ThreadUtil.onMessage, not only the
        // first one.
        if(fruitCount >= 5000){
            ThreadUtil.onMessage("CgkIzs2msMsJEAIQBQ");
        }
        if(GamePlayView.getInstance() != null){
            FruitsHudContainer.setFruitCount(fruitCount);
        }
    }

    public static void draw(PolygonSpriteBatch g) {

    }

    public static void reset(){
        fruitType = -1;
        fruitCount = 0;
        fruitCapacity = 0;
        fruitCounter = 0;
        maxFruitsType0 = 1000;
        maxFruitsDefault = 1000;
        maxFruitsType2 = 1000;
    }

    /**
     * loadLevelLimit must refresh savedHitStreak before it is copied into hitStreak. With a candy
     * total of 0 or less the held fruit is cleared; otherwise the capacity becomes that total and
     * fruitType stays as it was.
     */
    public static void restoreState() {
        if(CandyShop.getCandyTotal() <= 0){
            fruitCapacity = 0 ;
            fruitType = -1;
        }else {
            fruitCapacity = CandyShop.getCandyTotal();
            fruitCounter = 0 ;
        }
        loadLevelLimit();
        PlayerController.hitStreak = AnimationIds.savedHitStreak;
        loadFruitCount();
    }

    public static void setFruitType(int value) {
        fruitType = value;
        if(GamePlayView.getInstance() != null){
            WeaponsHudContainer.setWeapon(fruitType,fruitCapacity);
        }
    }

    public static void setFruitCapacity(int value) {
        // Only types 0 and 2 are clamped, against the cap for the type held when this runs; other
        // types store the value as given. With type 0 and value 1200 the stored capacity is 1000.
        switch (fruitType) {
            case 0:
                if (value > maxFruitsType0) {
                    value = maxFruitsType0;
                }
                break;
            case 2:
                if (value > maxFruitsType2) {
                    value = maxFruitsType2;
                }
                break;
            default:
                break;
        }
        fruitCapacity = value;
        if(GamePlayView.getInstance() != null){
            WeaponsHudContainer.setWeapon(fruitType,fruitCapacity);
        }
    }

    public static int getFruitCount() {
        return fruitCount;
    }

    public static boolean hasFruits(int cost) {
        return getFruitCount() >= cost;

    }

    public static int getFruitType() {
        return fruitType;
    }

    public static void payFruits(int amount) {
        setFruitCount(getFruitCount() - amount);
        saveFruitCount();
        DebugManager.logDevice("Remaining fruits "+fruitCount + " after paying "+amount);
    }

    public static int getFruitCapacity() {
        return fruitCapacity;
    }

    /**
     * Adds and saves directly, bypassing setFruitCount, so neither the HUD nor the 5000 check sees
     * this change.
     */
    public static void addFruits(int amount) {
        fruitCount += amount;
        saveFruitCount();
    }

    public static void loadFruitCount() {
        // Uses 1000 when nothing is stored; a non-numeric stored value makes parseInt throw
        // NumberFormatException.
        fruitCount = Integer.parseInt( Storage.read("STORE_FRUIT_COUNT", "1000"));
    }

    public static void saveFruitCount() {
        Storage.write("STORE_FRUIT_COUNT", "" + fruitCount);
    }

    public static void loadLevelLimit() {
        if(Storage.read(AnimationIds.KEY_HIT_STREAK,"5") == null){
            Storage.write(AnimationIds.KEY_HIT_STREAK,"5");
        }
        AnimationIds.savedHitStreak = Integer.parseInt(Storage.read(AnimationIds.KEY_HIT_STREAK, "5"));
        // A stored value of 0 or less is replaced by 5, both in memory and in storage.
        if(AnimationIds.savedHitStreak <= 0){
            Storage.write(AnimationIds.KEY_HIT_STREAK,"5");
            AnimationIds.savedHitStreak = 5;
        }
    }
}
