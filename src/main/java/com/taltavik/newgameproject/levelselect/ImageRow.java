/*
 * Lays out a row of bitmaps centred across the screen with 30 pixels between them, as one layout
 * node. Its height is the tallest image plus the shared static offset.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.collision.GameManager;

public class ImageRow extends LayoutNode {
    public static int offset = 0;
    private int imageWidth;
    private Bitmap[] images;

    public ImageRow(Bitmap[] images) {
        this.images = images;
        imageWidth = images[0].width();
    }

    private int maxHeight(Bitmap[] bitmaps) {
        int max = bitmaps[0].height();
        for (int i = 1; i < bitmaps.length; i++) {
            int v = bitmaps[i].height();
            if (v > max) {
                max = v;
            }
        }
        return max;
    }

    public static void reset() {
        offset = 0;
    }

    void layout(float top) {
        this.top = top;
        bottom = maxHeight(images) + offset + this.top;
    }

    void draw(PolygonSpriteBatch wb) {
        if (getTop() < GameManager.screenHeight && bottom > 0) {
            // Every image is spaced by the first one's width. With width 100 and three images, x
            // starts at centre - 50 - 100 - 30 = centre - 180, half of the 360-pixel row.
            int x = (GameManager.screenWidth / 2) - imageWidth / 2 - imageWidth / 2 * (images.length - 1) - (images.length - 1) * 15;

            for (int i = 0; i < images.length; i++) {
                Bitmap.drawBitmap(wb, images[i], x, getTop());
                x += imageWidth + 30;
            }
        }
    }
}
