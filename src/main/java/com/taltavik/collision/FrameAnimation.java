/*
 * Steps through frame lists over wall-clock time and tells the owning actor when a limited run
 * ends. Each setItems or setCells call appends one animation: the first call fills the
 * constructor's empty slot, and later calls grow the cells and frameDurations rows together, so
 * animation indices follow call order. configure picks which animation runs, and update must be
 * called each tick to advance it.
 */
package com.taltavik.collision;

import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.SpriteSheetParser;

/**
 * Plays lists of bitmap frames. currentAnimation is the animation, currentFrame the frame and layerCount
 * the plays left. A negative count never reaches zero, so it loops forever.
 */
public class FrameAnimation extends SceneLayer
{
    /**
     * For each animation and each frame, the milliseconds that frame is shown; -1 holds that frame
     * indefinitely.
     */
    public int[][] frameDurations;
    public long lastFrameTime;

    public FrameAnimation(Actor owner)
    {
        cells = new SpriteSheetParser[1][];
        frameDurations = new int[1][];
        lastFrameTime = System.currentTimeMillis();
        layerCount = -1;
        this.owner = owner;
    }

    /**
     * Wraps each bitmap as a cell with zero offset whose original size is the bitmap's own width
     * and height.
     */
    private SpriteSheetParser[] createFrames(Bitmap[] frames)
    {
        SpriteSheetParser[] animationFrames = new SpriteSheetParser[frames.length];
        for (int i = 0; i < frames.length; i++)
        {
            animationFrames[i] = new SpriteSheetParser();
            animationFrames[i].region = frames[i];
            animationFrames[i].offsetX = 0;
            animationFrames[i].offsetY = 0;
            animationFrames[i].originalWidth = frames[i].width();
            animationFrames[i].originalHeight = frames[i].height();
        }
        return animationFrames;
    }

    @Override
    public void update()
    {
        if (layerCount != 0)
        {
            long currentTime = System.currentTimeMillis();
            // Advances only once the elapsed time strictly exceeds the frame's duration, and at
            // most one frame per call, however late the call comes.
            if (frameDurations[currentAnimation][currentFrame]!= -1 && currentTime - lastFrameTime > frameDurations[currentAnimation][currentFrame])
            {
                currentFrame++;
                lastFrameTime = currentTime;

                if (currentFrame >= cells[currentAnimation].length)
                {
                    currentFrame = 0;
                    layerCount--;

                    // When the count reaches zero, the owner is signalled with the animation
                    // index; the frame rests on 0 and later updates do nothing.
                    if (owner != null && layerCount == 0)
                    {
                        owner.onSignal(currentAnimation);
                    }
                }
            }
        }
    }

    @Override
    public void configure(int animationIndex, boolean clearCurrentAnimation, int playCount)
    {
        // Playback restarts when switching to another animation, or when re-requesting the current
        // one with clearCurrentAnimation. Re-requesting without it keeps the frame, count and
        // timer and ignores the new playCount.
        if (this.currentAnimation == animationIndex && clearCurrentAnimation || this.currentAnimation != animationIndex)
        {
            currentFrame = 0;
            this.layerCount = playCount;
            lastFrameTime = System.currentTimeMillis();
        }
        this.currentAnimation = animationIndex;
    }

    @Override
    public void setItems(Bitmap[] bitmaps, int transitionDuration)
    {
        if (cells[cells.length - 1] != null)
        {
            cells = GeometryUtils.growTileRows(cells, 1);
            frameDurations = GeometryUtils.growIntRows(frameDurations, 1);
        }

        cells[cells.length - 1] = createFrames(bitmaps);

        int[] transitionDurations = new int[bitmaps.length];
        for (int i = 0; i < bitmaps.length; i++)
        {
            // Integer division spreads the total evenly and drops the remainder: 1000 ms over 3
            // frames gives 333 each.
            transitionDurations[i] = transitionDuration / bitmaps.length;
        }
        frameDurations[frameDurations.length - 1] = transitionDurations;
    }

    @Override
    public void setCells(SpriteSheetParser[] source, int frameRate)
    {
        if (cells[cells.length - 1] != null)
        {
            cells = GeometryUtils.growTileRows(cells, 1);
            frameDurations = GeometryUtils.growIntRows(frameDurations, 1);
        }

        cells[cells.length - 1] = source;

        int[] transitionDurations = new int[source.length];
        for (int i = 0; i < source.length; i++)
        {
            transitionDurations[i] = frameRate / source.length;
        }
        frameDurations[frameDurations.length - 1] = transitionDurations;
    }

    @Override
    public int getWidth()
    {
        return cells[currentAnimation][currentFrame].originalWidth;
    }

    @Override
    public int getHeight()
    {
        return cells[currentAnimation][currentFrame].originalHeight;
    }

    @Override
    public void deallocate()
    {
        this.cells = null;
        this.owner = null;
        this.frameDurations = null;

    }
}
