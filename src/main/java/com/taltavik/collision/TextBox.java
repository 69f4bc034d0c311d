/*
 * Holds a text and its lines for a box: the constructor splits the text once, at newlines or by
 * measured wrapping, adjust shrinks fontScale until the lines fit and rewraps, and render places
 * each line by alignment and scales the block about the box centre.
 */
package com.taltavik.collision;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.ItemList;

/**
 * A block of text laid out in lines inside a width by height box and drawn with a bitmap font.
 */
public class TextBox {

    public BitmapFontRenderer font;
    public String text;
    public int width;
    public int height;
    /** Size of the glyphs; line breaks are computed with it. */
    public float fontScale;
    /** Extra scale about the box centre, e.g. taken from an animated bone each frame. */
    public float scale = 1f;
    /**
     * Rebuilt by the constructor, wrapText and adjust; changing text or width later leaves it as
     * it was until wrapText runs.
     */
    public ItemList<String> lines = new ItemList<String>();
    private int horizontalAlign;
    private int verticalAlign;
    private boolean wrap;

    public TextBox(BitmapFontRenderer font, int width, int height, String text, float fontScale) {
        this(font, width, height, text, fontScale, false);
    }

    /**
     * With wrap set, lines longer than the width are broken at spaces; otherwise only at '\n'.
     */
    public TextBox(BitmapFontRenderer font, int width, int height, String text, float fontScale, boolean wrap) {
        this.font = font;
        this.width = width;
        this.height = height;
        this.text = text;
        this.fontScale = fontScale;
        this.wrap = wrap;
        if (wrap)
            wrapText();
        else
            splitLines();
    }

    /**
     * 0 left, 1 centre, 2 right.
     */
    public void setHorizontalAlign(int align) {
        horizontalAlign = align;
    }

    /**
     * 0 top, 1 centre, 2 bottom.
     */
    public void setVerticalAlign(int align) {
        verticalAlign = align;
    }

    private void splitLines() {
        lines.clear();
        // The -1 limit keeps empty lines, a trailing one included: "a\n" gives "a" and an empty
        // line.
        String[] parts = text.split("\n", -1);
        for (int i = 0; i < parts.length; i++)
            lines.add(parts[i]);
    }

    /**
     * Breaks the text into lines that fit the current width at fontScale. A single word wider
     * than the box keeps a line of its own.
     */
    public void wrapText() {
        lines.clear();
        String[] paragraphs = text.split("\n", -1);
        for (int p = 0; p < paragraphs.length; p++) {
            // Split without a limit, so trailing spaces are dropped and a double space leaves an
            // empty word.
            String[] words = paragraphs[p].split(" ");
            String line = "";
            for (int i = 0; i < words.length; i++) {
                String candidate = line.length() == 0 ? words[i] : line + " " + words[i];
                // The first word of a line is always taken, however wide. E.g. width 100 at
                // fontScale 1: if "one two" measures 70 and "one two three" 120, "one two" is
                // closed and "three" starts the next line.
                if (line.length() > 0 && font.measureWidth(candidate) * fontScale > width) {
                    lines.add(line);
                    line = words[i];
                } else {
                    line = candidate;
                }
            }
            // The last line of each paragraph is always added, so an empty paragraph yields an
            // empty line.
            lines.add(line);
        }
    }

    /**
     * Shrinks fontScale until every line fits the width and all lines fit the height.
     */
    public void adjust() {
        int widest = 0;
        for (int i = 0; i < lines.size(); i++)
            widest = Math.max(widest, font.measureWidth(lines.get(i)));
        // E.g. the widest line at 400 with fontScale 1 in width 200 gives 0.5; when every line
        // measures 0 this step is skipped.
        if (widest > 0 && widest * fontScale > width)
            fontScale = (float) width / widest;
        float blockHeight = lines.size() * lineHeight();
        if (blockHeight > height)
            fontScale *= height / blockHeight;
        // Rewrapping at the smaller scale can merge lines, so a wrapped box may end up shorter
        // than the height it was fitted to.
        if (wrap)
            wrapText();
    }

    private float lineHeight() {
        // Line spacing is 1.5 times the cap height at the current fontScale, so it shrinks with
        // adjust.
        return font.getCapHeight() * fontScale * 1.5f;
    }

    public TextBox copy() {
        // The lines are rebuilt from the text at the copied fontScale, so the copy's list is its
        // own.
        TextBox box = new TextBox(font, width, height, text, fontScale, wrap);
        box.scale = scale;
        box.horizontalAlign = horizontalAlign;
        box.verticalAlign = verticalAlign;
        return box;
    }

    /**
     * x, y is the top left corner of the box.
     */
    public void render(PolygonSpriteBatch batch, float x, float y) {
        float centreX = x + width / 2f;
        float centreY = y + height / 2f;
        float lineHeight = lineHeight();
        float top = 0;
        // E.g. height 100 with 2 lines of height 30: centre gives top 20 and bottom gives 40; when
        // the lines are taller than the box, top goes negative. Values other than 1 and 2 act as
        // top, and horizontalAlign works the same way.
        if (verticalAlign == 1)
            top = (height - lines.size() * lineHeight) / 2;
        else if (verticalAlign == 2)
            top = height - lines.size() * lineHeight;

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            float lineWidth = font.measureWidth(line) * fontScale;
            float left = 0;
            if (horizontalAlign == 1)
                left = (width - lineWidth) / 2;
            else if (horizontalAlign == 2)
                left = width - lineWidth;
            // Each line is scaled about the box centre: a box at x 0, width 100, scale 2 and left
            // 0 gives lx = 50 + (0 - 50) × 2 = -50; at scale 1 this is just x + left.
            float lx = centreX + (x + left - centreX) * scale;
            float ly = centreY + (y + top + i * lineHeight - centreY) * scale;
            // Drawn opaque in full white, at fontScale times scale.
            font.drawScaled(line, batch, lx, ly, 255, 255, 255, 255, fontScale * scale);
        }
    }
}
