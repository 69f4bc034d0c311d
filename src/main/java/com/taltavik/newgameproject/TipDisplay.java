/*
 * Draws a tip text: a "TIP:" label followed by the lines of a tip chosen at random, with trailing
 * dots that cycle "." to ".." to "..." to "" at dotsInterval. A new tip is picked once 4.9 s have
 * passed since the last pick. Each line is centred on origin.x at 0.6 scale, kept right of a
 * margin of 6.8% of the screen width, and stacked by 85% of the cap height. render returns at once
 * while font is null, which includes every call after deallocate.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.collision.BitmapFontRenderer;
import com.taltavik.collision.Color2;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;

public class TipDisplay {
    Color2 tipStyle, textStyle;
    String dots;
    long dotsTime;
    private String[][] tipLines;
    private int tipIndex;
    private int lineIndex;
    private BitmapFontRenderer font;
    private Vector3 origin;
    private long tipTime;
    private long dotsInterval;

    /**
     * The tip index comes from PlatformUtils.randomInt(tipLines.length), so the same tip can be
     * picked twice in a row. lineIndex is reset with each new tip.
     */
    private void pickRandomTip() {
        if (System.nanoTime() - tipTime > 4900000000L) {

            tipIndex = PlatformUtils.randomInt(tipLines.length);
            DebugManager.logLevel("currentTipMessage " + tipIndex, (short) 1);
            lineIndex = 0;
            tipTime = System.nanoTime();

        }
    }

    public void render(PolygonSpriteBatch spriteBatch) {
        if (font == null) {
            return;
        }
        pickRandomTip();

        if (System.nanoTime() - dotsTime > dotsInterval) {
            // Any other string, including the empty step, restarts the cycle at ".".
            if (dots.equals(".")) {
                dots = "..";
            } else if (dots.equals("..")) {
                dots = "...";
            } else if (dots.equals("...")) {
                dots = "";
            } else {
                dots = ".";
            }
            dotsTime = System.nanoTime();
        }
        for (int i = 0; i < tipLines[tipIndex].length; i++) {
            String word = tipLines[tipIndex][i];
            // Measured width × 0.6 draw scale × 0.5: a width of 200 gives 60, so with origin.x 400
            // the line starts at 340.
            int halfWidth = (int) (font.measureWidth(word) * 0.6f * 0.5f);
            int lineHeight = (int) (font.getCapHeight() * 0.85f);
            int lineX = (int) (origin.x - (halfWidth));
            int lineY = (int) (origin.y) + (lineHeight * i);

            // Keeps the left edge at or beyond 0.068 * GameManager.screenWidth.
            if (lineX < (0.068 * GameManager.screenWidth)) lineX = (int) (0.068f * GameManager.screenWidth);

            if (i == 0) {
                // The label sits half its own width left of the line start. If that would be off
                // the left edge, it is drawn at x 3 instead.
                if ((lineX) - font.measureWidth("TIP:  ") / 2 < 0) {
                    font.drawScaled("TIP:  ", spriteBatch, 3, (int) (origin.y),
                            tipStyle.red,
                            tipStyle.green,
                            tipStyle.blue,
                            tipStyle.alpha,
                            0.58f);
                } else {
                    font.drawScaled("TIP:  ", spriteBatch, (lineX) - font.measureWidth("TIP:  ") / 2, (int) (origin.y),
                            tipStyle.red,
                            tipStyle.green,
                            tipStyle.blue,
                            tipStyle.alpha,
                            0.58f);
                }
            }
            // A one-line tip is shifted by capHeight / 4 - 6: a cap height of 40 moves it down 4.
            if (tipLines[tipIndex].length == 1) {
                lineY += (font.getCapHeight()) / 4 - 6;
            }
            // The dots are added only to the last line.
            if (i == tipLines[tipIndex].length - 1) {

                font.drawScaled(word + dots, spriteBatch, lineX, lineY,
                        textStyle.red,
                        textStyle.green,
                        textStyle.blue,
                        textStyle.alpha,
                        0.6f);
            } else {
                font.drawScaled(word, spriteBatch, lineX, lineY,
                        textStyle.red,
                        textStyle.green,
                        textStyle.blue,
                        textStyle.alpha,
                        0.6f);
            }
        }


    }


    /**
     * After this, render returns early because font is null.
     */
    public void deallocate() {
        tipLines = null;
        font = null;
        origin = null;
    }


}
