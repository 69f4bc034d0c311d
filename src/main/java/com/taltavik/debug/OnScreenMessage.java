/*
 * Holds one timed text message for DebugStats. The constructor fixes the message's screen position
 * and start time. draw renders it in green with fading alpha until durationMs has passed, then
 * tells the caller to remove it.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.collision.GameManager;

class OnScreenMessage
{
   private long startTime;
   private int durationMs;
   private String text;
   private int x;
   private int y;
   private int alpha;

   public OnScreenMessage(String text, int length)
   {
      this.text = text;
      this.durationMs = length;

      startTime = PlatformUtils.currentTimeMillis();
      // Centred horizontally at 0.7 text scale, two scaled lines below GameManager.screenHeight.
      x = (int) (GameManager.screenWidth / 2 - Bitmap.measureText(text) / 2 * .7f);
      y = (int) (GameManager.screenHeight - Bitmap.getFontCapHeight() * 2 * .7f);
      alpha = 255;
   }

   /**
    * @param index of message
    * @return if should be removed
    */
   public boolean draw(PolygonSpriteBatch batch, int index)
   {
      long now = PlatformUtils.currentTimeMillis();
      // Expiry is checked before drawing, so an expired message is not drawn again.
      if (now - startTime > durationMs)
         return true;
      // Each index step shifts the message by one 0.7-scaled cap height, so messages stack without
      // overlapping.
      Bitmap.drawStringRotated(batch, text, x, y - Bitmap.getFontCapHeight() * index * .7f, 0, 255, 0, alpha, 0.7f, 0, 0, 0);
      // Alpha is computed after drawing, so each frame shows the fade computed on the frame
      // before; 1500 ms into a 3000 ms message, percentage is 0.5 and alpha becomes 127.
      float percentage = 1 - ((float)(now - startTime) / durationMs);
      alpha = (int) (255 * percentage);
      return false;
   }
}
