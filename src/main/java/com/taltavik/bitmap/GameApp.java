/*
 * Bootstraps the game when libGDX calls create: it records the render thread, sets up shared state
 * and the view size, then builds and starts the GameManager. Each render call then detects swipes,
 * advances the game unless the update thread owns that, and draws two passes, the world and then
 * the GUI, each with its own camera. Touches are unprojected through the UI viewport before they
 * reach the game and the swipe detector, and BACK is split off from other keys. Platform dialogs
 * keep the id and callbacks of the dialog last shown, and their answers are posted back to the
 * render thread.
 */
package com.taltavik.bitmap;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.collision.GameManager;

import java.util.Random;

/**
 * The game's libGDX application: starts the game and hands frames, lifecycle and input to the GameManager.
 */
public class GameApp implements ApplicationListener {

    /**
     * Set by the constructor, so it is always the most recently constructed app; PurchaseManager
     * reaches the platform through it.
     */
    public static GameApp instance;
    /**
     * Id of the libGDX render thread; work that touches GL from another thread is posted to it.
     */
    public static long mainThreadId;
    /**
     * Pixels drawn in the current frame, added up by Bitmap.
     */
    public static long pixelFillTotal;

    public PlatformApi platform;
    public GameManager gameWorld;
    public Random random;
    public SkeletonRenderer skeletonRenderer;
    /**
     * Optional: every use is null-checked, so input and frames work without swipe detection.
     */
    public SwipeDetector inputHandler;
    /**
     * While set, the update thread runs the game's update and the render thread only draws.
     */
    public volatile boolean updateThreadRunning;

    private PolygonSpriteBatch batch;
    /**
     * One vector is reused by every pointer event; toView leaves the unprojected point in it,
     * valid only until the next event.
     */
    private final Vector2 touch = new Vector2();
    /**
     * Id and callbacks of the dialog last shown; showing another dialog replaces both, so an
     * answer is always matched to the newest dialog.
     */
    private int dialogId;
    private Runnable[] dialogCallbacks;

    public GameApp(PlatformApi platform) {
        // Assigned before libGDX calls create, so code reached from create can already use
        // GameApp.instance.
        instance = this;
        this.platform = platform;
    }

    @Override
    public void create() {
        // Taken in create because libGDX calls create on its render thread.
        mainThreadId = Thread.currentThread().getId();
        // Animation ids are hashes recorded here, so this runs once, before anything reads them.
        if (PlatformUtils.hashLookup == null)
            PlatformUtils.initState();
        random = new Random();
        skeletonRenderer = new SkeletonRenderer();
        batch = new PolygonSpriteBatch();
        // The layout is drawn for an 800 by 480 view, stretched to the display.
        GameManager.screenWidth = 800;
        // Set before the GameManager is built; SelectorCursor.init centres the cursor from these
        // and getVirtualWidth returns screenWidth.
        GameManager.screenHeight = 480;

        Storage.init();
        SoundEffect.initPool();
        Bitmap.initialize();
        gameWorld = new GameManager();
        gameWorld.startGame();

        // The input processor is installed only after startGame, so no event reaches gameWorld
        // before it exists; catching BACK keeps the system from handling that key, so keyDown can
        // pass it on.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                // BACK goes only to onBackKey and every other key to onKeyPressed, while keyUp
                // sends all keys, BACK included, to onKeyReleased.
                if (keycode == Input.Keys.BACK)
                    gameWorld.onBackKey();
                else
                    gameWorld.onKeyPressed(keycode);
                return true;
            }

            @Override
            public boolean keyUp(int keycode) {
                gameWorld.onKeyReleased(keycode);
                return true;
            }

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // Screen pixels become UI view coordinates, truncated to int, so the game and the
                // swipe detector get positions in the same space.
                toView(screenX, screenY);
                gameWorld.onPointerPressed(pointer, (int) touch.x, (int) touch.y);
                if (inputHandler != null)
                    inputHandler.addSample(pointer, (int) touch.x, (int) touch.y);
                return true;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                toView(screenX, screenY);
                gameWorld.onPointerDragged(pointer, (int) touch.x, (int) touch.y);
                if (inputHandler != null)
                    inputHandler.addSample(pointer, (int) touch.x, (int) touch.y);
                return true;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                toView(screenX, screenY);
                gameWorld.onPointerReleased(pointer, (int) touch.x, (int) touch.y);
                // A lifted finger ends that pointer's samples; the next touchDown starts a new
                // stroke.
                if (inputHandler != null)
                    inputHandler.reset(pointer);
                return true;
            }
        });
    }

    private void toView(int screenX, int screenY) {
        GameManager.stateMachine.uiViewport.unproject(touch.set(screenX, screenY));
    }

    @Override
    public void resize(int width, int height) {
        // Both viewports follow the window: the world pass draws with the world camera and touches
        // are mapped through uiViewport.
        GameManager.stateMachine.worldViewport.update(width, height);
        GameManager.stateMachine.uiViewport.update(width, height);
    }

    @Override
    public void render() {
        // Reset at the start of every frame, so after render it holds only this frame's total.
        pixelFillTotal = 0;
        if (inputHandler != null)
            inputHandler.detectSwipes();
        // While the update thread runs, update happens there instead and render only draws.
        if (!updateThreadRunning)
            gameWorld.update();

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Two batch passes, the world with the world camera and then the GUI with the UI camera,
        // so the GUI is always drawn over the world.
        batch.setProjectionMatrix(GameManager.stateMachine.worldCamera.combined);
        batch.begin();
        gameWorld.paint(batch, 1f);
        batch.end();

        batch.setProjectionMatrix(GameManager.stateMachine.uiCamera.combined);
        batch.begin();
        gameWorld.paintGui(batch);
        batch.end();
    }

    @Override
    public void pause() {
        gameWorld.pause();
    }

    @Override
    public void resume() {
        gameWorld.resume();
    }

    @Override
    public void dispose() {
        // Only the batch is released here; game assets are not disposed by this method.
        batch.dispose();
    }

    /**
     * Runs the game's update on its own thread, so that a long load in it leaves the render
     * thread free to draw and to run what the load posts to it. Clearing updateThreadRunning hands
     * the update back to render.
     */
    public void startUpdateThread() {
        // Set before the thread starts so its first loop check passes; being volatile, a later
        // clear is seen by the loop, which then exits after its current update.
        updateThreadRunning = true;
        new Thread() {
            @Override
            public void run() {
                while (updateThreadRunning) {
                    gameWorld.update();
                    // About 16 ms between updates, on top of the update's own time.
                    PlatformUtils.sleep(16);
                }
            }
        }.start();
    }

    /**
     * Text typed into the platform's input dialog, or null when it was left blank.
     */
    public void sendGameMessage(final String text) {
        // postRunnable moves the call onto the render thread, whatever thread calls
        // sendGameMessage.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                gameWorld.onUserInput(text);
            }
        });
    }

    /**
     * The index of the button pressed in the dialog last shown: its callback runs if the dialog
     * was given callbacks, otherwise the game gets the dialog id and the index.
     */
    public void onRateAppResult(final int index) {
        // Read now and not inside the runnable, so a dialog shown before the runnable runs cannot
        // change which dialog this answer belongs to.
        final int id = dialogId;
        final Runnable[] callbacks = dialogCallbacks;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Without callbacks the game decides by id; with callbacks, an index past the
                // array or a null entry does nothing. E.g. choices Yes and No with callbacks r and
                // null: index 0 runs r, index 1 does nothing.
                if (callbacks == null)
                    gameWorld.onUserSelection(id, index);
                else if (index < callbacks.length && callbacks[index] != null)
                    callbacks[index].run();
            }
        });
    }

    public void showDialogWithButtons(int id, String title, String message, String[] choices) {
        dialogId = id;
        // Cleared so an earlier dialog's callbacks never answer this one.
        dialogCallbacks = null;
        platform.showAlert(title, message, choices);
    }

    public void showDialogWithCallbacks(int id, String title, String message, String[] choices, Runnable[] callbacks) {
        dialogId = id;
        dialogCallbacks = callbacks;
        platform.showAlert(title, message, choices);
    }

    public void showDialog(int id, String title, String message) {
        // A single OK button, so its answer arrives as index 0 with this id.
        showDialogWithButtons(id, title, message, new String[]{"OK"});
    }

    /**
     * Asks the player for a line of text; the answer comes back through sendGameMessage.
     */
    public void showMessage(String message) {
        platform.openFile(message);
    }

    public String getPlatformInfo() {
        return platform.getName();
    }

    public String getPlatformDetails() {
        return platform.getLabel();
    }

    /**
     * The fixed virtual width, not the window's pixel width.
     */
    public int getVirtualWidth() {
        return GameManager.screenWidth;
    }

    /**
     * Opens the player's mail to write feedback.
     */
    public void checkPlatformStatus() {
        platform.flush();
    }

    public void exitApp() {
        Gdx.app.exit();
    }
}
