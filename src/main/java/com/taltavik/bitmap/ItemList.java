/*
 * Wraps an ArrayList behind a small API for indexed access, insertion and removal, passing each
 * call straight through.
 */
package com.taltavik.bitmap;

import java.util.ArrayList;

public class ItemList<T> {


    protected ArrayList<T> items;

    public ItemList() {
        items = new ArrayList<T>();
    }

    /**
     * The argument is the initial capacity, not a size; the list starts empty.
     */
    public ItemList(int i) {
        items = new ArrayList<T>(i);
    }


    public T get(int index){
        return items.get(index);
    }

    public void clear(){
        items.clear();
    }

    public void insert(int index, T item){
        items.add(index, item);
    }

    public void add(T item) {
        items.add(item);
    }

    public int size() {
        return items.size();
    }

    public void removeAt(int index) {
        items.remove(index);
    }

    /**
     * Removes the first element equal to item; removeAt removes by position, so a list of Integer
     * never confuses the two.
     */
    public void remove(T item) {
        items.remove(item);
    }

    public int indexOf(T item) {
        return items.indexOf(item);
    }

    public boolean contains(T item) {
        return items.contains(item);
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
