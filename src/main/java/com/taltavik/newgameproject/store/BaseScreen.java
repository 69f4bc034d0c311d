/*
 * Base for horizontally scrolling store pages. Subclasses handle touches, drawing and the item
 * lifecycle, while this class holds the drag state and moves a row of SpineWidgets. Drag events go
 * through scrollItems, which shifts every item and adds to scrollDistance. clampScroll, run while
 * no pointer is held, pulls the row back inside a 30-pixel margin. Popup skeleton assets are
 * static and shared by every screen.
 */
package com.taltavik.newgameproject.store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.bitmap.ActorListener;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SpineWidget;
import com.taltavik.newgameproject.Constants;
import com.taltavik.bitmap.Bitmap;

public abstract class BaseScreen implements ActorListener {
    /**
     * Shared by all screens; null until loadAssets runs, and null again after disposeAssets.
     */
    public static TextureAtlas popupAtlas;
    public static SkeletonData popupSkeleton;
    protected int lastX;
    protected int scrollDistance;
    // -999 means no pointer is currently held on this screen
    protected int activePointer = -999;
    public float scrollOffset = 0.0f;
    protected int screenId;
    private final BaseRenderer owner;

    public BaseScreen(int screenId, BaseRenderer owner) {
        this.screenId = screenId;
        this.owner = owner;
    }

    /**
     * The atlas is read before the skeleton JSON because SkeletonJson resolves regions from it.
     * The null check makes repeat calls do nothing until disposeAssets clears the atlas.
     */
    private static void loadPopupAssets() {
        if (popupAtlas == null) {
            popupAtlas = Bitmap.loadAtlas("Images/GUI/storeScreen/popUps/skeleton" + ".atlas");
            SkeletonJson skeletonJson = new SkeletonJson(popupAtlas);
            skeletonJson.setScale(1);
            popupSkeleton = skeletonJson.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/popUps/skeleton" + ".json"));
        }
    }

    /**
     * Gives items staggered cooldowns in array order, 50 apart and starting at 50, so three
     * buttons get 50, 100 and 150.
     */
    public static void layoutItems(SpineWidget[] button) {
        int cooldown = 50;
        for (int i = 0; i < button.length; i++) {
            button[i].cooldown = cooldown;
            cooldown += 50;
        }
    }

    public static void disposeAssets() {
        popupAtlas = null;
        popupSkeleton = null;
    }

    public static void loadAssets() {
        loadPopupAssets();
    }

    public abstract void touchDown(int pointer, int x, int y);

    public void scrollItems(int x, int y, SpineWidget[] scrollableItems) {
        // Passes the previous offset, the drag delta since lastX and 0.5 to
        // GeometryUtils.interpolate. When the result exceeds 100, nothing moves and scrollDistance
        // is unchanged, but lastX still advances.
        scrollOffset = GeometryUtils.interpolate(scrollOffset, (x - lastX), 0.5f);
        lastX = x;
        if (scrollOffset > 100) {
            return;
        }
        scrollDistance += Math.abs(scrollOffset);
        for (SpineWidget buttons : scrollableItems) {
            buttons.moveBy(scrollOffset, 0f);
        }
    }

    protected abstract void drawContent(PolygonSpriteBatch batch);

    public void clampScroll(SpineWidget[] button, float gain) {
        float offset;

        // If the first item would start right of x = 30, the target shift is 30 minus its left
        // edge; a left edge of 45 gives -15. If the last item would end left of screenWidth - 30,
        // the target pulls it back to that edge. Both results are truncated to int. Otherwise the
        // current offset is passed with 0 and 0.01. The button array needs at least one element.
        if (button[0].getLeft() + scrollOffset > 30) {
            offset = (int) GeometryUtils.interpolate(0, 30 + -(button[0].getLeft()), gain);
        } else if ((button[button.length - 1].getRight() + scrollOffset) < GameManager.screenWidth - 30) {
            offset = (int) GeometryUtils.interpolate(0, GameManager.screenWidth - (button[button.length - 1].getRight()) - 30, gain);

        } else {
            offset = GeometryUtils.interpolate(scrollOffset, 0, 0.01f);
        }
        scrollOffset = offset;
        for (SpineWidget buttons : button) {
            buttons.moveBy(scrollOffset, 0f);
        }
    }

    protected abstract void update();

    public abstract void touchUp(int pointer, int x, int y);

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        drawContent(polygonSpriteBatch);
    }

    public abstract void onPause();


    public abstract void touchDragged(int pointer, int x, int y);

    public abstract void restart();

    public abstract void activateItems();

    public abstract void dispose();

    public abstract void resetItems();

    @Override
    public String toString() {
        return "Screen: " + screenId;
    }
}
