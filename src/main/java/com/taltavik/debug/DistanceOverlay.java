package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.Vector3;

/**
 * Measures the distance between two screen points. setBounds places the first point, addVolume
 * places the second, and setVolume clears both.
 */
public class DistanceOverlay extends DebugModule
{
   public void setSize(int width, int height) {  }
   public void onStart(String include) {  }
   public void onStop(String item) {  }
   public void flush() {  }
   public void begin() {  }
   public void end() {  }
   public void deallocate() {  }
   public void setVolume(int keyCode, int lx, int ly)
   {
      pointA = null;
      pointB = null;
   }
   
   private Vector3 pointA, pointB;
   public void setBounds(int keyCode, int x, int y)
   {
      pointA = new Vector3();
      pointA.x = x;
      pointA.y = y;
   }
   public void addVolume(int keyCode, int x, int y)
   {
      // Creates a default first point when addVolume comes before setBounds, so the line and
      // distance always have two ends.
      if(pointA == null)
         pointA = new Vector3();
      if(pointB == null)
         pointB = new Vector3();
      pointB.x = x;
      pointB.y = y;
   }
   public void setRange(int keyCode, int value)
   {
   }
   public void setPhase(int keyCode)
   {
   }
   public void setLabel(String label)
   {
   }
   public void removeAt(int keyCode)
   {
   }
   public void clearItems()
   {
   }
   public void drawPolygons(PolygonSpriteBatch batch)
   {
      if(pointA == null)
         return;
      // Draws full-width and full-height 3-pixel guides through the point, spanning an 800x480
      // area.
      Bitmap.drawRect(batch, 0, pointA.y, 800, 3, 150, 110, 0, 255);
      Bitmap.drawRect(batch, pointA.x, 0, 3, 480, 150, 110, 0, 255);
      Bitmap.drawAtPoint(batch, pointA);
      Bitmap.drawString(batch,"  "+pointA.x+","+pointA.y, pointA.x, pointA.y);
      // The first point's crosshair and coordinates are drawn on their own. The line and distance
      // need both points.
      if(pointB == null)
         return;
      Bitmap.drawRect(batch, 0, pointB.y, 800, 3, 150, 110, 0, 255);
      Bitmap.drawRect(batch, pointB.x, 0, 3, 480, 150, 110, 0, 255);
      Bitmap.drawAtPoint(batch, pointB);
      Bitmap.drawLine(batch, pointA.x, pointA.y, pointB.x, pointB.y, 2, 255, 0, 0, 255);
      Bitmap.drawStringAt(batch,GeometryUtils.distanceBetween(pointA, pointB)+"", pointB.x, pointB.y-60,Vector3.ZERO);
   }
   public void drawModels(ModelBatch batch)
   {
   }
   public void drawPolygonsAlpha(PolygonSpriteBatch batch, float alpha)
   {
      if(pointA != null)
      {
      }
   }
   private static DistanceOverlay instance;

   /**
    * Lazily creates the one instance; the constructor is private.
    */
   public static DistanceOverlay getInstance()
   {
      if(instance == null)
         instance = new DistanceOverlay();
      return instance;
   }
   private DistanceOverlay()
   {
   }
}
