/*
 * Keeps a list of floating text messages that drift and expire. update moves each message by its
 * velocity and counts its time down by a fixed step per call, removing it at zero or below. draw
 * centres each remaining message horizontally on its position. It then hands the text to the font,
 * split into runs of letters, digits and symbols. push and pushStyled only append, so newer
 * messages are drawn after older ones.
 */
package com.taltavik.collision;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.ItemList;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.ThreadUtil;

/**
 * Holds floating messages. update moves and ages them; draw renders them with messageFont, which
 * starts as ThreadUtil.hudFont.
 */
public class MessageQueue
{
    public ItemList<FloatingMessage> messages;
    public BitmapFontRenderer messageFont;
    
    public MessageQueue() {
        this.messages = new ItemList<FloatingMessage>();
        this.messageFont = ThreadUtil.hudFont;
    }
    
    public void update() {
        for (int i = 0; i < this.messages.size(); ++i) {
            final FloatingMessage message = this.messages.get(i);
            message.position.x += message.velocity.x;
            message.position.y += message.velocity.y;
            // Subtracts 16.666666 and truncates toward zero, so while the result stays positive
            // each call removes 17. A duration of 1000 falls to 983, 966 and so on, reaching 14
            // after 58 calls and -2 on the 59th, when the message is removed.
            message.timeLeft = (int)(message.timeLeft - 16.666666f);
            if (message.timeLeft <= 0) {
                // Removes the expired message and steps back so the following one is still updated.
                this.messages.removeAt(i);
                --i;
                if (this.messages.size() > 0) {
                    final FloatingMessage next = this.messages.get(0);
                }
            }
        }
    }
    
    public void draw(final PolygonSpriteBatch batch) {
        for (int i = 0; i < this.messages.size(); ++i) {
            final FloatingMessage message = this.messages.get(i);
            // A missing font ends the whole loop after the warning, so no message is drawn that
            // call.
            if (this.messageFont == null) {
                DebugManager.logLevel("Warning!!! MessageFont is not set in MessageQueue.cs", (short)2);
                break;
            }
            // Width of the full text, halved below to centre the message on position.x.
            final float width = this.messageFont.measureWidth(message.text);
            int j = 0;
            String digits = "";
            // Has room for every run the text can hold, but only texts with one, two or three runs
            // are drawn; any other count skips the message.
            final String[] parts = new String[message.text.length()];
            int partIndex = 0;
            int partCount = 0;
            String symbols = "";
            String letters = "";
            // Splits the text into runs of letters, digits and symbols for the font
            while (j < message.text.length()) {
                if (Character.isLetter(message.text.charAt(j))) {
                    letters += message.text.charAt(j);
                    if (j != message.text.length() - 1) {
                        ++j;
                        continue;
                    }
                }
                else if (Character.isDigit(message.text.charAt(j))) {
                    digits += message.text.charAt(j);
                    if (j != message.text.length() - 1) {
                        ++j;
                        continue;
                    }
                }
                else if (!Character.isDigit(message.text.charAt(j))) {
                    if (!Character.isDigit(message.text.charAt(j))) {
                        if (!Character.isSpaceChar(message.text.charAt(j))) {
                            symbols += message.text.charAt(j);
                        }
                    }
                }
                // A run is closed only when a symbol or space is read or at the last character,
                // one run per pass, checking letters first. For "+50 gold", '+' closes as the
                // first part, the space closes "50", and the final 'd' closes "gold", giving three
                // parts.
                if (letters != "") {
                    parts[partIndex] = letters;
                    ++partIndex;
                    letters = "";
                    ++partCount;
                }
                else if (digits != "") {
                    parts[partIndex] = digits;
                    ++partIndex;
                    digits = "";
                    ++partCount;
                }
                else if (symbols != "") {
                    parts[partIndex] = symbols;
                    ++partIndex;
                    ++partCount;
                    symbols = "";
                }
                ++j;
            }
            // The parts go to drawParts in order, with the full text, the colour in B, G, R order,
            // alpha 255, the message scale and the centred left edge as x.
            if (partCount == 1) {
                this.messageFont.drawParts(message.text, batch, (int)(message.position.x - width / 2.0f), (int)message.position.y, message.colorB, message.colorG, message.colorR, 255, message.scale, new String[] { parts[0] });
            }
            else if (partCount == 2) {
                this.messageFont.drawParts(message.text, batch, (int)(message.position.x - width / 2.0f), (int)message.position.y, message.colorB, message.colorG, message.colorR, 255, message.scale, new String[] { parts[0], parts[1] });
            }
            else {
                if (partCount != 3) {
                    continue;
                }
                this.messageFont.drawParts(message.text, batch, (int)(message.position.x - width / 2.0f), (int)message.position.y, message.colorB, message.colorG, message.colorR, 255, message.scale, new String[] { parts[0], parts[1], parts[2] });
            }
        }
    }
    
    /**
     * White at scale 1; FloatingMessage copies position and velocity, so the caller may reuse
     * them.
     */
    public void push(final String text, final int duration, final Vector3 position, final Vector3 velocity) {
        final FloatingMessage message = new FloatingMessage(text, duration, position, velocity, 255, 255, 255, 1.0f);
        this.messages.add(message);
    }
    
    public void pushStyled(final String text, final int duration, final Vector3 position, final Vector3 velocity, final int colorB, final int colorG, final int colorR, final float scale) {
        final FloatingMessage message = new FloatingMessage(text, duration, position, velocity, colorB, colorG, colorR, scale);
        this.messages.add(message);
    }
}
