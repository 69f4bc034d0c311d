/*
 * A heading node that draws its upper-cased text and stacks its child nodes beneath it, each child
 * laid out at the previous one's bottom. Font and gap are static and shared by every LabelGroup,
 * so configure must be called before layout or draw.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.ItemList;
import com.taltavik.collision.BitmapFontRenderer;
import com.taltavik.collision.GameManager;

import java.util.Locale;

public class LabelGroup extends LayoutNode {
    private static BitmapFontRenderer font;
    private static int gap;
    ItemList children = new ItemList();

    private String text;

    public LabelGroup(String text) {
        this.text = text.toUpperCase(Locale.ENGLISH);
    }

    public static void reset() {
        font = null;
        gap = 0;
    }

    public static void configure(BitmapFontRenderer font, int gap) {
        LabelGroup.font = font;
        LabelGroup.gap = gap;
    }

    public static BitmapFontRenderer getFont() {
        return font;
    }

    public static void clearFont() {
        font = null;
    }

    LayoutNode getChild(int i) {
        return (LayoutNode) children.get(i);
    }

    public void layout(float top) {
        this.top = top;
        // Example: top 100, cap height 20, gap 10 and two children 30 tall place the children at
        // 130 and 160, and the bottom ends at 200. With no children the bottom is 130 and no
        // trailing gap is added.
        float y = this.top + getFont().getCapHeight();
        y += LabelGroup.gap;
        for (int i = 0; i < children.size(); i++) {
            LayoutNode layoutNode = getChild(i);
            layoutNode.layout(y);
            y = layoutNode.getBottom();
            if (i == children.size() - 1) {
                // spacing at end
                y += LabelGroup.gap;
            }
            // no spacing between children
        }
        bottom = y;
    }

    void draw(PolygonSpriteBatch wb) {
        // The heading is drawn at scale 1.1, so its measured width is scaled too before centring
        // it on GameManager.screenWidth / 2.
        int x = (int) ((GameManager.screenWidth / 2) - (font.measureWidth(text) * 1.1f) / 2);
        font.drawScaled(text, wb, x, (int) getTop(), 255, 255, 255, 255, 1.1f);
        // Children are drawn in the order they were added, after the heading.
        for (int i = 0; i < children.size(); i++) {
            LayoutNode o = getChild(i);
            o.draw(wb);
        }
    }

    public void addChild(LayoutNode o) {
        children.add(o);
    }
}
