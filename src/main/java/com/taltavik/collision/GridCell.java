/*
 * Represents one cell of a uniform grid and the game objects and colliders registered in it.
 * addItem and addDynamicItem only collect items in pending lists. The items become readable
 * through getItem, getItemCount and getDynamicItems after commit copies them into arrays.
 * Colliders and indexed items go straight into maps. The cell's edges are fixed at construction
 * from its index.
 */
package com.taltavik.collision;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.newgameproject.camera.CameraManager;

public class GridCell
{
    private GameObject[] items;
    private GameObject[] dynamicItems;
    private ItemList<GameObject> pendingItems;
    private ItemList<GameObject> pendingDynamicItems;
    private MapWrapper<Object, Collider> entityMap;
    private MapWrapper<Object, GameObject> itemMap;
    public int index;
    public int row;
    public int column;
    public float left;
    public float right;
    public float top;
    public float bottom;
    
    /**
     * Row and column come from the row-major index: index 7 with 3 columns is row 2, column 1, so
     * left is cellWidth + originX and top is 2 * cellHeight + originY.
     */
    public GridCell(final int index, final int columns, final int cellWidth, final int cellHeight, final float originX, final float originY) {
        this.pendingItems = new ItemList<GameObject>();
        this.pendingDynamicItems = new ItemList<GameObject>();
        this.entityMap = new MapWrapper<Object, Collider>();
        this.itemMap = new MapWrapper<Object, GameObject>();
        this.index = index;
        this.row = index / columns;
        this.column = index % columns;
        this.left = this.column * cellWidth + originX;
        this.right = this.left + cellWidth;
        this.top = this.row * cellHeight + originY;
        this.bottom = this.top + cellHeight;
    }
    
    /**
     * Reads the array built by the last commit. Both arrays stay null until the first commit, so
     * getItem and getItemCount throw before then and getDynamicItems returns null.
     */
    public GameObject getItem(final int index) {
        return this.items[index];
    }
    
    /**
     * Replaces both arrays with the pending contents and empties the lists, so an item not added
     * again before the next commit drops out of the cell.
     */
    public void commit() {
        this.items = new GameObject[this.pendingItems.size()];
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i] = this.pendingItems.get(i);
        }
        this.pendingItems.clear();
        this.dynamicItems = new GameObject[this.pendingDynamicItems.size()];
        for (int i = 0; i < this.dynamicItems.length; ++i) {
            this.dynamicItems[i] = this.pendingDynamicItems.get(i);
        }
        this.pendingDynamicItems.clear();
    }
    
    /**
     * Outlines the cell with line thickness CameraManager.crosshairSize, offset by the camera. It
     * then prints the index with (row,column) and, 25 units lower, the number of keys in the item
     * map.
     */
    public void drawCell(final PolygonSpriteBatch batch, final Vector3 camera) {
        Bitmap.drawLine(batch, this.left - camera.x, this.top - camera.y, this.left - camera.x, this.bottom - camera.y, (int)CameraManager.crosshairSize, 255, 69, 0, 255);
        Bitmap.drawLine(batch, this.right - camera.x, this.top - camera.y, this.right - camera.x, this.bottom - camera.y, (int)CameraManager.crosshairSize, 255, 69, 0, 255);
        Bitmap.drawLine(batch, this.right - camera.x, this.top - camera.y, this.left - camera.x, this.top - camera.y, (int)CameraManager.crosshairSize, 255, 69, 0, 255);
        Bitmap.drawLine(batch, this.right - camera.x, this.bottom - camera.y, this.left - camera.x, this.bottom - camera.y, (int)CameraManager.crosshairSize, 255, 69, 0, 255);
        Bitmap.drawStringColored(batch, this.index + " (" + this.row + "," + this.column + ") ", this.left - camera.x, this.top - camera.y, 255, 69, 0, 255);
        Bitmap.drawStringColored(batch, "Go  " + this.itemMap.keys().length, this.left - camera.x, this.top - camera.y + 25.0f, 255, 69, 0, 255);
    }
    
    /**
     * Keyed by the collider's instanceId rather than the collider object.
     */
    public void addEntity(final Collider collider) {
        this.entityMap.put(collider.instanceId, collider);
    }
    
    public void addItem(final GameObject item) {
        this.pendingItems.add(item);
    }
    
    public void addDynamicItem(final GameObject item) {
        this.pendingDynamicItems.add(item);
    }
    
    public GameObject[] getDynamicItems() {
        return this.dynamicItems;
    }
    
    public int getItemCount() {
        return this.items.length;
    }
    
    /**
     * The item object itself serves as its key.
     */
    public void addToItemMap(final GameObject item) {
        this.itemMap.put(item, item);
    }
    
    public MapWrapper<Object, Collider> getEntityMap() {
        return this.entityMap;
    }
    
    public MapWrapper<Object, GameObject> getItemMap() {
        return this.itemMap;
    }
}
