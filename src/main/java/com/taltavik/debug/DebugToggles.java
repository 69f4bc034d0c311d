package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.bitmap.GameApp;
import com.taltavik.bitmap.PlatformUtils;

/**
 * Key 110 toggles slow mode.
 */
public class DebugToggles extends DebugModule
{
   public boolean slowMode;
   public boolean paused;

   public void setSize(int width, int height)
   {
   }

   public void onStart(String include)
   {
   }

   /**
    * Clears both flags so the game does not stay slowed or paused after the module stops.
    */
   public void onStop(String item)
   {
      slowMode = false;
      paused = false;
   }

   public void flush()
   {
   }

   public void begin()
   {
   }

   public void end()
   {
   }

   public void deallocate()
   {
   }

   public void setVolume(int keyCode, int x, int y)
   {
   }

   public void setBounds(int keyCode, int x, int y)
   {
   }

   public void addVolume(int keyCode, int x, int y)
   {
   }

   public void setRange(int keyCode, int value)
   {
   }

   @Override
   public void setPhase(int keyCode)
   {
      if (keyCode == 110)
         slowMode = !slowMode;
   }

   public void setLabel(String label)
   {
   }

   public void removeAt(int keyCode)
   {
   }

   public void clearItems()
   {
      // Slow mode blocks the calling thread 450 ms on every call.
      if (slowMode)
         PlatformUtils.sleep(450);

      // While paused, the current canvas is updated twice on every call.
      if (paused)
      {
         GameApp.instance.gameWorld.currentCanvas.clearItems();
         GameApp.instance.gameWorld.currentCanvas.clearItems();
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

   public static DebugToggles getInstance()
   {
      if (instance == null)
         instance = new DebugToggles();

      return instance;
   }
}
