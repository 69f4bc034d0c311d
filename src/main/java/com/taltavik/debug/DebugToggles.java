/*
 * A singleton debug module with two switches that update reads: slowMode sleeps 450 ms on each
 * call, and paused calls the current canvas's update twice on each call. Stopping the module
 * clears both switches, and only slowMode has a key toggle here.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.bitmap.GameApp;
import com.taltavik.bitmap.PlatformUtils;

public class DebugToggles extends DebugModule
{
   public boolean slowMode;
   public boolean paused;

   public void onSwipe(int width, int height)
   {
   }

   public void onStart(String include)
   {
   }

   public void onStop(String item)
   {
      slowMode = false;
      paused = false;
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

   @Override
   public void onKeyPressed(int keyCode)
   {
      // Key code 110 flips slowMode on each press; other keys are ignored.
      if (keyCode == 110)
         slowMode = !slowMode;
   }

   public void onUserInput(String label)
   {
   }

   public void onKeyReleased(int keyCode)
   {
   }

   public void update()
   {
      // The sleep blocks whichever thread calls update, so that loop slows by 450 ms per call.
      if (slowMode)
         PlatformUtils.sleep(450);

      if (paused)
      {
         // The canvas is reached through GameApp.instance, so gameWorld and currentCanvas must be
         // set before paused is turned on.
         GameApp.instance.gameWorld.currentCanvas.update();
         GameApp.instance.gameWorld.currentCanvas.update();
      }
   }

   public void drawModels(ModelBatch batch)
   {
   }

   public void drawPolygons(PolygonSpriteBatch batch)
   {
   }

   public void drawPolygonsAlpha(PolygonSpriteBatch batch, float alpha)
   {
   }

   private int panelWidth = 400;
   private int panelHeight = 80;

   private DebugToggles()
   {
   }

   public static DebugToggles instance;

   /**
    * The instance is created lazily on first call; the constructor is private, but instance is a
    * public field that other code can reassign.
    */
   public static DebugToggles getInstance()
   {
      if (instance == null)
         instance = new DebugToggles();

      return instance;
   }
}
