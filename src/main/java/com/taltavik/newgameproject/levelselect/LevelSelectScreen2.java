/*
 * Shows a level-select menu with level buttons in two columns plus START, MENU, STORE, candy and
 * AD buttons, all built once in the constructor at positions scaled from GameManager's screen
 * size. The last chosen level id is restored from Storage under "lastLoadedL", and its button is
 * highlighted by setting frame to 1. All interaction happens on pointer release: tapping a level
 * button moves the highlight and the selected id, and START saves that id and launches the level.
 * Drawing clears the screen and paints every widget, and the other input and lifecycle hooks do
 * nothing.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.Widget;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.camera.CameraNode;

public class LevelSelectScreen2 extends BaseRenderer {

    public static CameraNode instance;
    public static Bitmap fontSystem;

    private int topMargin = ((int) (GameManager.screenHeight * .55f));

    private Widget startButton;
    private Widget menuButton;
    private Widget storeButton;
    private Widget candyButton;
    private Widget adButton;

    private ItemList<Widget> levelButtons;

    /**
     * Id of the highlighted level. It starts from the stored value, changes on each level tap, and
     * is written back to Storage only when START is pressed.
     */
    private int lastLevelId;

    public LevelSelectScreen2() {
        com.taltavik.newgameproject.ThreadUtil.useAltScreen = true;
        GameManager.stateMachine.setZoom(1.0f);
        // The fixed buttons sit at 90% of screen height, except AD at 10%, and each is sized to
        // its measured label plus 10 pixels of padding. On a 1000-pixel-tall screen START goes at
        // half the screen width and y 900.
        startButton = Widget.createText(layer, "START",
                GameManager.screenWidth / 2, ((int) (GameManager.screenHeight * .9f)),
                Bitmap.fontRenderer.measureWidth("START") + 10, Bitmap.fontRenderer.getCapHeight() + 10);
        menuButton = Widget.createText(layer, "MENU",
                ((int) (GameManager.screenWidth * .1f)), ((int) (GameManager.screenHeight * .9f)),
                Bitmap.fontRenderer.measureWidth("MENU") + 10, Bitmap.fontRenderer.getCapHeight() + 10);
        storeButton = Widget.createText(layer, "STORE",
                ((int) (GameManager.screenWidth * .3f)), ((int) (GameManager.screenHeight * .9f)),
                Bitmap.fontRenderer.measureWidth("STORE") + 10, Bitmap.fontRenderer.getCapHeight() + 10);
        candyButton = Widget.createText(layer, "9000 Candys",
                ((int) (GameManager.screenWidth * .7f)), ((int) (GameManager.screenHeight * .9f)),
                Bitmap.fontRenderer.measureWidth("90000 Candys") + 10, Bitmap.fontRenderer.getCapHeight() + 10);
        adButton = Widget.createText(layer, "AD",
                ((int) (GameManager.screenWidth * .9f)), ((int) (GameManager.screenHeight * .1f)),
                Bitmap.fontRenderer.measureWidth("AD") + 10, Bitmap.fontRenderer.getCapHeight() + 10);

        // Level buttons form two columns, with x at 20% and 70% of screen width. Each column
        // starts y at 0 and adds 0.1 before each add, so its first button lands at 10% of screen
        // height and its eighth at about 80%.
        levelButtons = new ItemList<Widget>();
        float w = Bitmap.fontRenderer.measureWidth("4") + 10;
        float h = Bitmap.fontRenderer.getCapHeight() + 10;
        float y1 = 0, y2 = 0;

        y1 += .1f;
        levelButtons.add(createLevelButton(0, "0 TEST", .2f, y1));

        y1 += .1f;
        levelButtons.add(createLevelButton(1, "1 ISLAND", .2f, y1));

        y1 += .1f;
        levelButtons.add(createLevelButton(2, "2 ISLAND PET", .2f, y1));

        y1 += .1f;
        levelButtons.add(createLevelButton(3, "3 PIRATE", .2f, y1));

        y1 += .1f;
        levelButtons.add(createLevelButton(4, "4 PIRATE PUZZLE", .2f, y1));

        y1 += .1f;
        levelButtons.add(createLevelButton(5, "5 CANDY", .2f, y1));

        y1 += .1f;
        levelButtons.add(createLevelButton(6, "6 EGG", .2f, y1));

        y1 += .1f;
        levelButtons.add(createLevelButton(7, "7 EGG2", .2f, y1));

        y2 += .1f;
        levelButtons.add(createLevelButton(8, "8 EGG3", .7f, y2));

        y2 += .1f;
        levelButtons.add(createLevelButton(9, "9 FOREST", .7f, y2));

        y2 += .1f;
        levelButtons.add(createLevelButton(10, "10 WITCH", .7f, y2));

        y2 += .1f;
        levelButtons.add(createLevelButton(11, "11 WITCH2", .7f, y2));

        y2 += .1f;
        levelButtons.add(createLevelButton(12, "12 WITCH3", .7f, y2));

        y2 += .1f;
        levelButtons.add(createLevelButton(13, "13 WITCH BOSS", .7f, y2));

        y2 += .1f;
        levelButtons.add(createLevelButton(14, "14 WITCH BOSS2", .7f, y2));

        y2 += .1f;
        // Id 999 has no numbered level; onPointerReleased handles it as boss rush instead of
        // selecting a level.
        levelButtons.add(createLevelButton(999, "BOSS RUSH", .7f, y2));

        // Defaults to 0 when nothing is stored. A stored value that is not an integer makes
        // parseInt throw NumberFormatException, so the constructor fails.
        lastLevelId = Integer.parseInt(Storage.read("lastLoadedL", "0"));
        // Highlights the first button whose id matches. If none matches, no button is highlighted,
        // but lastLevelId keeps the stored value.
        for (int i = 0; i < levelButtons.size(); i++) {
            Widget button = levelButtons.get(i);
            if (lastLevelId == button.getId()) {
                button.frame = 1;
                break;
            }
        }
    }

    /**
     * Builds one level button from fractional screen positions, passing the level id as the
     * widget's first argument.
     */
    private Widget createLevelButton(int id, String text, float posx, float posy){
        int w = Bitmap.fontRenderer.measureWidth(text) + 10;
        int h = Bitmap.fontRenderer.getCapHeight() + 10;
        // Positions are fractions of GameManager.screenWidth for x and ticks for y. For example, posx
        // .2 with frames 800 gives x 160. Size is the text size plus 10 padding.
        return Widget.createText(id, text,
                ((int) (GameManager.screenWidth * posx)), ((int) (GameManager.screenHeight * posy)),
                w, h);
    }

    /**
     * Only nulls the two static fields, which this class never assigns; the per-instance buttons
     * are untouched.
     */
    public static void reset() {
        instance = null;
        fontSystem = null;
    }

    /**
     * Resets every level button to frame 0, so after the caller highlights the new choice at most
     * one button is at frame 1.
     */
    private void clearLevelSelection() {
        for (int i = 0; i < levelButtons.size(); i++) {
            levelButtons.get(i).frame = 0;
        }
    }

    @Override
    public void onSwipe(int width, int height) {
    }

    @Override
    public void onPointerPressed(int pointer, int x, int y) {
    }

    @Override
    public void drawPolygons(PolygonSpriteBatch sprite) {
    }

    /**
     * Clears the screen first, then draws the level buttons before the fixed buttons, so a fixed
     * button paints over any level button it overlaps. Alpha is not used.
     */
    @Override
    public void drawPolygonsAlpha(PolygonSpriteBatch sprite, float alpha) {
        Bitmap.clearScreen();
        for (int i = 0; i < levelButtons.size(); i++) {
            levelButtons.get(i).draw(sprite);
        }
        startButton.draw(sprite);
        menuButton.draw(sprite);
        storeButton.draw(sprite);
        candyButton.draw(sprite);
        adButton.draw(sprite);
    }

    @Override
    public void drawModels(ModelBatch modelBatch) {
    }

    @Override
    public void onUserInput(String string) {
    }

    @Override
    public void onKeyPressed(int keyCode) {
    }

    /**
     * No per-frame logic; all state changes happen in onPointerReleased.
     */
    @Override
    public void update() {
    }

    @Override
    public void onKeyReleased(int keyCode) {
    }

    @Override
    public void onUserSelection(int dialogId, int button) {
    }

    @Override
    public void onPointerReleased(int pointer, int touchX, int touchY) {
        // The loop does not stop at the first hit, so if buttons overlap, the last one hit takes
        // the highlight and the id.
        for (int i = 0; i < levelButtons.size(); i++) {
            if (levelButtons.get(i).hitTest(touchX, touchY)) {
                clearLevelSelection();
                levelButtons.get(i).frame = 1;
                lastLevelId = levelButtons.get(i).getId();
            }
        }

        // START saves the selected id even if no level was tapped this time. Boss rush (999) stops
        // the music, restarts play and returns early, skipping the checks below. Any other id
        // starts episode 1 at that level, resets game state and switches screens, and then the
        // menu, store, candy and ad checks still run.
        if (startButton.hitTest(touchX, touchY)) {
            Storage.write("lastLoadedL", "" + lastLevelId);
            if (lastLevelId == 999) { // BOSS RUSH
                MusicManager.stopTrack();
                GamePlayView.restartLevel();
                return;
            }
            LevelManager.startEpisode(1);
            LevelManager.selectLevelById(lastLevelId);
            GamePlayView.resetGameState();
            com.taltavik.newgameproject.ThreadUtil.showScreen(506);
        }

        // MENU and STORE exclude each other. Candy and ad are checked only when neither matched,
        // and they are checked independently of each other.
        if (menuButton.hitTest(touchX, touchY)) {
            com.taltavik.newgameproject.ThreadUtil.showScreen(501);
        } else if (storeButton.hitTest(touchX, touchY)) {
            com.taltavik.newgameproject.ThreadUtil.showScreen(507);
        } else {
            if (candyButton.hitTest(touchX, touchY)) {
                // Each tap adds 9000 to the current count.
                FruitManager.setFruitCount(FruitManager.getFruitCount() + 9000);
            }

            if (adButton.hitTest(touchX, touchY)) {
                DebugManager.logDevice("watch ad clicked");
            }
        }
    }

    /**
     * The back key does nothing here; this screen is left only through START, MENU or STORE.
     */
    @Override
    public void onBackKey() {
    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void deallocate() {
    }
}
