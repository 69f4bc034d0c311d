/*
 * Central switchboard for the debug tools: a lazily built singleton registers eight panels under
 * their option labels, and the game's render, update and input callbacks fan out through it to
 * every active panel. Static flags hold the state of options that have no panel, and setOption and
 * isDebugActivated map each option label to either such a flag or a panel. logLevel filters
 * messages by a bit mask before handing them to LoggerPanel. No panel code runs until getInstance
 * has set initialized, and most dispatch also waits for the master enabled flag, which key 112 or
 * the "Top Level Debug (9)" option flips.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.GameManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.state.PlayerController;

public class DebugManager
{
    /**
     * The first getInstance call replaces this map with one that holds every panel, so anything
     * put here earlier is discarded.
     */
    private static MapWrapper<String, DebugModule> panels = new MapWrapper<String, DebugModule>();
    /**
     * Bit mask of log levels that reach the logger; each level in levelPrefix is a single bit, so
     * 255 (set by reset) lets all eight through and 0 silences everything.
     */
    public static short logFlags;
    /**
     * Master switch: while false, only the "Display All Attributes" panel can draw, and no input,
     * update or renderPanels dispatch reaches the panels.
     */
    public static boolean enabled;
    public static boolean debugAll = false;

    /**
     * Set only by getInstance; every dispatch method checks it so none touches panels or
     * panelNames before they are filled.
     */
    private static boolean initialized;
    /**
     * Snapshot of the panel keys taken right after registration; all dispatch loops walk this
     * array and look each panel up by name, so a panel put into panels later would not be visited.
     */
    private static Object[] panelNames;
    /**
     * Labels of every debug option, the same strings that isDebugActivated and setOption compare
     * against; only eight of them also name a registered panel, and the rest map to plain flags.
     */
    public static final String[] optionNames = new String[] {
            "Free Scroller",           
            "Gestures",
            "Logger",
            "Relation Viewer (P)",
            "Ruler",
            "Display All Attributes",
            "Display Performance Attributes",
            "Display Gameplay Attributes",
            "Screen Recorder",
            "Collisions And Paths (C)",
            "Show Grid (G)",
            "Speed Controller",
            "Top Level Debug (9)",
            "Decoration Transparent",
            "Infinite HP",
            "Bitmap debug",
            "Entity names",
            "Infinite Jumps",
            "FPS"
    };

    private static DebugManager instance;

    /**
     * Lazy singleton, created as the game draws its first frame. Creating it registers each panel
     * under its optionNames key, and from then on the renderers and input handlers run.
     */
    public static DebugManager getInstance()
    {
        if (instance == null)
        {
            instance = new DebugManager();
            panels = new MapWrapper<String, DebugModule>();
            panels.put("Free Scroller", FreeScrollerPanel.getInstance());
            panels.put("Gestures", GesturesPanel.getInstance());
            panels.put("Logger", LoggerPanel.getInstance());
            panels.put("Relation Viewer (P)", RelationViewerPanel.getInstance());
            panels.put("Ruler", DistanceOverlay.getInstance());
            panels.put("Display All Attributes", new DebugStats());
            panels.put("Screen Recorder", VideoRecorder.getInstance());
            panels.put("Speed Controller", DebugToggles.getInstance());
            // Taken after all the puts so the array holds all eight keys; its order is whatever
            // MapWrapper.keys returns, and the dispatch loops follow that order.
            panelNames = panels.keys();
            // Set last, once panels and panelNames are complete.
            initialized = true;
        }
        return instance;
    }

    private DebugManager()
    {
    }

    /**
     * Flipped by key 160 through toggleShowGrid, or set by setOption; showCollisions below works
     * the same way with key 161.
     */
    public static boolean showGrid = false;
    public static boolean showCollisions = false;

    public static boolean decorationTransparent;
    public static boolean entityNames;

    /**
     * Maps a single-bit level to its tag, e.g. 4 gives "[ERROR] "; values that are not one of the
     * eight listed bits, including combined masks such as 3, return null.
     */
    private static String levelPrefix(short level)
    {
        String prefix = null;
        switch (level)
        {
            case 1:
                prefix = "[INFO] ";
                break;
            case 2:
                prefix = "[WARNING] ";
                break;
            case 4:
                prefix = "[ERROR] ";
                break;
            case 16:
                prefix = "[FILE SIZE WARNING] ";
                break;
            case 128:
                prefix = "[AD_MANAGER] ";
                break;
            case 8:
                prefix = "[CAMERA] ";
                break;
            case 64:
                prefix = "[ENGINE] ";
                break;
            case 32:
                prefix = "[SOUND] ";
                break;
            default:
                break;
        }
        return prefix;
    }

    public static void logDevice(String message)
    {
        // Logged at level 1, the INFO bit, with a device marker appended, e.g. "x" becomes "[INFO]
        // x | {-DEVICE-}".
        logLevel(message + " | {-DEVICE-}", (short) 1);
    }

    public static void logLevel(String message, short level)
    {
        // A message passes only if its level bit is set in logFlags: with logFlags 255 and level 4
        // the AND is 4, while logFlags 0 drops every message. LoggerPanel.log then still drops it
        // unless that panel is active.
        if ((logFlags & level) != 0)
        {
            LoggerPanel.getInstance().log(levelPrefix(level) + message);
        }
    }

    public static void toggleCollisions()
    {
        showCollisions = !showCollisions;
    }

    public static void toggleShowGrid()
    {
        showGrid = !showGrid;
    }

    /**
     * Stores the value as the text "true" or "false" under a key prefixed with debug_, e.g.
     * saveFlag("Logger", true) writes debug_Logger = "true".
     */
    public static void saveFlag(String flagName, boolean active)
    {
        // save the panel active flag to device for persistence
        Storage.write("debug_" + flagName, "" + active);
    }

    public static void setEnabled(boolean b) { enabled = b; }

    /**
     * Reports the state for an option label by reading the flag or the panel's active field it
     * maps to; comparison is exact and case-sensitive, and an unmatched label logs a level 2
     * warning and returns false.
     */
    public static boolean isDebugActivated(String str)
    {
        if (str.equals("Collisions And Paths (C)"))
        {
            return showCollisions;
        }
        else if (str.equals("Show Grid (G)"))
        {
            return showGrid;
        }
        else if (str.equals("Relation Viewer (P)"))
        {
            return RelationViewerPanel.getInstance().active;
        }
        else if (str.equals("Free Scroller"))
        {
            return FreeScrollerPanel.getInstance().active;
        }
        else if (str.equals("Logger"))
        {
            return LoggerPanel.getInstance().active;
        }
        else if (str.equals("Gestures"))
        {
            return GesturesPanel.getInstance().active;
        }
        else if (str.equals("Ruler"))
        {
            return DistanceOverlay.getInstance().active;
        }
        else if (str.equals("Screen Recorder"))
        {
            return VideoRecorder.getInstance().active;
        }
        else if (str.equals("Speed Controller"))
        {
            return DebugToggles.getInstance().active;
        }
        else if (str.equals("Display Performance Attributes"))
        {
            return DebugStats.showPixelValues;
        }
        else if (str.equals("Display Gameplay Attributes"))
        {
            return DebugStats.showValues;
        }
        else if (str.equals("Top Level Debug (9)"))
        {
            return enabled;
        }
        else if (str.equals("Decoration Transparent"))
        {
            return decorationTransparent;
        }
        else if (str.equals("Infinite HP"))
        {
            return PlayerController.isBoosted;
        }
        else if (str.equals("Bitmap debug"))
        {
            return Bitmap.showOutlines;
        }
        else if (str.equals("Entity names"))
        {
            return entityNames;
        }
        else if (str.equals("Infinite Jumps"))
        {
            return PlayerController.ignoreJumpLimit;
        }
        else if (str.equals("FPS"))
        {
            return DebugStats.showFps;
        }
        else
        {
            logLevel("Debug.isDebugActivated - str not found: " + str, (short) 2);
        }
        return false;
    }

    public static void setCollisionsEnabled(boolean enabled)
    {
        showCollisions = enabled;
    }

    public static void reset()
    {
        // Ensures the panels are registered before opening the log mask to all eight levels.
        DebugManager.getInstance();
        logFlags = 255;
    }

    /**
     * Applies an option label to its flag or panel; the seven panel-backed labels go through
     * setPanelText when turning on and appendPanelText when turning off, which call the panel's
     * start and stop, and those calls do nothing before getInstance has run. Labels that match
     * nothing are ignored without a warning.
     */
    public static void setOption(String str, boolean active) {

        if (str.equals("Collisions And Paths (C)"))
        {
            setCollisionsEnabled(active);
        }
        else if (str.equals("Show Grid (G)"))
        {
            showGrid = active;
        }
        else if (str.equals("Relation Viewer (P)"))
        {
            if (!active)
            {
                appendPanelText("Relation Viewer (P)", "");
            }
            else
            {
                setPanelText("Relation Viewer (P)", "");
            }
        }
        else if (str.equals("Free Scroller"))
        {
            if (!active)
            {
                appendPanelText("Free Scroller", "");
            }
            else
            {
                setPanelText("Free Scroller", "");
            }
        }
        else if (str.equals("Logger"))
        {
            if (!active)
            {
                appendPanelText("Logger", "");
            }
            else
            {
                setPanelText("Logger", "");
            }
        }
        else if (str.equals("Gestures"))
        {
            if (!active)
            {
                appendPanelText("Gestures", "");
            }
            else
            {
                setPanelText("Gestures", "");
            }
        }
        else if (str.equals("Ruler"))
        {
            if (!active)
            {
                appendPanelText("Ruler", "");
            }
            else
            {
                setPanelText("Ruler", "");
            }
        }
        else if (str.equals("Screen Recorder"))
        {
            if (!active)
            {
                appendPanelText("Screen Recorder", "");
            }
            else
            {
                setPanelText("Screen Recorder", "");
            }
        }
        else if (str.equals("Speed Controller"))
        {
            if (!active)
            {
                appendPanelText("Speed Controller", "");
            }
            else
            {
                setPanelText("Speed Controller", "");
            }
        }
        else if (str.equals("Display Performance Attributes"))
        {
            if (!active)
            {
                DebugStats.showPixelValues = false;
            }
            else
            {
                DebugStats.showPixelValues = true;
            }
        }
        else if (str.equals("Display Gameplay Attributes"))
        {
            if (!active)
            {
                DebugStats.showValues = false;
            }
            else
            {
                DebugStats.showValues = true;
            }
        }
        else if (str.equals("Top Level Debug (9)"))
        {
            DebugManager.enabled = active;
        }
        else if (str.equals("Decoration Transparent"))
        {
            decorationTransparent = active;
        }
        else if (str.equals("Infinite HP"))
        {
            // Infinite HP can only be switched on while a player exists; without one it stays
            // false whatever active says.
            PlayerController.isBoosted = GamePlayView.player == null ? false : active;

            if (PlayerController.isBoosted && GamePlayView.player != null)
            {
                // The player's health is reset only when the boost has actually been turned on.
                GamePlayView.player.resetHealthForMode();
            }
        }
        else if (str.equals("Bitmap debug"))
        {
            Bitmap.setShowOutlines(active);
        }
        else if (str.equals("Entity names")) 
        {
            entityNames = active;
        }
        else if (str.equals("Infinite Jumps"))
        {
            PlayerController.ignoreJumpLimit = active;
        }
        else if (str.equals("FPS")) 
        {
            DebugStats.showFps = active;
        }

    }

    /**
     * Called per frame: with enabled off, only the "Display All Attributes" panel can draw, and
     * only if it is active; with enabled on, every active panel draws through drawPolygons.
     */
    public void renderOverlay(PolygonSpriteBatch g)
    {
        if (initialized)
        {
            if (!enabled)
            {
                DebugModule panel = panels.get("Display All Attributes");
                if (panel != null && panel.active) {
                    panel.drawPolygons(g);
                }
            }
            else
            {
                DebugModule panel;
                for (int i = 0; i < panelNames.length; i++)
                {
                    // Screen Recorder is skipped here and drawn after the loop, so it comes last
                    // whatever order panelNames has.
                    if(!"Screen Recorder".equals(panelNames[i]))
                    {
                        panel = panels.get("" + panelNames[i]);
                        if (panel.active)
                        {
                            panel.drawPolygons(g);
                        }
                    }
                }
                DebugModule recorder = panels.get("Screen Recorder"); //this always need to be drawn as the last in debug
                if(recorder.active)
                {
                    recorder.drawPolygons(g);
                }
            }
        }
    }

    /**
     * Second drawing pass through drawPolygonsAlpha at full opacity; unlike renderOverlay it
     * includes the Screen Recorder in normal loop order, and it draws nothing while enabled is
     * off.
     */
    public static void renderPanels(PolygonSpriteBatch g)
    {
        if (initialized)
        {
            if (enabled)
            {
                DebugModule panel;
                for (int i = 0; i < panelNames.length; i++)
                {
                    panel = panels.get("" + panelNames[i]);
                    if (panel.active)
                    {
                        panel.drawPolygonsAlpha(g, 1.0f);
                    }
                }
            }
        }
    }

    /**
     * The two ints go straight into each active panel's onSwipe, where GesturesPanel sums the
     * first one.
     */
    public void handleSwipe(int direction, int pointerId)
    {
        if (initialized && enabled)
        {
            DebugModule panel;
            for (int i = 0; i < panelNames.length; i++)
            {
                panel = panels.get("" + panelNames[i]);
                if (panel.active) {
                    panel.onSwipe(direction, pointerId);
                }
            }
        }
    }

    public void handlePointerPressed(int id, int x, int y)
    {
        if (initialized && enabled)
        {
            DebugModule panel;
            for (int i = 0; i < panelNames.length; i++)
            {
                panel = panels.get("" + panelNames[i]);
                if (panel.active)
                {
                    panel.onPointerReleased(x, y, id);
                }
            }
        }
    }

    public void handleTextInput(String text)
    {
        if (initialized && enabled)
        {
            DebugModule panel;
            for (int i = 0; i < panelNames.length; i++)
            {
                panel = panels.get("" + panelNames[i]);
                if (panel.active)
                {
                    panel.onUserInput(text);
                }
            }
        }
    }

    public void handleKeyDown(int keyCode)
    {
        if (initialized)
        {
            // Checked before the enabled test, so the press that turns debugging on is itself
            // forwarded below to CameraManager and the active panels.
            if(keyCode == 112) {
                DebugManager.enabled = !DebugManager.enabled;
            }
            if (enabled)
            {
                switch (keyCode)
                {
                    case 160:
                        // toggle showGrid
                        toggleShowGrid();
                        break;
                    case 161:
                        // toggle showCollisions
                        toggleCollisions();
                        break;
                    case 153:
                        // Only when the current canvas has layer 500 is it cast to GamePlayView;
                        // on any other canvas this key does nothing.
                        if(GameManager.currentCanvas.layer == 500) {
                            ((GamePlayView) GameManager.currentCanvas).restoreGame();
                        }
                        break;
                    case 158:
                        Bitmap.setShowOutlines(!Bitmap.showOutlines);
                        break;
                    case 165:
                    	GamePlayView.scheduleCommand(1);
                    	break;
                    case 167:
                    	GamePlayView.scheduleCommand(5);
                    	break;
                    case 166:                    	
                    	GamePlayView.scheduleCommand(4);
                    	break;
                    case 169:
                    	GamePlayView.scheduleCommand(2);
                    	break;
                    case 168:
                        // Skipped when no player exists.
                        if (GamePlayView.player != null)
                        {
                            GamePlayView.player.endChingzillaState();
                        }
                        break;
                    case 159:
                        // Calls toggle with an empty string on the registered relation viewer
                        // panel.
                        panels.get("Relation Viewer (P)").toggle("");
                        break;
                }

                // Camera and panel key handlers get every key while enabled, after the shortcuts
                // above, including keys the switch already handled.
                CameraManager.onKey(keyCode);

                DebugModule panel;
                for (int i = 0; i < panelNames.length; i++)
                {
                    panel = panels.get("" + panelNames[i]);
                    if (panel.active)
                    {
                        panel.onKeyPressed(keyCode);
                    }
                }
            }
        }
    }

    /**
     * Release counterpart of handleKeyDown, with no shortcuts of its own and no enabled toggle.
     */
    public void handleKeyUp(int keyCode)
    {
        if (initialized && enabled)
        {
            CameraManager.onKeyReleased(keyCode);

            DebugModule panel;
            for (int i = 0; i < panelNames.length; i++)
            {
                panel = panels.get("" + panelNames[i]);
                if (panel.active)
                {
                    panel.onKeyReleased(keyCode);
                }
            }
        }
    }

    public void handleUserSelection(int dialogId, int index)
    {
        if (initialized && enabled)
        {
            DebugModule panel;
            for (int i = 0; i < panelNames.length; i++)
            {
                panel = panels.get("" + panelNames[i]);
                if (panel.active)
                {
                    panel.onUserSelection(dialogId, index);
                }
            }
        }
    }

    public void handlePointerReleased(int id, int x, int y)
    {
        if (initialized && enabled)
        {
            DebugModule panel;
            for (int i = 0; i < panelNames.length; i++)
            {
                panel = panels.get("" + panelNames[i]);
                if (panel.active)
                {
                    panel.onPointerPressed(x, y, id);
                }
            }
        }
    }

    public void handlePointerDragged(int id, int x, int y)
    {
        if (initialized && enabled)
        {
            DebugModule panel;
            for (int i = 0; i < panelNames.length; i++)
            {
                panel = panels.get("" + panelNames[i]);
                if (panel.active)
                {
                    panel.onPointerDragged(x, y, id);
                }
            }
        }
    }

    /**
     * Banner, tag, exception text and footer go out at the ERROR bit, so all of them are filtered
     * by logFlags; the stack trace itself goes through printStackTrace to standard error, not to
     * the logger panel.
     */
    public static void logException(String string, Exception e)
    {
        logLevel("=========================Exception==============================", (short) 4);
        logLevel("TAG:\t" + string, (short) 4);
        logLevel("EXCEPTION:\t" + e, (short) 4);
        logLevel("STACK_TRACE:\t", (short) 4);
        e.printStackTrace();
        logLevel("====================================================================", (short) 4);
    }

    /**
     * Calls start on the named panel with value; does nothing until getInstance has registered the
     * panels.
     */
    public static void setPanelText(String name, String value)
    {
        if (initialized)
        {
            panels.get(name).start(value);
        }
    }

    /**
     * Calls stop on the named panel with value, which setOption uses to switch a panel off; does
     * nothing before registration.
     */
    public static void appendPanelText(String name, String value)
    {
        if (initialized)
        {
            panels.get(name).stop(value);
        }
    }

    /**
     * Per-frame update: runs only while enabled, and only active panels get update calls.
     */
    public static void updatePanels()
    {
        if (initialized && enabled)
        {
            DebugModule panel;
            for (int i = 0; i < panelNames.length; i++)
            {
                panel = panels.get("" + panelNames[i]);
                if (panel.active)
                {
                    panel.update();
                }
            }
        }
    }
}
