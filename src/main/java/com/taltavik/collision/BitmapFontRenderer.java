/*
 * Loads a bitmap font from a text sprite list and its matching PNG, then draws strings with it
 * onto a PolygonSpriteBatch. The constructor parses each sprite entry into a SharedState that
 * holds a sub-bitmap, a horizontal advance (sourceX) and a vertical offset (sourceY), keyed by its
 * one-character name. Each draw method looks up the upper-cased, dot-stripped text through
 * LocaleManager and falls back to the raw text when the lookup returns null. toGlyphs then turns
 * the text into glyph tokens, and a cursor walks them: a missing glyph advances by spaceWidth, the
 * tab sentinel jumps to a tab stop, and a real glyph is drawn and then advances the cursor.
 */
package com.taltavik.collision;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.FileUtil;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.localization.LocaleManager;

import java.io.IOException;

public class BitmapFontRenderer
{
    /**
     * Height of the B glyph; getCapHeight exposes it so callers can centre text vertically.
     */
    public int capHeight;
    /**
     * Vertical offset of the B glyph, subtracted from each glyph's own offset so glyphs sit on one
     * line. For example, offset 10 with baseline 12 at y 100 draws at 98.
     */
    public int baseline;
    /**
     * Tab stop spacing in pixels, applied without scaling by every draw method.
     */
    public final int tabStop = 50;

    /**
     * Glyphs keyed by a one-character string, looked up per character by toGlyphs and
     * measureWidth.
     */
    public MapWrapper<String, SharedState> glyphs;
    /**
     * Advance used for characters that have no glyph, taken from the width of the 1 glyph.
     */
    public int spaceWidth;

    public BitmapFontRenderer(String fontPath) throws IOException
    {
        glyphs = new MapWrapper<String, SharedState>();
        // Sprite entries come from fontPath plus .sprites; the pixels come from fontPath plus
        // .png.
        String text = FileUtil.readText(fontPath + ".sprites");

        int numGlyphs = 0;
        int marker = 0;
        // Counts entries first so the loop below runs once per occurrence of <spr; the
        // pre-increment starts each search one past the previous match.
        while ((marker = text.indexOf("<spr", ++marker)) != -1)
        {
            ++numGlyphs;
        }

        String name;
        int nameStart;
        int nameEnd;
        int x;
        int y;
        int rawW;
        int rawH;
        int index = 0;
        int sourceX;
        int sourceY;
        SharedState glyph;
        Bitmap bitmap = new Bitmap(fontPath + ".png");

        for (int i = 0; i < numGlyphs; i++)
        {
            // The offset 11 is the length of the opening <spr name=" text, so nameStart lands on
            // the first character of the name.
            nameStart = text.indexOf("<spr name=\"", index) + 11;
            nameEnd = text.indexOf("x=", nameStart);
            // The closing quote is taken as the last quote before x=, so a name that contains a
            // quote character is still read whole.
            nameEnd = text.lastIndexOf('\"', nameEnd);
            index = nameEnd;
            name = text.substring(nameStart, nameEnd);
            // An empty name is stored under the key of a double quote, and a whitespace-only name
            // is skipped. index already points past the name, so the next search moves on.
            if (name.equals(""))
            {
                name = "\"";
            } else if (name.trim().equals(""))
            {
                continue;
            }

            // Each attribute is found by searching forward from the previous one, so entries must
            // list x, y, w, h, fx, fy in that order; fx and fy become the glyph's advance and
            // vertical offset.
            nameStart = text.indexOf("x=\"", nameStart) + 3;
            nameEnd = text.indexOf("\"", nameStart);
            x = Integer.parseInt(text.substring(nameStart, nameEnd));

            nameStart = text.indexOf("y=\"", nameStart) + 3;
            nameEnd = text.indexOf("\"", nameStart);
            y = Integer.parseInt(text.substring(nameStart, nameEnd));

            nameStart = text.indexOf("w=\"", nameStart) + 3;
            nameEnd = text.indexOf("\"", nameStart);
            rawW = Integer.parseInt(text.substring(nameStart, nameEnd));

            nameStart = text.indexOf("h=\"", nameStart) + 3;
            nameEnd = text.indexOf("\"", nameStart);
            rawH = Integer.parseInt(text.substring(nameStart, nameEnd));

            nameStart = text.indexOf("fx=\"", nameStart) + 4;
            nameEnd = text.indexOf("\"", nameStart);
            sourceX = Integer.parseInt(text.substring(nameStart, nameEnd));

            nameStart = text.indexOf("fy=\"", nameStart) + 4;
            nameEnd = text.indexOf("\"", nameStart);
            // Remembers where this entry ended so the next name search starts after it.
            index = nameEnd;
            sourceY = Integer.parseInt(text.substring(nameStart, nameEnd));

            // Zero-width or zero-height entries are parsed but not stored, so their characters
            // fall back to the space advance.
            if (rawW == 0 || rawH == 0)
            {
                continue;
            }

            glyph = new SharedState();
            glyph.spriteData = Bitmap.subBitmap(bitmap, x, y, rawW, rawH);
            // Appends the glyph name to the sub-bitmap path so each glyph's bitmap can be told
            // apart.
            glyph.spriteData.path += " > " + name;
            glyph.sourceX = sourceX;
            glyph.sourceY = sourceY;
            glyphs.put(name, glyph);
        }
        // These lookups need glyphs named 1 and B in the sheet; they fix the space advance, cap
        // height and baseline for all later drawing.
        spaceWidth = glyphs.get("1").spriteData.width();
        capHeight = glyphs.get("B").spriteData.height();
        baseline = glyphs.get("B").sourceY;
    }

    public int getCapHeight()
    {
        return capHeight;
    }

    /**
     * Draws unscaled white text. The localized result goes to drawColored, which runs the lookup
     * again on it.
     */
    public void draw(String text, PolygonSpriteBatch g, float x, float y)
    {
        String key = LocaleManager.localize(text.toUpperCase().replace(".", ""));
        if (key == null)
        {
            key = text;
        }
        drawColored(key, g, (int) x, (int) y, 255, 255, 255, 255);
    }

    /**
     * Works like drawColored but scaled: advances and vertical offsets are multiplied by scale. A
     * tab sets the cursor to tabStop times the number of tabs seen so far, so the first tab lands
     * at 50 whatever text came before it.
     */
    public void drawScaled(String text, PolygonSpriteBatch g, float x, float y, int r, int gr, int b, int a, float scale)
    {
        String key = LocaleManager.localize(text.toUpperCase().replace(".", "").trim());
        if (key == null)
        {
            key = text;
        }

        SharedState cGlyph;
        SharedState[] tokens = toGlyphs(key);
        float cX = 0;
        int tabIndex = 0;
        for (int i = 0; i < tokens.length; i++)
        {
            cGlyph = tokens[i];
            if (cGlyph == null)
            {
                cX += spaceWidth * scale;
            } else if (cGlyph == SharedState.instance)
            {
                tabIndex++;
                cX = tabIndex * tabStop;
            } else
            {
                // Both the glyph offset and the baseline are scaled. For example, offset 10,
                // baseline 12 and scale 2 at y 100 give y 96.
                Bitmap.drawBitmapFull(g, cGlyph.spriteData,
                        (int) (x + cX),
                        (int) (cGlyph.sourceY * scale + y - baseline * scale),
                        -1,
                        -1,
                        -1,
                        -1,
                        r,
                        gr,
                        b,
                        a,
                        0f,
                        0f,
                        0f,
                        scale,
                        scale);
                cX += cGlyph.sourceX * scale;
            }
        }
    }

    /**
     * Works like drawScaled, but rotates the text by the specified degree
     * around a pivot given as an offset from (x, y).
     */
    public void drawRotated(String text, PolygonSpriteBatch g, float x, float y, int r, int gr, int b, int a, float scale, float centerX, float centerY, float rotation)
    {
        String key = LocaleManager.localize(text.toUpperCase().replace(".", "").trim());
        if (key == null)
        {
            key = text;
        }
        // The negated angle drives the position math, and its negation (the original angle) is
        // passed to the sprite so each glyph turns along with its position.
        rotation = -rotation;

        // Turns the pivot offset into an absolute point.
        centerX += x;
        centerY += y;

        SharedState cGlyph;
        SharedState[] tokens = toGlyphs(key);
        float cX = 0;
        float localX;
        float localY;
        float rotX;
        float rotY;
        int tabIndex = 0;

        for (int i = 0; i < tokens.length; i++)
        {
            cGlyph = tokens[i];
            if (cGlyph == null)
            {
                cX += spaceWidth * scale;
            } else if (cGlyph == SharedState.instance)
            {
                tabIndex++;
                cX = tabIndex * tabStop;
            } else
            {
                // Calculate the raw x and y co-ordinates of the character to be drawn.
                localX = (x + cX) - centerX;
                localY = (cGlyph.sourceY * scale + y - baseline * scale) - centerY;

                // Apply rotational transformation to the calculated local co-ordinates
                rotX = GeometryUtils.cosDegrees(rotation) * localX - GeometryUtils.sinDegrees(rotation) * localY;
                // With rotation 90 the negated angle is -90, so a glyph at local (10, 0), right of
                // the pivot, moves to (0, -10).
                rotY = GeometryUtils.sinDegrees(rotation) * localX + GeometryUtils.cosDegrees(rotation) * localY;

                // Draw the sprite for the character, applying the corresponding scaling and rotation transformations.
                Bitmap.drawBitmapFull(g, cGlyph.spriteData,
                        (int) (rotX + centerX),
                        (int) (rotY + centerY),
                        -1,
                        -1,
                        -1,
                        -1,
                        r, gr, b, a,
                        cGlyph.spriteData.width() / 2, // Center of the sprite's x co-ordinate
                        cGlyph.spriteData.height() / 2, // Center of the sprite's y co-ordinate
                        -rotation, // Rotation angle
                        scale, scale); // X and Y scaling factors

                // Move the cursor to the next character position
                cX += cGlyph.sourceX * scale;
            }
        }
    }

    /**
     * Builds one string from parts, using each part's localization when one exists and the raw
     * part otherwise, then lays it out the same way drawScaled does.
     */
    public void drawParts(String body, PolygonSpriteBatch g, float x, float y, int r, int gr, int b, int a, float scale, String[] parts)
    {
        String key = "";

        for (int i = 0; i < parts.length; i++)
        {
            if (LocaleManager.localize(parts[i].toUpperCase().replace(".", "").trim()) == null)
            {
                key += parts[i];
            } else
            {
                key += LocaleManager.localize(parts[i].toUpperCase().replace(".", "").trim());
            }
        }

        if (key == null)
        {
            key = body;
        }

        SharedState cGlyph;
        SharedState[] tokens = toGlyphs(key);
        float cX = 0;
        int tabIndex = 0;
        for (int i = 0; i < tokens.length; i++)
        {
            cGlyph = tokens[i];
            if (cGlyph == null)
            {
                cX += spaceWidth * scale;
            } else if (cGlyph == SharedState.instance)
            {
                tabIndex++;
                cX = tabIndex * tabStop;
            } else
            {
                Bitmap.drawBitmapFull(g, cGlyph.spriteData,
                        (int) (x + cX),
                        (int) (cGlyph.sourceY * scale + y - baseline * scale),
                        -1,
                        -1,
                        -1,
                        -1,
                        r,
                        gr,
                        b,
                        a,
                        0f,
                        0f,
                        0f,
                        scale,
                        scale);
                cX += cGlyph.sourceX * scale;
            }
        }
    }

    /**
     * Draws unscaled text in the given colour with drawBitmapPart, using integer positions
     * throughout.
     */
    public void drawColored(String text, PolygonSpriteBatch g, int x, int y, int r, int gr, int b, int a)
    {
        String key = LocaleManager.localize(text.toUpperCase().replace(".", "").trim());
        if (key == null)
        {
            key = text;
        }

        SharedState cGlyph;
        SharedState[] tokens = toGlyphs(key);
        int cX = 0;
        for (int i = 0; i < tokens.length; i++)
        {
            cGlyph = tokens[i];
            if (cGlyph == null)
            {
                cX += spaceWidth;
            } else if (cGlyph == SharedState.instance)
            {
                // A tab moves to the next multiple of tabStop past the cursor by integer division:
                // cX 73 gives 100, and cX 100 gives 150.
                cX = ((cX / tabStop) + 1) * tabStop;
            } else
            {
                Bitmap.drawBitmapPart(g, cGlyph.spriteData, x + cX, cGlyph.sourceY + y - baseline, r, gr, b, a);
                cX += tokens[i].sourceX;
            }
        }
    }

    /**
     * Returns one entry per character: the glyph, null for a character with no glyph, or the
     * SharedState.instance sentinel for a tab, which callers compare by identity.
     */
    public SharedState[] toGlyphs(String text)
    {
        SharedState[] tokens = new SharedState[text.length()];
        for (int i = 0; i < text.length(); i++)
        {
            tokens[i] = glyphs.get(String.valueOf(text.charAt(i)));
            // The tab check runs after the lookup, so a tab becomes the sentinel even if the font
            // has a glyph for it.
            if (text.charAt(i) == '\t')
            {
                tokens[i] = SharedState.instance;
            }
        }
        return tokens;
    }

    /**
     * Sums unscaled advances, counting spaceWidth for characters with no glyph; a tab is counted
     * like any other character, with no tab-stop step.
     */
    public int measureWidth(String text)
    {
        SharedState cGlyph;
        int width = 0;
        for (int i = 0; i < text.length(); i++)
        {
            cGlyph = glyphs.get(String.valueOf(text.charAt(i)));
            if (cGlyph == null)
            {
                width += spaceWidth;
            } else
            {
                width += cGlyph.sourceX;
            }
        }
        return width;
    }
}
