package com.taltavik;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.LevelManager;

/**
 * Full-screen actor that draws a growing overlay and clears the level once it is big enough. It
 * reports a hit for any bounds and refuses interaction with every actor.
 */
public class ZoomEffectScreen extends Actor {
    private Bitmap effectImage = new Bitmap("Images/GameObjects/effects4.png");
    private float scale;

    /**
     * Grows the effect towards its target scale and clears the level once it is large enough.
     */
    @Override
    public void update() {
        // In bonus mode the scale stays where it is, so the level is never cleared from here.
        if(!LevelManager.isBonusMode) {
            scale = GeometryUtils.interpolate(scale, 30, 0.01f);
            // The threshold of 25 is below the target of 30, so the clear fires before the target
            // is reached. It is then called again on every update while scale stays above 25.
            if (scale > 25f) {
                GamePlayView.getInstance().onLevelClear();
            }
        }
    }

    @Override
    public void deallocate() {

    }

    /**
     * Draws the effect image scaled around the screen centre.
     */
    @Override
    public void renderOverlay(PolygonSpriteBatch g) {
        // Subtracting half the image size times scale keeps the scaled image centred on half of
        // GameManager.screenWidth and GameManager.screenHeight. The scale starts at 0, so the first draw is at
        // zero size.
        Bitmap.drawBitmapTransformed(g, effectImage, GameManager.screenWidth/2 - effectImage.width()/2 * scale, GameManager.screenHeight/2 - effectImage.height()/2 * scale, 0, 0, 0, scale, scale);
    }

    @Override
    public boolean collidesWith(Bounds rect)
    {
        return true;
    }

    @Override
    public boolean canInteract(Actor actor)
    {
        return false;
    }

    @Override
    public boolean containsPoint(Bounds bounds)
    {
        return true;
    }

    @Override
    public boolean isVisibleIn(Bounds rect)
    {
        return true;
    }

    @Override
    public void render(PolygonSpriteBatch g, Vector3 cameraPoint) {

    }
}
