/*
 * Holds one shared instance carrying a bitmap and source coordinates.
 */
package com.taltavik.collision;

import com.taltavik.bitmap.Bitmap;

class SharedState
{
    public static SharedState instance = new SharedState();

    public Bitmap spriteData;
    public int sourceX, sourceY;
}
