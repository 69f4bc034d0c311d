/*
 * Divides a rectangle into a row-major grid of fixed 960 by 576 cells and maps rectangles to the
 * cells they cover. insertObject and insertItem first clamp the object's own bounds one unit
 * inside the grid, then register it in each covered cell. indexItem adds an item to the cells'
 * item maps and records the cell list on the item. The query methods size a shared Bounds through
 * CameraManager.alignTo and return the cells it covers.
 */
package com.taltavik.collision;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.camera.CameraManager;

public class SpatialGrid
{
    public int rows;
    public int columns;
    public int cellHeight;
    public int cellWidth;
    public float gridHeight;
    public float gridWidth;
    Bounds queryBounds;
    public float originX;
    public float originY;
    GridCell[] cells;
    
    /**
     * The size is rounded up to whole cells: width 2000 and height 1000 give 3 columns and 2 rows,
     * six cells, so the last column and row reach past the given size.
     */
    public SpatialGrid(final float originX, final float originY, final float width, final float height) {
        this.cellWidth = 960;
        this.cellHeight = 576;
        this.rows = 1;
        this.columns = 1;
        this.queryBounds = new Bounds();
        this.originX = originX;
        this.originY = originY;
        this.gridHeight = height;
        this.gridWidth = width;
        this.rows = (int)Math.ceil(height / this.cellHeight);
        this.columns = (int)Math.ceil(width / this.cellWidth);
        this.cells = new GridCell[this.rows * this.columns];
        for (int i = 0; i < this.cells.length; ++i) {
            this.cells[i] = new GridCell(i, this.columns, this.cellWidth, this.cellHeight, originX, originY);
        }
    }
    
    /**
     * Index = column + row * columns. Coordinates are not range-checked, so an x past the last
     * column counts into the next row's cells.
     */
    public int indexAt(final float x, final float y) {
        return (int)((x - this.originX) / this.cellWidth) + (int)((y - this.originY) / this.cellHeight) * this.columns;
    }
    
    public GridCell getCell(final int index) {
        return this.cells[index];
    }
    
    public void drawGrid(final PolygonSpriteBatch batch, final Vector3 camera) {
        for (int i = 0; i < this.cells.length; ++i) {
            this.cells[i].drawCell(batch, camera);
        }
    }
    
    /**
     * Clamping writes back into the collider's own bounds; the cell list is stored in linkedIds,
     * and negative indices are skipped.
     */
    public void insertObject(final Collider collider) {
        if (collider.minX < this.originX) {
            collider.minX = this.originX + 1.0f;
        }
        if (collider.maxX > this.originX + this.gridWidth) {
            collider.maxX = this.originX + this.gridWidth - 1.0f;
        }
        if (collider.minY < this.originY) {
            collider.minY = this.originY + 1.0f;
        }
        if (collider.maxY > this.originY + this.gridHeight) {
            collider.maxY = this.originY + this.gridHeight - 1.0f;
        }
        final int[] indices = this.cellIndicesInRect(collider.minX, collider.maxX, collider.minY, collider.maxY);
        collider.linkedIds = indices;
        for (int i = 0; i < indices.length; ++i) {
            if (indices[i] >= 0) {
                this.cells[indices[i]].addEntity(collider);
            }
        }
    }
    
    /**
     * An index past the last cell throws ArrayIndexOutOfBoundsException inside the try. The catch
     * logs the item name, sets markedForRemoval and moves on to the next index. Breakable items go
     * into both the item and dynamic lists.
     */
    public void insertItem(final GameObject item) {
        if (item.leftBound < this.originX) {
            item.leftBound = this.originX + 1.0f;
        }
        if (item.rightBound > this.originX + this.gridWidth) {
            item.rightBound = this.originX + this.gridWidth - 1.0f;
        }
        if (item.topBound < this.originY) {
            item.topBound = this.originY + 1.0f;
        }
        if (item.bottomBound > this.originY + this.gridHeight) {
            item.bottomBound = this.originY + this.gridHeight - 1.0f;
        }
        final int[] indices = this.cellIndicesInRect(item.leftBound, item.rightBound, item.topBound, item.bottomBound);
        for (int i = 0; i < indices.length; ++i) {
            try {
                if (indices[i] >= 0) {
                    this.cells[indices[i]].addItem(item);
                    if (item.breakable) {
                        this.cells[indices[i]].addDynamicItem(item);
                    }
                }
            }
            catch (Exception e) {
                DebugManager.logDevice("Not inside grid Name " + item.name);
                item.markedForRemoval = true;
            }
        }
    }
    
    /**
     * The same queryBounds serves both query methods, so a scale set by queryCellsAt stays on it
     * unless alignTo resets it.
     */
    public int[] queryCells() {
        CameraManager.alignTo(this.queryBounds);
        return this.cellIndicesInRect(this.queryBounds.getLeft(), this.queryBounds.getRight(), this.queryBounds.getTop(), this.queryBounds.getBottom());
    }
    
    public int[] queryCellsAt(final float scaleX, final float scaleY) {
        CameraManager.alignTo(this.queryBounds);
        this.queryBounds.setScale(scaleX, scaleY);
        return this.cellIndicesInRect(this.queryBounds.getLeft(), this.queryBounds.getRight(), this.queryBounds.getTop(), this.queryBounds.getBottom());
    }
    
    // Collects the indices of all cells covered by the rectangle, column by column
    public int[] cellIndicesInRect(final float left, final float right, final float top, final float bottom) {
        int column = 0;
        int topLeft = this.indexAt(left, top);
        final int bottomLeft = this.indexAt(left, bottom);
        final int topRight = this.indexAt(right, top);
        int[] indices;
        // A rectangle inside one cell yields that single index.
        if (topLeft == bottomLeft && bottomLeft == topRight) {
            indices = new int[] { topLeft };
        }
        else {
            // With 3 columns, left 100, right 1000, top 100 and bottom 600 give top-left 0,
            // top-right 1 and bottom-left 3. That makes 2 columns and 3 / 3 + 1 = 2 rows, filled
            // as 0, 3, 1, 4.
            final int columnSpan = Math.abs(topLeft - topRight) + 1;
            final int rowSpan = Math.abs(topLeft - bottomLeft) / this.columns + 1;
            indices = new int[columnSpan * rowSpan];
            int slot = 0;
            do {
                indices[slot] = topLeft;
                ++slot;
                int row = 1;
                for (int cellIndex = topLeft; row < rowSpan; ++row, ++slot) {
                    cellIndex += this.columns;
                    indices[slot] = cellIndex;
                }
                ++topLeft;
            } while (++column < columnSpan);
        }
        return indices;
    }
    
    /**
     * Unlike insertItem, bounds are not clamped; out-of-range indices are skipped here but kept in
     * slotIndices.
     */
    public void indexItem(final GameObject item) {
        final int[] indices = this.cellIndicesInRect(item.leftBound, item.rightBound, item.topBound, item.bottomBound);
        item.slotIndices = indices;
        for (int i = 0; i < indices.length; ++i) {
            if (indices[i] >= 0 && indices[i] < this.cells.length) {
                this.cells[indices[i]].addToItemMap(item);
            }
        }
    }
}
