/*
 * Models a rectangular UI element centred on (x, y), with its box kept in left, right, top and
 * bottom. Factory methods set the size first and then call setPosition so the box derives from it.
 * They also set kind, which draw uses to choose nothing, a single bitmap, a frame from an array,
 * or a text label with its outline. advanceFrame steps frame, which draw and drawSelf read, and
 * hitTest checks a point against the box.
 */
package com.taltavik.collision;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.InputFilter2;

/**
 * Represents a basic UI element.
 */
public class Widget
{
    /**
     * Bitmaps drawn for kinds 1 and 2, indexed by frame; text and plain widgets have none.
     */
    public Bitmap[] frames;
    public String text;
    public int width, height, frame;
    public boolean visible;
    protected float x, y;
    protected int left, right, top, bottom;
    // 0 = plain hit area, 1 = single image, 2 = animated frames, 3 = text
    private short kind;
    /**
     * Set only by the text factories; it multiplies the stored size and the drawn label.
     */
    private float scale;
    protected int widgetId;
    /**
     * Listener for subclasses to notify; it stays null until setListener is called.
     */
    protected InputFilter2 listener;

    protected Widget(int id)
    {
        widgetId = id;
        listener = null;
    }

    public static Widget create(int id, float px, float py, float w, float h)
    {
        Widget b = new Widget(id);
        b.width = (int) w;
        b.height = (int) h;
        b.setPosition(px, py);
        b.kind = 0;
        // Plain hit areas are invisible, and draw skips kind 0 in any case.
        b.visible = false;
        return b;
    }

    public static Widget createWithTexture(int id, float px, float py, Bitmap f0)
    {
        // The widget takes the bitmap's own width and height.
        return Widget.createAnimated(id, px, py, f0, f0.width(), f0.height());
    }

    public static Widget createAnimated(int id, float px, float py, Bitmap f0,
            float w, float h)
    {
        Widget b = create(id, px, py, w, h);
        b.frames = new Bitmap[]{f0};
        b.frame = 0;
        b.kind = 1;
        b.visible = true;
        return b;
    }

    public static Widget createWithFrames(int id, int px, int py, Bitmap[] frames)
    {
        return Widget.createFramesSized(id, px, py, frames, frames[0].width(), frames[0].height());
    }

    public static Widget createFramesSized(int id, int px, int py, Bitmap[] frames, float width, float height)
    {
        // Passes null as the single frame and replaces the array right after; kind 2 lets
        // advanceFrame cycle through every frame.
        Widget b = Widget.createAnimated(id, px, py, null, width, height);
        b.frames = frames;
        b.frame = 0;
        b.kind = 2;

        return b;
    }

    public static Widget createText(int id, String text, int x, int y, int w, int h)
    {
        return createTextScaled(id, text, x, y, w, h, 1);
    }

    public static Widget createTextScaled(int id, String text, int x, int y, int w, int h, float scale)
    {
        Widget t = new Widget(id);
        t.scale = scale;
        // Size is scaled before setPosition so the box matches the scaled size.
        t.width = (int) (w * scale);
        t.height = (int) (h * scale);

        t.setPosition(x, y);
        t.kind = 3;
        t.visible = true;
        t.text = text;

        return t;
    }

    /**
     * Draws a text widget: its label centred on the widget and an outline of
     * its bounds.
     */
    private void drawSelf(PolygonSpriteBatch g)
    {
        // Draw a green rectangle if the button is pressed
        if (frame > 0)
        {
            Bitmap.drawRect(g, left, top, right - left, bottom - top, 0, 255, 0, 255);
        }

        // Centres the label on (x, y) using its measured width and the font cap height, both
        // multiplied by scale.
        float w = Bitmap.fontRenderer.measureWidth(text) * scale;
        float h = Bitmap.fontRenderer.getCapHeight() * scale;
        Bitmap.drawStringScaled(g, text, x - w / 2, y - h / 2, scale);

        // Draw a red-stroked rectangle for the actual boundaries of the button
        Bitmap.drawLine(g, left, top, right, top, 1, 255, 0, 0, 255);
        Bitmap.drawLine(g, right, top, right, bottom, 1, 255, 0, 0, 255);
        Bitmap.drawLine(g, left, top, left, bottom, 1, 255, 0, 0, 255);
        Bitmap.drawLine(g, left, bottom, right, bottom, 1, 255, 0, 0, 255);
    }

    public void update()
    {
    }

    public void setPosition(float px, float py)
    {
        x = px;
        y = py;
        // Half sizes use integer division, so an odd size loses a pixel: width 11 at x 100 gives
        // left 95 and right 105.
        left = (int) (x - width / 2);
        right = (int) (width / 2 + x);
        top = (int) (y - height / 2);
        bottom = (int) (height / 2 + y);
    }

    public void draw(PolygonSpriteBatch g)
    {
        if ((kind != 0) && visible)
        {
            if (kind == 3)
            {
                drawSelf(g);
            }
            else
            {
                // Bitmaps are centred on (x, y) by their own size, not by the widget's width and
                // height.
                Bitmap.drawBitmap(g, frames[frame], (int) x - frames[frame].width() / 2, (int) y - frames[frame].height() / 2);
            }
        }
    }

    public void setListener(InputFilter2 listen)
    {
        listener = listen;
    }

    public boolean hitTest(int px, int py)
    {
        // The comparisons are strict, so a point on an edge does not count as a hit.
        return (px > left && px < right && py > top && py < bottom);
    }

    public void advanceFrame()
    {
        if (kind == 3)
        {
            // Text widgets toggle frame between 0 and 1, and drawSelf draws the green pressed
            // rectangle when it is 1.
            frame++;
            if (frame > 1)
            {
                frame = 0;
            }
        }

        if (kind == 2)
        {
            frame++;
            if (frame >= frames.length)
            {
                frame = 0;
            }
        }
    }

    public int getId()
    {
        return widgetId;
    }

    public void dispose()
    {
        try
        {
            // For a widget without frames this loop throws, the exception is dropped, and frames
            // is still cleared below.
            for (int i = 0; i < frames.length; i++)
            {
                frames[i].dispose();
            }
        } catch (Exception e)
        {
        }
        frames = null;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public int getLeft()
    {
        return left;
    }

    public int getRight()
    {
        return right;
    }

    @Override
    public String toString()
    {
        return super.toString() + " ID : " + widgetId;
    }
}
