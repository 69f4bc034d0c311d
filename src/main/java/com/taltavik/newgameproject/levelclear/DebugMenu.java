/*
 * Lets the user switch debug options on and off before resuming play. reset builds eighteen toggle
 * widgets whose frame is 1 for on and 0 for off, seeding each frame from DebugManager by the
 * toggle's label. Taps change frames, and every change re-encodes all frames into the hex string
 * codeText shown at the bottom. A code string passed to onAdReady is decoded back onto the frames.
 * Nothing reaches DebugManager until the confirm button calls applyToggles; cancel closes the
 * screen and drops the changes.
 */
package com.taltavik.newgameproject.levelclear;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.Widget;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.GamePlayView;

/**
 * Debug options screen. The state of all toggles is shown as a hex code,
 * which can be entered again to restore the same selection.
 */
public class DebugMenu extends ScreenBase
{
    private Widget cancelResumeButton;
    private Widget confirmResumeButton;
    private Widget clearAllButton;
    private Widget selectAllButton;
    private Widget enterCodeButton;
    private Widget nextButton;
    private Widget previousButton;

    /**
     * The order of this list is the bit order of the code: index 0 is the bit just after the
     * marker and the last index is the lowest bit, so reordering the adds in reset changes what
     * existing codes mean.
     */
    private ItemList<Widget> toggles;
    private float bottomY;
    private float titleY;

    /**
     * Hex string produced by encodeCode; reset sets it before the first draw.
     */
    private String codeText;
    private int pageCount;
    /**
     * Toggles per page; the eighteen toggles built in reset all fit on page 0.
     */
    private final int pageSize = 18;
    private int currentPage;
    /**
     * Index of the first toggle on the current page, recomputed on every draw by renderPage.
     */
    private int pageStart;

    public DebugMenu(int screenId, BaseRenderer listener)
    {
        super(screenId, listener);
    }

    private Widget createButton(String text, float xFactor, float yFactor)
    {
        // Width and height are the label size plus 10 pixels. Position factors are fractions of
        // GameManager.screenWidth and GameManager.screenHeight.
        int width = Bitmap.fontRenderer.measureWidth(text) + 10;
        return Widget.createTextScaled(screenId, text, (int)(GameManager.screenWidth * xFactor), (int)(GameManager.screenHeight * yFactor), width, Bitmap.fontRenderer.getCapHeight() + 10, 1.0f);
    }

    /**
     * Same layout as createButton but drawn at 0.8 scale, while the width still comes from the
     * unscaled font measure.
     */
    private Widget createSmallButton(String text, float xFactor, float yFactor)
    {
        int width = Bitmap.fontRenderer.measureWidth(text) + 10;
        return Widget.createTextScaled(screenId, text, (int)(GameManager.screenWidth * xFactor), (int)(GameManager.screenHeight * yFactor), width, Bitmap.fontRenderer.getCapHeight() + 10, 0.8f);
    }

    /**
     * Draws toggles from pageStart through pageStart + pageSize - 1 and stops at the end of the
     * list. Page 0 covers indices 0 to 17; page 1 would start at 18, which with eighteen toggles
     * draws nothing.
     */
    private void renderPage(PolygonSpriteBatch spriteBatch)
    {
        pageStart = currentPage * pageSize;
        int pageEnd = currentPage * pageSize + pageSize - 1;
        for (int i = pageStart; i <= pageEnd && i <= toggles.size() - 1; i++)
        {
            Widget toggle = toggles.get(i);
            toggle.draw(spriteBatch);
        }
    }

    private void loadCode(String code)
    {
        // The code is parsed as hex into an int, so it holds at most 31 bits; the 18 toggles plus
        // the marker need 19. A string that is not hex, or does not fit in an int, is ignored.
        int decNum;
        try
        {
            decNum = Integer.parseInt(code, 16);
        }
        catch (NumberFormatException e)
        {
            return;
        }
        // toBinaryString drops leading zeros, so the highest set bit is the marker and each later
        // digit lines up with one toggle. For code 40001, 0x40001 is a 1, then seventeen zeros,
        // then a 1, so every toggle becomes 0 except the last, Infinite Jumps.
        String binary = Integer.toBinaryString(decNum);

        // the first bit is the leading marker bit added by encodeCode
        for (int i = 1; i < binary.length() && i <= toggles.size(); i++)
        {
            char digit = binary.charAt(i);
            Widget toggle = toggles.get(i - 1);
            toggle.frame = Integer.parseInt(digit + "");
        }
        // Re-encodes from the frames, so codeText shows the normalized code and not the typed
        // text: typing 0040000 displays 40000.
        updateCode();
    }

    /**
     * Advances only when the toggle count differs from pageSize. With eighteen toggles and
     * pageSize 18 the difference is zero, so the page stays where it is.
     */
    private int incrementPage()
    {
        if (toggles.size() - pageSize != 0)
        {
            currentPage++;
        }
        return currentPage;
    }

    /**
     * Ceiling division of the toggle count by pageSize: 18 toggles give 18 / 18 = 1 with remainder
     * 0, so 1 page, while 19 would give 1 with remainder 1, so 2 pages.
     */
    private void updatePageCount()
    {
        pageCount = toggles.size() / pageSize;
        if (toggles.size() % pageSize != 0)
            pageCount++;
    }

    private void enableAll()
    {
        for (int i = 0; i < toggles.size(); i++)
        {
            Widget toggle = toggles.get(i);
            toggle.frame = 1;
        }
    }

    /**
     * Sets every toggle to 0 except the one labeled Top Level Debug (9), which keeps whatever
     * frame it had; the match uses the exact label text.
     */
    private void disableAll()
    {
        for (int i = 0; i < toggles.size(); i++)
        {
            Widget toggle = toggles.get(i);
            if (toggle.text.equals("Top Level Debug (9)"))
            {
                continue;
            }
            toggle.frame = 0;
        }
    }

    /**
     * Fills the digit array with the marker first, then each toggle frame in list order, and sums
     * digit times 2^position counted from the right, so the last toggle is bit 0. With all
     * eighteen toggles off the sum is 2^18 = 262144, hex 40000; turning on only the first toggle
     * adds 2^17, giving 60000.
     */
    private String encodeCode()
    {
        long binary = 0;
        int index = 0;
        int[] digitArr = new int[toggles.size() + 1];
        // leading 1 keeps the leading zero toggles in the code
        digitArr[0] = 1;

        for (int i = 0; i < toggles.size(); i++)
        {
            Widget toggle = toggles.get(i);
            digitArr[i + 1] = toggle.frame;
        }
        for (int i = digitArr.length - 1; i >= 0; i--)
        {
            // Math.pow returns a double and the product is cast back to long, which is exact for
            // powers this small.
            long x = (long)(digitArr[i] * Math.pow(2, index));
            binary = binary + x;
            index++;
        }
        return Long.toHexString(binary);
    }

    private void updateCode()
    {
        codeText = encodeCode();
    }

    @Override public void onSignal(int animId)
    {

    }

    @Override public void onSignalValue(int animId, float eventTime, String eventName)
    {

    }

    @Override public void onTap(int animId, int loopCount)
    {

    }

    /**
     * Page buttons act on release while toggles act on press.
     */
    @Override public void onPointerUp(int id, int x, int y)
    {
        if (nextButton.hitTest(x, y))
        {
            currentPage = incrementPage();
        }
        else if (previousButton.hitTest(x, y))
        {
            // Steps back only from a page after the first, and only when the current page is no
            // greater than pageCount.
            if (currentPage != 0 && currentPage <= pageCount)
            {

                currentPage--;
            }
        }
    }

    @Override protected void drawBackground(PolygonSpriteBatch spriteBatch)
    {

    }

    /**
     * The incoming string is used as a debug code. Null or empty input is ignored, and anything
     * else is trimmed; a string of only spaces trims to empty, parseInt rejects it, and loadCode
     * returns without changing anything.
     */
    @Override public void onAdReady(String adName)
    {
        if (adName != null && !adName.equals(""))
        {
            loadCode(adName.trim());
        }
    }

    /**
     * Cancel and confirm are checked first, and both close the screen by setting a null current
     * screen; only confirm writes the toggle state to DebugManager beforehand. Otherwise the
     * toggles and the bulk buttons are tested one after another rather than exclusively, so one
     * press can hit both.
     */
    @Override public void onPointerDown(int id, int x, int y)
    {
        if (cancelResumeButton.hitTest(x, y))
        {
            GamePlayView.setCurrentScreen((ScreenBase) null);
        }
        else if (confirmResumeButton.hitTest(x, y))
        {
            applyToggles();
            GamePlayView.setCurrentScreen((ScreenBase) null);
        }
        else
        {
            // Every toggle under the point advances its frame, and the code is re-encoded after
            // each one.
            for (int i = 0; i < toggles.size(); i++)
            {
                Widget toggle = toggles.get(i);
                if (toggle.hitTest(x, y))
                {
                    Widget temp = toggles.get(i);
                    temp.advanceFrame();
                    updateCode();
                }
            }
            if (selectAllButton.hitTest(x, y))
            {
                enableAll();
                updateCode();
            }
            else if (clearAllButton.hitTest(x, y))
            {
                disableAll();
                updateCode();
            }

            // Only records an analytics event; decoding happens in loadCode, which is reached from
            // onAdReady.
            if(enterCodeButton.hitTest(x, y))
            {
                PlatformUtils.trackEvent("Enter Code");
            }
        }
    }

    /**
     * Draws 2-pixel full-width lines at titleY and bottomY, then the close buttons. Next is drawn
     * only when there is more than one page and Previous only after page 0. The current page of
     * toggles, the bulk buttons and the code label follow.
     */
    @Override protected void drawContent(PolygonSpriteBatch spriteBatcher)
    {
        Bitmap.clearScreen();
        Bitmap.drawRect(spriteBatcher, 0, titleY, GameManager.screenWidth, 2, 255, 255, 0, 255);
        Bitmap.drawRect(spriteBatcher, 0, bottomY, GameManager.screenWidth, 2, 255, 255, 0, 255);

        cancelResumeButton.draw(spriteBatcher);
        confirmResumeButton.draw(spriteBatcher);

        if (pageCount > 1)
            nextButton.draw(spriteBatcher);
        if (currentPage >= 1)
            previousButton.draw(spriteBatcher);

        renderPage(spriteBatcher);

        selectAllButton.draw(spriteBatcher);
        clearAllButton.draw(spriteBatcher);
        // Centered on 0.2 of the width and 0.05 of the height by subtracting half the measured
        // text width and half the cap height.
        Bitmap.drawString(spriteBatcher, "Code: " + codeText, GameManager.screenWidth * 0.2f - Bitmap.fontRenderer.measureWidth("Code: " + codeText) / 2, GameManager.screenHeight * 0.05f - Bitmap.fontRenderer.getCapHeight() / 2);
        enterCodeButton.draw(spriteBatcher);
    }

    /**
     * Rebuilds every widget from the current screen size, so the layout follows the GameManager
     * dimensions at the time of the call. The left column at 0.2 of the width and the right column
     * at 0.7 each hold nine toggles at matching heights, because setting is put back to 0.07
     * before the second column.
     */
    @Override public void reset()
    {
        bottomY = GameManager.screenHeight * 0.89f;
        titleY = GameManager.screenHeight * 0.1f;

        // Rows start at 0.15 of GameManager.screenHeight and step by 0.08, so nine rows end at 0.79,
        // above the bottom line at 0.89.
        float setting = 0.07f;

        cancelResumeButton = createButton("Cancel and Resume", 0.2f, 0.94f);
        confirmResumeButton = createButton("Confirm and Resume", 0.8f, 0.94f);

        clearAllButton = createButton("Clear All", 0.4f, 0.05f);
        selectAllButton = createButton("Select All", 0.6f, 0.05f);
        enterCodeButton = createButton("Enter Code", 0.8f, 0.05f);

        nextButton = createButton("Next", 0.9f, 0.8f);
        previousButton = createButton("Previous", 0.2f, 0.8f);
        toggles = new ItemList<Widget>();

        ItemList<Widget> buffer = toggles;

        setting += 0.08f;
        buffer.add(createSmallButton("Top Level Debug (9)", 0.2f, setting));
        setting += 0.08f;
        buffer.add(createSmallButton("Free Scroller", 0.2f, setting));
        setting += 0.08f;
        buffer.add(createSmallButton("Gestures", 0.2f, setting));
        setting += 0.08f;
        buffer.add(createSmallButton("Logger", 0.2f, setting));
        setting += 0.08f;
        buffer.add(createSmallButton("Relation Viewer (P)", 0.2f, setting));
        setting += 0.08f;
        buffer.add(createSmallButton("Ruler", 0.2f, setting));
        setting += 0.08f;
        buffer.add(createSmallButton("Infinite HP", 0.2f, setting));
        setting += 0.08f;
        buffer.add(createSmallButton("Entity names", 0.2f,setting));
        setting += 0.08f;
        buffer.add(createSmallButton("FPS", 0.2f,setting));


        setting = 0.07f;
        setting += 0.08f;
        buffer.add(createSmallButton("Display Gameplay Attributes", 0.7f, setting));
        setting += 0.08f;
        buffer.add(createSmallButton("Display Performance Attributes", 0.7f, setting));
        setting += 0.08f;
        buffer.add(createSmallButton("Screen Recorder", 0.7f, setting));
        setting += 0.08f;
        buffer.add(createSmallButton("Collisions And Paths (C)", 0.7f, setting));
        setting += 0.08f;
        buffer.add(createSmallButton("Speed Controller", 0.7f, setting));
        setting += 0.08f;
        buffer.add(createSmallButton("Show Grid (G)", 0.7f, setting));
        setting += 0.08f;
        buffer.add(createSmallButton("Decoration Transparent", 0.7f, setting));
        setting += 0.08f;
        buffer.add(createSmallButton("Bitmap debug", 0.7f, setting));
        setting += 0.08f;
        buffer.add(createSmallButton("Infinite Jumps", 0.7f, setting));

        // Seeds each frame from DebugManager by label text, so the screen opens showing the
        // current settings and each label also serves as its option key.
        for (int i = 0; i < toggles.size(); i++)
        {
            boolean isEnabled = DebugManager.isDebugActivated(toggles.get(i).text);
            int frame = isEnabled ? 1 : 0;
            toggles.get(i).frame = frame;
        }
        updateCode();
    }

    /**
     * The page count is recomputed on every update from the size of the toggle list.
     */
    @Override protected void update()
    {
        updatePageCount();
    }

    @Override public void onShow()
    {

    }

    @Override public void dispose()
    {

    }

    @Override public void unloadResources()
    {

    }

    /**
     * Frame 1 counts as on and any other frame as off. Each option is set and saved under its
     * label text, in list order.
     */
    public void applyToggles()
    {
        for (int i = 0; i < toggles.size(); i++)
        {
            Widget currentToggle = toggles.get(i);
            boolean isEnabled = currentToggle.frame == 1;
            DebugManager.setOption(currentToggle.text, isEnabled);
            DebugManager.saveFlag(currentToggle.text, isEnabled);
        }
    }
}
