/*
 * Routes the app's frame, pause, resume and input callbacks to the current screen held in the
 * static currentCanvas, together with debug panels and the selector cursor. For each callback, one
 * entry of featureFlags chooses between two paths: one runs inside a try block that logs and
 * reports exceptions, the other runs bare so exceptions reach the caller. The constructor must run
 * first, because it sets the static instance and the flag array and loads any stored UUID. Until a
 * UUID exists, key and pointer input is appended to keyBuffer, and a hashed key is saved once the
 * buffer passes 13 characters. While the cursor is visible, some key codes are turned into pointer
 * or back presses.
 */
package com.taltavik.collision;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.GameApp;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SoundEffect;
import com.taltavik.bitmap.Storage;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.DeviceUtils;
import com.taltavik.riextensions.admanager.implementations.CrashSaviourListener;

public class GameManager implements CrashSaviourListener {

    /**
     * Set by the constructor and cleared by reset.
     */
    public static GameManager instance;
    public static CameraController stateMachine;
    public static BaseRenderer currentCanvas;
    public static boolean isDebugBuild;
    public static int clickSoundId;
    public static boolean isPaused;

    public static String uuid;
    public static boolean hasUuid;
    /**
     * Collects input values until saveUuid hashes them, and reset sets it to an empty string. If
     * it is still null, Java string concatenation makes the first append start with the text
     * "null".
     */
    public static String keyBuffer;

    /**
     * Starts empty. A non-empty array makes update, paint and paintGui skip the canvas, and
     * paintGui then draws these lines when debugging is enabled.
     */
    String[] debugLines = new String[0];

    public static boolean isInitialised = false;

    public static int screenHeight;
    public static int screenWidth;
    /**
     * The handlers read indices 0 to 15. It stays null if the constructor fails before the flag
     * step, and every handler then throws on its first line.
     */
    static boolean[] featureFlags;

    public GameManager() {
        // An exception in this outer block is logged and reported, and the statics set before it
        // keep their values.
        try {
            instance = this;
            stateMachine = new CameraController();
            clickSoundId = SoundEffect.getDefaultPriority("/audio/click.wav");
            isDebugBuild = PlatformUtils.isConnected();

            // A stored "UUID" is loaded into uuid here; without one, uuid stays unset until
            // saveUuid runs.
            String storedUuid = Storage.read("UUID", null);
            boolean uuidFound = storedUuid != null;
            if (uuidFound)
                uuid = storedUuid;
            hasUuid = uuidFound;

            try
            {
                // A failure here only prints its trace, so the null and length checks below still
                // leave a usable array.
                ExtensionManager.crashListener = this;
                featureFlags = DeviceUtils.loadFeatureFlags();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // A missing array, or one of any length other than 17 (for example 16), is replaced by
            // 17 false entries. All-false flags send every handler down its bare path, so
            // exceptions reach the caller.
            if(featureFlags == null){
                featureFlags = new boolean[17];
            }else{
                if(featureFlags.length != 17){
                    featureFlags = new boolean[17];
                }
            }
        } catch (Exception e) {
            DebugManager.logException("GameManager->constructor", e);
            PlatformUtils.reportError("GameManager->constructor", e);
        }
    }

    /**
     * Clears session statics but leaves stateMachine, featureFlags and the screen sizes alone.
     * With hasUuid false and keyBuffer empty, recordInput starts collecting again.
     */
    public static void reset(){
        instance = null;
        isDebugBuild = false;
        clickSoundId = 1;
        currentCanvas = null;
        hasUuid = false;
        keyBuffer = "";
        uuid = "";
    }

    public static void saveUuid() {
        // Hashes whatever keyBuffer holds and stores it under "UUID", where the constructor finds
        // it on the next start. Setting hasUuid to true stops recordInput from collecting.
        uuid = PlatformUtils.hashedKey(keyBuffer);
        hasUuid = true;
        Storage.write("UUID", uuid);
    }

    public void startGame() {
        try {
            // The first launch seeds the counter with "0", so the read below always finds a value.
            if (Storage.read("launchCount", null) == null)
                Storage.write("launchCount", "0");

            String lch = Storage.read("launchCount", "0");
            // A stored value that is not an integer throws NumberFormatException. The catch below
            // then skips both the increment and ThreadUtil.startGame.
            int launchCount = Integer.parseInt(lch);
            // Example: a stored "4" is written back as "5".
            launchCount++;
            Storage.write("launchCount", "" + launchCount);

            // This runs after the counter is written, so the launch is counted even if
            // ThreadUtil.startGame throws.
            ThreadUtil.startGame();
        } catch (Exception e) {
            DebugManager.logException("GameManager->startGame", e);
            PlatformUtils.reportError("GameManager->startGame", e);
        }
    }

    public void update() {
        // featureFlags[0] picks the guarded path. The else branch repeats the same steps without
        // the try, so exceptions from the canvas or cursor reach the caller.
        if(featureFlags[0]){
            try {
                // A non-empty debugLines skips the canvas and cursor and logs the null-canvas
                // message even when a canvas is set.
                if (currentCanvas != null && debugLines.length == 0) {
                    currentCanvas.update();
                    // On layer 500 with no current screen the cursor is hidden. Elsewhere it is
                    // shown only while a game controller or a hardware keyboard is connected.
                    if(currentCanvas != null && currentCanvas.layer ==500 && GamePlayView.currentScreen == null){
                        SelectorCursor.visible = false;
                    }else{
                        if(!GameApp.instance.platform.isReady() && !GameApp.instance.platform.isBusy()) {
                            SelectorCursor.visible = false;
                        }
                        else{
                            SelectorCursor.visible = true;
                        }
                    }
                    // The cursor is updated only in frames where the check above left it visible.
                    if(SelectorCursor.visible) {
                        SelectorCursor.update();
                    }

                } else {
                    DebugManager.logLevel("Game.update:->currentCanvas null", (short) 64);
                }

                // Debug panels update on every call, whether or not the canvas ran.
                DebugManager.updatePanels();
            } catch (Exception e) {
                DebugManager.logException("GAME_MANAGER_UPDATE", e);
                PlatformUtils.reportError("GAME_MANAGER_UPDATE", e);
            }
        }else{
            if (currentCanvas != null && debugLines.length == 0) {
                currentCanvas.update();
                if(currentCanvas != null && currentCanvas.layer ==500  && GamePlayView.currentScreen == null){
                    SelectorCursor.visible = false;
                }else{
                    if(!GameApp.instance.platform.isReady() && !GameApp.instance.platform.isBusy()) {
                        SelectorCursor.visible = false;
                    }
                    else{
                        SelectorCursor.visible = true;
                    }
                }
                if(SelectorCursor.visible) {
                    SelectorCursor.update();
                }

            } else {
                DebugManager.logLevel("Game.update:->currentCanvas null", (short) 64);
            }
            DebugManager.updatePanels();
        }
    }

    public void paint(PolygonSpriteBatch batch, float w) {
        // featureFlags[1] chooses the guarded path. Without a canvas, or with debug lines present,
        // the screen is cleared to black instead of drawn.
        if(featureFlags[1]){
            try {
                if (currentCanvas != null && debugLines.length == 0) {
                    currentCanvas.drawPolygonsAlpha(batch,w);
                } else {
                    DebugManager.logLevel("Game.paint:->currentCanvas null", (short) 64);
                    Bitmap.setClearColor(Color2.BLACK);
                    Bitmap.clearScreen();
                }


                // Panels are rendered after the canvas or the black clear on both paths.
                DebugManager.renderPanels(batch);
            } catch (Exception e) {
                DebugManager.logException("GAME_MANAGER_PAINT", e);
                PlatformUtils.reportError("GAME_MANAGER_PAINT", e);
            }
        }else{
            if (currentCanvas != null && debugLines.length == 0) {
                currentCanvas.drawPolygonsAlpha(batch,w);
            } else {
                DebugManager.logLevel("Game.paint:->currentCanvas null", (short) 64);
                Bitmap.setClearColor(Color2.BLACK);
                Bitmap.clearScreen();
            }


            DebugManager.renderPanels(batch);
        }
    }
    public void paintGui(PolygonSpriteBatch batch)
    {

        // featureFlags[2] chooses the guarded path. The debug-text branch returns early when
        // DebugManager is disabled, which also skips the overlay and the cursor.
        if(featureFlags[2]){
            try {
                if (currentCanvas != null && debugLines.length == 0) {
                    currentCanvas.drawPolygons(batch);

                } else {
                    DebugManager.logLevel("Game.paintGUI:->currentCanvas null", (short) 64);
                    if (!DebugManager.enabled)
                    {
                        return;
                    }

                    int row = 0;
                    for (String line : debugLines) {
                        // Lines are drawn at x 20, starting at y 10 with 15 between rows, so the
                        // third line (row 2) lands at y 40.
                        Bitmap.drawStringScaledColored(batch, line, 20, 10 + row * 15, 255, 255, 255, 255, 0.5f);
                        row++;
                    }
                }
                DebugManager.getInstance().renderOverlay(batch);

                // A hardware keyboard alone draws the cursor only while ThreadUtil.isVideoPlaying.
                // update needs no such condition to make the cursor visible.
                if(SelectorCursor.visible && (GameApp.instance.platform.isReady() || (ThreadUtil.isVideoPlaying && GameApp.instance.platform.isBusy())))
                    SelectorCursor.render(batch);

            } catch (Exception e) {
                DebugManager.logException("GAME_MANAGER_PAINT_GUI", e);
                PlatformUtils.reportError("GAME_MANAGER_PAINT_GUI", e);
            }
        }else{
            if (currentCanvas != null && debugLines.length == 0) {
                currentCanvas.drawPolygons(batch);

            } else {
                DebugManager.logLevel("Game.paintGUI:->currentCanvas null", (short) 64);
                if (!DebugManager.enabled)
                {
                    return;
                }

                int row = 0;
                for (String line : debugLines) {
                    Bitmap.drawStringScaledColored(batch, line, 20, 10 + row * 15, 255, 255, 255, 255, 0.5f);
                    row++;
                }
            }


            DebugManager.getInstance().renderOverlay(batch);
            if(SelectorCursor.visible && (GameApp.instance.platform.isReady() || (ThreadUtil.isVideoPlaying && GameApp.instance.platform.isBusy())))
                SelectorCursor.render(batch);
        }
    }

    public void paint3D(ModelBatch batch) {
        // featureFlags[3] chooses the guarded path. Unlike the 2D paints, this ignores debugLines
        // and draws models whenever a canvas is set.
        if(featureFlags[3]){
            try {
                if (currentCanvas != null) {
                    currentCanvas.drawModels(batch);
                } else {
                    DebugManager.logLevel("Game.paint3D:->currentCanvas null", (short) 64);
                }
            } catch (Exception e) {
                DebugManager.logException("GAME_MANAGER_PAINT_3D", e);
                PlatformUtils.reportError("GAME_MANAGER_PAINT_3D", e);
            }
        }else{
            if (currentCanvas != null) {
                currentCanvas.drawModels(batch);
            } else {
                DebugManager.logLevel("Game.paint3D:->currentCanvas null", (short) 64);
            }
        }
    }

    public void pause() {
        // featureFlags[4] chooses the guarded path. The call goes only to the canvas, with no
        // debug manager call.
        if(featureFlags[4]){
            try {
                if (currentCanvas != null) {
                    currentCanvas.pause();
                } else {
                    DebugManager.logLevel("Game.pause:->currentCanvas null", (short) 64);
                }
            } catch (Exception e) {
                DebugManager.logException("GAME_MANAGER_PAUSE", e);
                PlatformUtils.reportError("GAME_MANAGER_PAUSE", e);
            }
        }else{
            if (currentCanvas != null) {
                currentCanvas.pause();
            } else {
                DebugManager.logLevel("Game.pause:->currentCanvas null", (short) 64);
            }
        }
    }

    public void resume() {
        // featureFlags[5] chooses the guarded path, with the same shape as pause.
        if(featureFlags[5]){
            try {
                if (currentCanvas != null) {
                    currentCanvas.resume();
                } else {
                    DebugManager.logLevel("Game.resume:->currentCanvas null", (short) 64);
                }
            } catch (Exception e) {
                DebugManager.logException("GAME_MANAGER_RESUME", e);
                PlatformUtils.reportError("GAME_MANAGER_RESUME", e);
            }
        }else{
            if (currentCanvas != null) {
                currentCanvas.resume();
            } else {
                DebugManager.logLevel("Game.resume:->currentCanvas null", (short) 64);
            }
        }
    }

    public void onKeyPressed(int code) {
        // featureFlags[6] chooses the guarded path. The canvas gets the key first. Then, with the
        // cursor visible, codes 23 and 168 become a pointer press at the cursor position and 156 a
        // back press. Those nested calls use their own flags, 9 and 13, so their guarding can
        // differ from this one.
        if(featureFlags[6]){
            try {
                if (currentCanvas != null) {
                    currentCanvas.onKeyPressed(code);
                    if(SelectorCursor.visible) {
                        // The cursor sees the key before the conversion below, so any cursor move
                        // from this key happens before its position is read.
                        SelectorCursor.onKeyDown(code);
                        if(code == 23 || code == 168)
                            onPointerPressed(code, (int) SelectorCursor.selectorPosition.x, (int) SelectorCursor.selectorPosition.y);
                        else if(code == 156)
                            onBackKey();
                    }
                } else {
                    DebugManager.logLevel("Game.keyPressed:->currentCanvas null", (short) 64);
                }
                // This runs even without a canvas and appends the code twice, so code 7 adds "77".
                // For codes 23 and 168, the nested pointer press may already have appended the
                // cursor position.
                recordInput(code, code);
                DebugManager.getInstance().handleKeyDown(code);

            } catch (Exception e) {
                DebugManager.logException("GAME_MANAGER_KEY_PRESSED", e);
                PlatformUtils.reportError("GAME_MANAGER_KEY_PRESSED", e);
            }
        }else{
            if (currentCanvas != null) {
                currentCanvas.onKeyPressed(code);
                if(SelectorCursor.visible) {
                    SelectorCursor.onKeyDown(code);
                    if(code == 23 || code == 168)
                        onPointerPressed(code, (int) SelectorCursor.selectorPosition.x, (int) SelectorCursor.selectorPosition.y);
                    else if(code == 156)
                        onBackKey();
                }
            } else {
                DebugManager.logLevel("Game.keyPressed:->currentCanvas null", (short) 64);
            }
            recordInput(code, code);
            DebugManager.getInstance().handleKeyDown(code);

        }
    }

    public void onKeyReleased(int code) {
        // featureFlags[7] chooses the guarded path. This mirrors key presses by turning 23 and 168
        // into a pointer release at the cursor. Code 156 has no release counterpart, and nothing
        // is recorded.
        if(featureFlags[7]){
            try {
                if (currentCanvas != null) {
                    currentCanvas.onKeyReleased(code);
                    if(SelectorCursor.visible){
                        SelectorCursor.onKeyUp(code);
                        if(code == 23 || code == 168)
                            onPointerReleased(code, (int) SelectorCursor.selectorPosition.x, (int) SelectorCursor.selectorPosition.y);
                    }

                } else {
                    DebugManager.logLevel("Game.keyReleased:->currentCanvas null", (short) 64);
                }

                DebugManager.getInstance().handleKeyUp(code);

            } catch (Exception e) {
                DebugManager.logException("GAME_MANAGER_KEY_RELEASED", e);
                PlatformUtils.reportError("GAME_MANAGER_KEY_RELEASED", e);
            }
        }else{
            if (currentCanvas != null) {
                currentCanvas.onKeyReleased(code);
                if(SelectorCursor.visible){
                    SelectorCursor.onKeyUp(code);
                    if(code == 23 || code == 168)
                        onPointerReleased(code, (int) SelectorCursor.selectorPosition.x, (int) SelectorCursor.selectorPosition.y);
                }

            } else {
                DebugManager.logLevel("Game.keyReleased:->currentCanvas null", (short) 64);
            }

            DebugManager.getInstance().handleKeyUp(code);

        }
    }

    public void onPointerPressed(int button, int x, int y) {
        // featureFlags[9] chooses the guarded path. A click that PromoAnimation.handleClick takes
        // returns at once, so the canvas, recordInput and the debug handler all miss it.
        if(featureFlags[9]){
            try {


                if (PromoAnimation.handleClick(x, y))
                    return;
                if (currentCanvas != null) {
                    currentCanvas.onPointerPressed(button, x, y);
                } else {
                    DebugManager.logLevel("Game.pointerPressed:->currentCanvas null", (short) 64);
                }

                // Appends x then y, so a press at (12, 345) adds "12345".
                recordInput(x,y);
                DebugManager.getInstance().handlePointerPressed(button, x, y);
            } catch (Exception e) {
                DebugManager.logException("GAME_MANAGER_POINTER_PRESSED", e);
                PlatformUtils.reportError("GAME_MANAGER_POINTER_PRESSED", e);
            }
        }else{
            if (PromoAnimation.handleClick(x, y))
                return;
            if (currentCanvas != null) {
                currentCanvas.onPointerPressed(button, x, y);
            } else {
                DebugManager.logLevel("Game.pointerPressed:->currentCanvas null", (short) 64);
            }

            recordInput(x,y);
            DebugManager.getInstance().handlePointerPressed(button, x, y);

        }
    }

    public void recordInput(int x, int y) {
        // Collects only while no UUID exists. Example from empty: (120, 45) makes "12045", (300,
        // 220) makes 11 characters, and (10, 20) reaches 15, which is over 13, so saveUuid runs
        // and further appends stop.
        if (!hasUuid)
        {
            keyBuffer += x;
            keyBuffer += y;

        }
        if (!hasUuid && keyBuffer.length() > 13)
        {
            saveUuid();
        }
    }

    public void onPointerDragged(int button, int x, int y) {
        // featureFlags[11] chooses the guarded path. Drags are not recorded toward the UUID.
        if(featureFlags[11]){
            try {
                if (currentCanvas != null) {
                    currentCanvas.onPointerDragged(button, x, y);
                } else {
                    DebugManager.logLevel("Game.pointerDragged:->currentCanvas null", (short) 64);
                }


                DebugManager.getInstance().handlePointerDragged(button, x, y);
            } catch (Exception e) {
                DebugManager.logException("GAME_MANAGER_POINTER_DRAGGED", e);
                PlatformUtils.reportError("GAME_MANAGER_POINTER_DRAGGED", e);
            }
        }else{
            if (currentCanvas != null) {
                currentCanvas.onPointerDragged(button, x, y);
            } else {
                DebugManager.logLevel("Game.pointerDragged:->currentCanvas null", (short) 64);
            }


            DebugManager.getInstance().handlePointerDragged(button, x, y);
        }
    }

    public void onPointerReleased(int button, int x, int y) {
        // featureFlags[10] chooses the guarded path. This is also reached from releases of key
        // codes 23 and 168, using the cursor position.
        if(featureFlags[10]){
            try {
                if (currentCanvas != null) {
                    currentCanvas.onPointerReleased(button, x, y);
                } else {
                    DebugManager.logLevel("Game.pointerReleased:->currentCanvas null", (short) 64);
                }

                DebugManager.getInstance().handlePointerReleased(button, x, y);
            } catch (Exception e) {
                DebugManager.logException("GAME_MANAGER_POINTER_RELEASED", e);
                PlatformUtils.reportError("GAME_MANAGER_POINTER_RELEASED", e);
            }
        }else{
            if (currentCanvas != null) {
                currentCanvas.onPointerReleased(button, x, y);
            } else {
                DebugManager.logLevel("Game.pointerReleased:->currentCanvas null", (short) 64);
            }

            DebugManager.getInstance().handlePointerReleased(button, x, y);
        }
    }

    public void onUserInput(String buffer) {
        // featureFlags[14] chooses the guarded path. The debug handler gets the text even when no
        // canvas is set.
        if(featureFlags[14]){
            try {
                if (currentCanvas != null) {
                    currentCanvas.onUserInput(buffer);

                } else {
                    DebugManager.logLevel("Game.onBackKey:->currentCanvas null", (short) 64);
                }

                DebugManager.getInstance().handleTextInput(buffer);
            } catch (Exception e) {
                DebugManager.logException("GAME_MANAGER_USER_INPUT", e);
                PlatformUtils.reportError("GAME_MANAGER_USER_INPUT", e);
            }
        }else{
            if (currentCanvas != null) {
                currentCanvas.onUserInput(buffer);

            } else {
                DebugManager.logLevel("Game.onBackKey:->currentCanvas null", (short) 64);
            }

            DebugManager.getInstance().handleTextInput(buffer);
        }
    }

    public void onUserSelection(int dialogId, int index) {
        // featureFlags[15] chooses the guarded path. The click sound plays only when a canvas
        // exists, and before the canvas handles the choice.
        if(featureFlags[15]){
            try {
                if (currentCanvas != null) {
                    ThreadUtil.playClickSound();
                    currentCanvas.onUserSelection(dialogId, index);

                } else {
                    DebugManager.logLevel("Game.onBackKey:->currentCanvas null", (short) 64);
                }

                DebugManager.getInstance().handleUserSelection(dialogId, index);
            } catch (Exception e) {
                DebugManager.logException("GAME_MANAGER_USER_SELECTION", e);
                PlatformUtils.reportError("GAME_MANAGER_USER_SELECTION", e);
            }
        }else{
            if (currentCanvas != null) {
                ThreadUtil.playClickSound();
                currentCanvas.onUserSelection(dialogId, index);

            } else {
                DebugManager.logLevel("Game.onBackKey:->currentCanvas null", (short) 64);
            }

            DebugManager.getInstance().handleUserSelection(dialogId, index);
        }
    }

    /**
     * Uses featureFlags[12] and passes the swipe values to the canvas as onSwipe arguments.
     */
    public void onSwipe(int direction, int pointerId) {
        // The debug handler receives the swipe even when no canvas is set.
        if(featureFlags[12]){
            try {
                if (currentCanvas != null) {
                    currentCanvas.onSwipe(direction, pointerId);

                } else {
                    DebugManager.logLevel("Game.handleSwipe:->currentCanvas null", (short) 64);
                }

                DebugManager.getInstance().handleSwipe(direction, pointerId);
            } catch (Exception e) {
                DebugManager.logException("GAME_MANAGER_HANDLE_SWIPE", e);
                PlatformUtils.reportError("GAME_MANAGER_HANDLE_SWIPE", e);
            }
        }else{
            if (currentCanvas != null) {
                currentCanvas.onSwipe(direction, pointerId);

            } else {
                DebugManager.logLevel("Game.handleSwipe:->currentCanvas null", (short) 64);
            }
            DebugManager.getInstance().handleSwipe(direction, pointerId);
        }
    }


    public void onBackKey() {
        // featureFlags[13] chooses the guarded path. Unlike the other input handlers, this makes
        // no debug manager call. It is also reached from key code 156 while the cursor is visible.
        if(featureFlags[13]){
            try {
                if (currentCanvas != null) {
                    currentCanvas.onBackKey();

                } else {
                    DebugManager.logLevel("Game.onBackKey:->currentCanvas null", (short) 64);
                }
            } catch (Exception e) {
                DebugManager.logException("GAME_MANAGER_BACK_KEY", e);
                PlatformUtils.reportError("GAME_MANAGER_BACK_KEY", e);
            }
        }else{
            if (currentCanvas != null) {
                currentCanvas.onBackKey();

            } else {
                DebugManager.logLevel("Game.onBackKey:->currentCanvas null", (short) 64);
            }
        }
    }
}
