/*
 * Buffers structural changes during a walk: between beginBuffering and endBuffering, add and
 * remove go to side lists and the walked list keeps its contents until endBuffering applies them.
 */
package com.taltavik.bitmap;

import java.util.ListIterator;

/**
 * An ItemList whose adds and removes are held back between beginBuffering and endBuffering, so
 * the list can be walked with itemIterator while the walked objects add or remove others.
 */
public class PendingList<T> extends ItemList<T> {

    private final ItemList<T> pendingAdds = new ItemList<T>();
    private final ItemList<T> pendingRemoves = new ItemList<T>();
    private boolean buffering;

    @Override
    public void add(T item) {
        if (buffering)
            pendingAdds.add(item);
        else
            super.add(item);
    }

    @Override
    public void remove(T item) {
        if (buffering)
            pendingRemoves.add(item);
        else
            super.remove(item);
    }

    public void set(int index, T item) {
        // Writes straight to the walked list even while buffering; it replaces one element and
        // never changes the size.
        items.set(index, item);
    }

    @Override
    public void clear() {
        super.clear();
        pendingAdds.clear();
        pendingRemoves.clear();
    }

    public ListIterator<T> itemIterator() {
        return items.listIterator();
    }

    public void beginBuffering() {
        buffering = true;
    }

    /**
     * Removals are applied before additions, each in the order they were made.
     */
    public void endBuffering() {
        buffering = false;
        for (int i = 0; i < pendingRemoves.size(); i++)
            super.remove(pendingRemoves.get(i));
        pendingRemoves.clear();
        for (int i = 0; i < pendingAdds.size(); i++)
            super.add(pendingAdds.get(i));
        pendingAdds.clear();
    }
}
