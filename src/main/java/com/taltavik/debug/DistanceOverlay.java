/*
 * Draws guide lines through each measured point, plus a red line between the two points labelled
 * with GeometryUtils.distanceBetween. A single instance is reached through getInstance. All state
 * lives in pointA and pointB: drawPolygons draws nothing until a point exists, and only the first
 * point's guides until a drag sets the second.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.Vector3;

/**
 * Measures the distance between two screen points. onPointerPressed places the first point, onPointerDragged
 * places the second, and onPointerReleased clears both.
 */
public class DistanceOverlay extends DebugModule
{
   public void onSwipe(int width, int height) {  }
   public void onStart(String include) {  }
   public void onStop(String item) {  }
   public void onBackKey() {  }
   public void pause() {  }
   public void resume() {  }
   public void deallocate() {  }
   public void onPointerReleased(int keyCode, int lx, int ly)
   {
      pointA = null;
      pointB = null;
   }
   
   private Vector3 pointA, pointB;
   public void onPointerPressed(int keyCode, int x, int y)
   {
      // A new press starts a fresh first point; pointB is cleared only by release, so a second
      // press without a release keeps the old second point.
      pointA = new Vector3();
      pointA.x = x;
      pointA.y = y;
   }
   public void onPointerDragged(int keyCode, int x, int y)
   {
      // Creates a default first point when onPointerDragged comes before onPointerPressed, so the line and
      // distance always have two ends.
      if(pointA == null)
         pointA = new Vector3();
      // pointB is created once per measurement and only its coordinates change on later drags.
      if(pointB == null)
         pointB = new Vector3();
      pointB.x = x;
      pointB.y = y;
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
   public void drawPolygons(PolygonSpriteBatch batch)
   {
      if(pointA == null)
         return;
      // Horizontal and vertical 3-pixel guides through the point, sized 800 by 480, so they reach
      // the edges only on a screen of at most that size.
      Bitmap.drawRect(batch, 0, pointA.y, 800, 3, 150, 110, 0, 255);
      Bitmap.drawRect(batch, pointA.x, 0, 3, 480, 150, 110, 0, 255);
      Bitmap.drawAtPoint(batch, pointA);
      // The leading spaces push the coordinate label clear of the point marker.
      Bitmap.drawString(batch,"  "+pointA.x+","+pointA.y, pointA.x, pointA.y);
      if(pointB == null)
         return;
      Bitmap.drawRect(batch, 0, pointB.y, 800, 3, 150, 110, 0, 255);
      Bitmap.drawRect(batch, pointB.x, 0, 3, 480, 150, 110, 0, 255);
      Bitmap.drawAtPoint(batch, pointB);
      Bitmap.drawLine(batch, pointA.x, pointA.y, pointB.x, pointB.y, 2, 255, 0, 0, 255);
      // The distance label is offset 60 units in y from the second point, so it does not sit on
      // the marker.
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
    * The instance is created lazily on first call; the private constructor keeps it the only one.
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
