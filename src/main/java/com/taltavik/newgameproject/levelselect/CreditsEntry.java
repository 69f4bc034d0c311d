/*
 * Builds one level tile in a scrolling list. The constructor reads the tile's saved state, looks
 * up the level's title and id, takes a badge number and position from one of three price tables,
 * and works out where the title goes. draw and drawBadge then paint at those points, shifted by a
 * scroll position. contains tests a point against the tile's unshifted rectangle.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.BitmapFontRenderer;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.LevelManager;

import java.io.IOException;

public class CreditsEntry {
    public static BitmapFontRenderer headingFont = null;
    public static Bitmap iconFrame;
    public static Bitmap iconLocked;
    public static Bitmap iconStar;
    public int badgeIndex;
    public String key;
    public String title;
    float bottom;
    Vector3 badgePos;
    boolean cleared;
    private float fontScale = 2.0f;
    boolean hasProgress;
    float left;
    float right;
    float top;
    Vector3 titlePos;
    int levelIndex;


    public CreditsEntry(String levelName, float left, float right, float top, float bottom) {
        key = levelName;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;

        Constants.ensureLoaded();

        // A level counts as cleared when any value is stored under its name plus "cleared". It
        // counts as having progress when any value is stored under the bare name.
        cleared = Storage.read(levelName + "cleared", null) != null;
        hasProgress = Storage.read(levelName, null) != null;

        // The loop does not stop at a match, so with duplicate names the last level wins. With no
        // match, title stays null and levelIndex stays 0.
        for (int j = 0; j < LevelManager.levels.size(); j++) {
            if (LevelManager.levels.get(j).getName().equals(levelName)) {
                title = LevelManager.levels.get(j).getTitle();
                this.levelIndex = LevelManager.levels.get(j).getId();
            }

        }


        // badgePos and badgeIndex are set only for ThreadUtil.retryCount 1, 2 or 3. With 3 and 2
        // the level id wraps every 100, so id 101 reads entry 0; with 1 the id indexes levelCosts
        // directly.
        if (com.taltavik.newgameproject.ThreadUtil.retryCount == 3) {
            badgePos = new Vector3((left + right - Constants.lockFrame.width()) / 2, (top + bottom - Constants.lockFrame.height()) / 2);
            badgeIndex = (LevelSelect.unlockCosts[(levelIndex - 1) % 100]);
        } else if (com.taltavik.newgameproject.ThreadUtil.retryCount == 1) {
            badgePos = new Vector3((left + right - Constants.lockFrame.width()) / 2, (top + bottom - Constants.lockFrame.height()) / 2);
            badgeIndex = (LevelSelectScreen.levelCosts[levelIndex-1]);
        } else if (com.taltavik.newgameproject.ThreadUtil.retryCount == 2) {
            badgePos = new Vector3((left + right - LevelSelectScreen3.lockImage.width()) / 2, (top + bottom - LevelSelectScreen3.lockImage.height()) / 2);
            badgeIndex=(LevelSelectScreen3.unlockPrices[(levelIndex - 1) % 100]);
            // Under LevelSelectScreen3's table, a zero price marks the level as having progress,
            // which keeps draw from showing the lock frame.
            if(badgeIndex==0){
                hasProgress=true;
            }
        }

        // The font is shared by every entry and is created by the first constructor that finds it
        // null.
        if (headingFont == null) {
            try {
                headingFont = new BitmapFontRenderer("Images/GUI/Credits/headingFont");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        titlePos = new Vector3();
        // The title is centred using its width at fontScale. For a tile from 0 to 200 with a title
        // 50 wide, x is (200 - 100) / 2 = 50. y sits 70% of the way down the tile.
        titlePos.x = (left + right - headingFont.measureWidth(title) * fontScale) / 2;
        titlePos.y = top + (bottom - top) * 0.7f;
    }

    public static void releaseImages() {
        iconFrame = null;
        iconLocked = null;
        iconStar = null;
    }

    public void draw(PolygonSpriteBatch inputBatch, Vector3 position) {
        // The lock frame shows only without progress, and the cleared frame is drawn over it at
        // the same point. Every coordinate is shifted by subtracting position.
        if (!hasProgress) {
            Bitmap.drawBitmap(inputBatch, Constants.lockFrame, badgePos.x - position.x, badgePos.y - position.y);
        }

        if (cleared) {
            Bitmap.drawBitmap(inputBatch, Constants.clearedFrame, badgePos.x - position.x, badgePos.y - position.y);
        }
        headingFont.drawScaled(title, inputBatch, titlePos.x - position.x, titlePos.y - position.y, 255, 255, 255, 255, fontScale);
    }

    public boolean contains(float x, float y) {
        // Strict comparisons leave points on the tile's edges outside.
        return x > left && x < right && y > top && y < bottom;
    }

    public void drawBadge(PolygonSpriteBatch inputBatch, Vector3 position) {
        Bitmap.drawBitmap(inputBatch, Constants.badgeFrame, badgePos.x - position.x - (right - left) * 0.25f, badgePos.y - position.y + (bottom - top) * 0.55f);
        headingFont.draw(badgeIndex + "", inputBatch, badgePos.x - position.x + (right - left) * 0.15f, badgePos.y - position.y + (bottom - top) * 0.58f);
    }
}
