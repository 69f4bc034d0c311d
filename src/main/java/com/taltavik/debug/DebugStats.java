/*
 * Draws a debug HUD each frame: an fps readout, a column of pixel values, a column of general
 * debug values, a stack of fading messages and an optional full-screen colour flash. Other code
 * feeds it through the static putDebugValue, putPixelValue, addMessage and startFlash, and the
 * results appear on the next drawPolygons call. Both value maps are emptied as they are drawn, so
 * a value must be put again every frame to stay visible. Most of the input and lifecycle hooks do
 * nothing.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.collision.Color2;
import com.taltavik.collision.GameManager;

public class DebugStats extends DebugModule
{
   public static String svnRevision;
   public static int gameObjectCount;
   public static int skeletonUpdateCount;
   public static boolean showPixelValues;
   public static boolean showValues;
   public static boolean showFps;

   public void onSwipe(int width, int height)
   {
   }

   public void onStart(String include)
   {
   }

   public void onStop(String item)
   {
   }

   public void onBackKey()
   {

   }

   public void pause()
   {

   }

   public void resume()
   {

   }

   public void deallocate()
   {

   }

   public void onPointerReleased(int keyCode, int x, int y)
   {

   }

   public void onPointerPressed(int keyCode, int x, int y)
   {

   }

   public void onPointerDragged(int keyCode, int x, int y)
   {

   }

   public void onUserSelection(int keyCode, int value)
   {

   }

   public void onKeyPressed(int keyCode)
   {

   }

   public void onUserInput(String label)
   {

   }

   public void onKeyReleased(int keyCode)
   {

   }

   public void update()
   {

   }

   public void drawModels(ModelBatch batch)
   {
   }

   public void drawPolygonsAlpha(PolygonSpriteBatch batch, float alpha)
   {
   }

   private static MapWrapper<Object, Object> debugValues = new MapWrapper<>();
   private static MapWrapper<Object, Object> pixelValues = new MapWrapper<>();

   public static void putDebugValue(Object key, Object value)
   {
      debugValues.put(key, value);
   }

   public static void putPixelValue(Object key, Object value)
   {
      pixelValues.put(key, value);
   }

   private static ItemList<OnScreenMessage> messages = new ItemList<>();

   public static void addMessage(String text, int durationMs)
   {
      // While DebugManager.enabled is false, messages are dropped, not queued for later.
      if (DebugManager.enabled)
      {
         // drop new messages once the stack would cover most of the screen height
         if (messages.size() * .7f * Bitmap.getFontCapHeight() > GameManager.screenHeight * .9f)
            return;
         messages.add(new OnScreenMessage(text, durationMs));
      }
   }

   /**
    * drawFps and the pixel_fill rows pick one of these two icons to mark a low or an acceptable
    * reading.
    */
   Bitmap lowFpsIcon;
   Bitmap highFpsIcon;

   public void drawPolygons(PolygonSpriteBatch batch)
   {
      // These values are put again every frame because the loops below remove each entry after
      // drawing it.
      if (svnRevision != null)
         putDebugValue("SVN Rev", svnRevision);

      putPixelValue("Gameobject inScreen", gameObjectCount);
      putPixelValue("Skeleton  updates", skeletonUpdateCount);

      if (showFps)
         drawFps(batch);

      // Holds the position of the last pixel-value row, so the general values start after it; it
      // stays 0 when pixel values are hidden.
      int yPos = 0;

      if (showPixelValues)
      {
         Object[] keys = pixelValues.keys();
         for (int i = 0; i < keys.length; i++)
         {
            // Row i sits at (capHeight + 1) * (i + 1); with a cap height of 10, the first three
            // rows land at 11, 22 and 33.
            Bitmap.drawStringScaledColored(batch, keys[i] + ": " + pixelValues.get(keys[i]), 0, (Bitmap.getFontCapHeight() + 1) * (i + 1), 255, 0, 0, 255, .8f);

            yPos = (Bitmap.getFontCapHeight() + 1) * (i + 1);
            // A key starting with pixel_fill must hold a numeric String. Above 100 the low icon is
            // drawn beside the row at x 230, otherwise the high icon.
            if (((String) keys[i]).startsWith("pixel_fill"))
            {
               if (Float.parseFloat((String) pixelValues.get(keys[i])) > 100f)
                  Bitmap.drawBitmap(batch, lowFpsIcon, 230, (Bitmap.getFontCapHeight() + 1) * (i + 1));
               else
                  Bitmap.drawBitmap(batch, highFpsIcon, 230, (Bitmap.getFontCapHeight() + 1) * (i + 1));
            }
            // Each entry is removed once drawn, so it shows for one frame unless it is put again.
            pixelValues.remove(keys[i]);
         }
      }

      if (showValues)
      {
         Object[] keys = debugValues.keys();
         for (int i = 0; i < keys.length; i++)
         {
            // Offset by yPos so the general values continue after the pixel rows, with the same
            // row spacing.
            Bitmap.drawStringScaledColored(batch, keys[i] + ": " + debugValues.get(keys[i]), 0, yPos + (Bitmap.getFontCapHeight() + 1) * (i + 1), 255, 0, 0, 255, .8f);
            debugValues.remove(keys[i]);
         }
      }

      // Index i is also the message's stack slot. After a removal, i steps back so the message
      // that shifted into slot i is not skipped and moves up one row.
      for (int i = 0; i < messages.size(); i++)
      {
         if (messages.get(i).draw(batch, i))
         {
            messages.removeAt(i);
            i--;
         }
      }

      if (flashActive)
      {
         // The flash fills the whole screen in one colour until flashDuration ms have passed;
         // flashActive is cleared on the first frame after that.
         if (PlatformUtils.currentTimeMillis() - flashStartTime < flashDuration)
            Bitmap.drawRect(batch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, flashColor.red, flashColor.green, flashColor.blue, flashColor.alpha);
         else
            flashActive = false;
      }
   }

   public void drawFps(PolygonSpriteBatch batch)
   {
      long now = System.currentTimeMillis();

      // Each frame adds its instant rate; 16 ms since the last frame adds 1000/16 = 62.5, and the
      // int sum truncates the result.
      frameSum += 1000.0f / (now - lastFrameTime);
      frameCount++;
      lastFrameTime = now;
      // Once more than a second has passed, fps becomes the mean of that window's per-frame rates
      // and a new window starts; in between, the last fps stays on screen.
      if (now - fpsWindowStart > 1000)
      {
         fps = frameSum / frameCount;
         frameSum = 0;
         frameCount = 0;
         fpsWindowStart = now;
      }

      Bitmap.drawStringInts(batch, "fps: " + fps, 0, 0, 255, 0, 0, 255);
      // Below 55 fps the low icon is drawn at x 90, beside the text.
      if (fps < 55)
         Bitmap.drawBitmap(batch, lowFpsIcon, 90, 0);
      else
         Bitmap.drawBitmap(batch, highFpsIcon, 90, 0);
   }

   private int fps;
   private int frameSum;
   private int frameCount;
   private long lastFrameTime;
   private long fpsWindowStart;

   /**
    * Static so that startFlash works without an instance; drawPolygons reads these fields to draw
    * the flash.
    */
   private static boolean flashActive;
   private static long flashStartTime;
   private static int flashDuration;
   private static Color2 flashColor;

   /**
    * A later call replaces any running flash and restarts its timer. time is in milliseconds,
    * measured with PlatformUtils.currentTimeMillis.
    */
   public static void startFlash(int r, int g, int b, int a, int time)
   {
      flashActive = true;
      flashDuration = time;
      flashStartTime = PlatformUtils.currentTimeMillis();
      flashColor = new Color2(r, g, b, a);
   }
}
