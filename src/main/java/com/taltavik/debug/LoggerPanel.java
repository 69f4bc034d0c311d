/*
 * On-screen log: every message given to log while the panel is active is printed to standard
 * output and, if logVisible is set, stored as a numbered line in a buffer of at most 500.
 * drawPolygons shows a 19-line window of that buffer inside a framed box and advances the smooth
 * scroll each frame, and taps in the top or bottom band of the screen start and stop scrolling.
 * The window follows the newest line until the user scrolls up, which sets autoScroll and holds
 * both the view and, once full, the buffer.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.GameApp;
import com.taltavik.collision.GameManager;

public class LoggerPanel extends DebugModule
{
    private static LoggerPanel instance;
    ItemList<String> lines = new ItemList<String>();
    /**
     * True while the user holds the view: log leaves the offset alone and, with 500 lines stored,
     * discards new messages; scrolling down past the end clears it.
     */
    boolean autoScroll = false;
    /**
     * Counts every stored line, including ones later dropped, so line numbers keep rising after
     * trimming.
     */
    int lineCount;
    int scrollOffset;
    boolean logVisible;
    boolean scrollingUp = false;
    boolean scrollingDown = false;
    /**
     * Fractional scroll position; scrollOffset is its integer part.
     */
    float scrollPosition = 0.0f;
    /**
     * When set, log prefixes each console line with the caller's source location.
     */
    static boolean traceStack = false;
    boolean isDesktop;

    public static LoggerPanel getInstance()
    {
        if (instance == null)
        {
            instance = new LoggerPanel();
            // Decided once, when the singleton is built, from the platform name.
            instance.isDesktop = GameApp.instance.platform.getName().equals("NewGameProject Desktop");
        }
        return instance;
    }

    private LoggerPanel()
    {
    }

    @Override
    public void onPointerDragged(int x, int y, int id)
    {

    }

    @Override
    public void onKeyReleased(int keyCode)
    {

    }

    @Override
    public void onBackKey()
    {

    }

    @Override
    public void update()
    {

    }

    @Override
    public void onKeyPressed(int keyCode)
    {
    }

    @Override
    public void drawPolygons(PolygonSpriteBatch g)
    {

        if (active && logVisible)
        {
            int alpha = 100;
            int r = 57;
            int gC = 69;
            int b = 49;
            // Translucent background first, then four opaque 5-pixel strips framing it.
            Bitmap.drawRect(g, 20, 20, 760, 440, r, gC, b, alpha);
            alpha = 255;
            Bitmap.drawRect(g, 15, 15, 5, 450, r, gC, b, alpha);
            Bitmap.drawRect(g, 775, 15, 5, 450, r, gC, b, alpha);
            Bitmap.drawRect(g, 15, 15, 760, 5, r, gC, b, alpha);
            Bitmap.drawRect(g, 15, 460, 760, 5, r, gC, b, alpha);
            // Matches the 19 used in log, so both compute the same last-page offset.
            int linesToDisplay = 19;
            if(scrollingUp) {
                // Moves 0.2 lines per frame, about five frames per line, and stops at 0.
                scrollPosition-=0.2f;
                if(scrollPosition < 0) scrollPosition = 0;
                scrollOffset = (int) scrollPosition;
                autoScroll = true;
            }
            else if(scrollingDown) {
                scrollPosition+=0.2f;
                scrollOffset = (int) scrollPosition;
                // Example: with 30 lines the last page starts at 11, so once the offset passes 11
                // it is pinned there and the view follows new lines again.
                if(scrollOffset > lines.size() - linesToDisplay) {
                    autoScroll = false;
                    scrollOffset = Math.max(0, lines.size() - linesToDisplay);
                    scrollPosition = scrollOffset;
                }
            }
            int i;
            for (int j = 0; j < linesToDisplay ; j ++)
            {
                i = scrollOffset + j;
                // Stops at the buffer end, so a short buffer draws fewer than 19 rows.
                if (i >= lines.size() || i < 0) break;
                if (lines.get(i) == null) continue;
                Bitmap.drawStringScaledColored(g, lines.get(i), 30, 30 + Bitmap.getFontCapHeight() * j, 255, 255, 255, 255, 0.5f);
            }
        }

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void pause()
    {

    }

    @Override
    public void resume()
    {

    }

    @Override
    public void drawPolygonsAlpha(PolygonSpriteBatch g, float alpha)
    {
    }

    @Override
    public void drawModels(ModelBatch batch) {

    }

    @Override
    public void onUserInput(String text)
    {
    }

    @Override
    public void onPointerPressed(int x, int y, int id)
    {
        if(active) {
            // A tap in the middle 40–60% of GameManager.screenWidth stops scrolling in the top or
            // bottom 20% band, where a drag starts it.
            if(x > GameManager.screenWidth * 0.4f && x < GameManager.screenWidth * 0.6f) {
                if (y < GameManager.screenHeight * 0.2f) {
                    scrollingUp = false;
                } else if (y > GameManager.screenHeight * 0.8f) {
                    scrollingDown = false;
                }
            }
        }
    }

    @Override
    public void onPointerReleased(int x, int y, int id)
    {
        if(active) {
            // In the middle band, a release in the top fifth starts scrolling up and one in the
            // bottom fifth starts scrolling down, each clearing the other direction; for an
            // 800-wide screen the band is x from 320 to 480.
            if(x > GameManager.screenWidth * 0.4f && x < GameManager.screenWidth * 0.6f) {
                if(y < GameManager.screenHeight * 0.2f) {
                    scrollingUp = true;
                    scrollingDown = false;
                } else if (y > GameManager.screenHeight * 0.8f) {
                    scrollingDown = true;
                    scrollingUp = false;
                }
            }
        }
    }

    @Override
    public void onSwipe(int rawX, int rawY)
    {

    }

    @Override
    public void onUserSelection(int x, int y)
    {

    }

    @Override
    public void onStart(String str)
    {

    }

    @Override
    public void onStop(String str)
    {

    }

    public void log(String msg)
    {
        // While inactive the message is dropped entirely, not even printed.
        if (active)
        {
            if (traceStack)
            {
                // find the first caller outside the debug logging code
                StackTraceElement[] callTrace = Thread.currentThread().getStackTrace();
                // Starts past the first frames of the trace, then skips each frame whose text
                // contains Debug.java; the substring keeps the part from the last opening
                // parenthesis, the file and line.
                int i = 2;
                String fName;
                do
                {
                    i++;
                    fName = callTrace[i].toString();
                    fName = fName.substring(fName.lastIndexOf('(', fName.lastIndexOf(')')));
                }
                while (fName.contains("Debug.java"));
                // Location left-aligned in 50 columns, then the message.
                System.out.printf(".%-50s  %s\n", fName, msg);
            }
            else
            {
                System.out.println(msg);
            }
            if (logVisible)
            {
                // At capacity the oldest line is removed to make room, unless the view is held, in
                // which case the new message is printed but not stored.
                if (lines.size() >= 500)
                {
                    if (autoScroll) return;
                    lines.removeAt(0);
                }
                lines.add(lineCount + " " + msg);
                lineCount++;
                if (!autoScroll)
                {
                    // Follows the tail. For example, 35 lines give an offset of 16, and fewer than
                    // 19 lines clamp it to 0.
                    scrollOffset = lines.size() - 19;
                    scrollOffset = scrollOffset < 0 ? 0 : scrollOffset;
                    scrollPosition = scrollOffset;
                }
            }
        }
    }
}
