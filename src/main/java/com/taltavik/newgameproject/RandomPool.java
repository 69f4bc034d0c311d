/*
 * Hands out the array's items in random order without repeats, and refills from the array once
 * every item has been taken.
 */
package com.taltavik.newgameproject;

import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.PlatformUtils;

public class RandomPool<T> {
    private ItemList<T> pool;
    private T[] items;

    public RandomPool(T[] itemArray) {
        this.items = itemArray;
        refill();
    }

    private void refill() {
        if (this.pool == null) {
            this.pool = new ItemList<>(this.items.length);
        }
        for (int i = 0; i < this.items.length; i++) {
            this.pool.add(this.items[i]);
        }
    }

    public T takeRandom() {
        int randomIndex = PlatformUtils.randomInt(this.pool.size());
        T selected = this.pool.get(randomIndex);
        this.pool.removeAt(randomIndex);
        // For {a, b, c}, three calls return each item once in some order, and the fourth call
        // draws from a fresh full pool; items added by addItem are not restored by refill.
        if (this.pool.size() == 0) {
            refill();
        }
        return selected;
    }

    public void addItem(T item) {
        this.pool.add(item);
    }

    public int size() {
        return this.pool.size();
    }

    @Override
    public String toString() {
        return this.pool.toString();
    }
}
