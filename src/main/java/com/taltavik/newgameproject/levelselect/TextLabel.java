/*
 * A single centred line of upper-cased text used as a leaf layout node. Its font and gap are
 * static and shared, and configure must set them before layout or draw.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.collision.BitmapFontRenderer;
import com.taltavik.collision.GameManager;

import java.util.Locale;

public class TextLabel extends LayoutNode {
    private static BitmapFontRenderer font;
    private static int gap;
    private String text;

    public TextLabel(String text) {
        // The English locale is used so upper-casing does not depend on the device's locale.
        this.text = text.toUpperCase(Locale.ENGLISH);
    }

    public static void reset() {
        font = null;
        gap = 0;
    }

    public static void configure(BitmapFontRenderer font, int gap) {
        TextLabel.font = font;
        TextLabel.gap = gap;
    }

    public BitmapFontRenderer getFont() {
        return font;
    }

    public static void clearFont() {
        font = null;
    }

    public void layout(float top) {
        this.top = top;
        // The height is the cap height plus the gap: top 100, cap 20 and gap 10 give a bottom of
        // 130.
        bottom = getFont().getCapHeight() + TextLabel.gap + this.top;
    }

    void draw(PolygonSpriteBatch wb) {
        // Centred on GameManager.screenWidth / 2 at the unscaled font width.
        int x = (GameManager.screenWidth / 2) - (font.measureWidth(text) / 2);

        // Nothing is drawn when the node lies wholly above 0 or starts at or below
        // GameManager.screenHeight.
        if (getTop() < GameManager.screenHeight && bottom > 0) {
            font.drawColored(text, wb, x, (int) getTop(), 255, 255, 255, 255);
        }
    }
}
