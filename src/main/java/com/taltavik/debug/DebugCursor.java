/*
 * A debug crosshair actor that held direction keys move by its velocity on each update, drawn as a
 * crosshair with corner brackets relative to a camera point. setMoveKeyDown and setMoveKeyUp are
 * static and write static flags, so every DebugCursor reads the same key state. update must run
 * each tick to turn that state into movement. The message, signal and deallocation hooks do
 * nothing, collidesWith always returns true and canInteract always returns false.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.Vector3;

/**
 * Cursor moved by held keys. velocity holds the per-update step in each axis
 * point.
 */
public class DebugCursor extends Actor
{
   /**
    * Shared by all instances: setMoveKeyDown sets them, setMoveKeyUp clears them, and update reads
    * them.
    */
   private static boolean moveDownKey, moveUpKey, moveRightKey, moveLeftKey;

   public DebugCursor()
   {
      position = new Vector3(0, 0);
      // With zero velocity, a cursor built this way never moves, whatever keys are held.
      velocity = new Vector3(0, 0);
   }

   public DebugCursor(float x, float y)
   {
      position = new Vector3(x, y);
      // While a key is held, each update moves the cursor 40 units along one axis.
      velocity = new Vector3(40, 40);
   }

   public static void setMoveKeyDown(int keyCode)
   {
      // Codes other than these four are ignored, so callers can pass every key event through.
      if (keyCode == 114)      //down
         moveDownKey = true;
      else if (keyCode == 115)    //up
         moveUpKey = true;
      else if (keyCode == 117) //right
         moveRightKey = true;
      else if (keyCode == 116) //left
         moveLeftKey = true;
   }

   public static void setMoveKeyUp(int keyCode)
   {
      if (keyCode == 114)
         moveDownKey = false;
      else if (keyCode == 115)
         moveUpKey = false;
      else if (keyCode == 117)
         moveRightKey = false;
      else if (keyCode == 116)
         moveLeftKey = false;
   }

   public void update()
   {
      // The else-if chain applies only one direction per update, checked as down, up, left, right;
      // holding down and right together moves only down.
      if (moveDownKey)
         position.y -= velocity.y;
      else if (moveUpKey)
         position.y += velocity.y;
      else if (moveLeftKey)
         position.x -= velocity.x;
      else if (moveRightKey)
         position.x += velocity.y;
   }

   public void onSignal(int signal)
   {
   }

   public void onSignalValue(int signal, float value, String name)
   {
   }

   @Override
   public void onMessage(int message, GameObject sendingObject)
   {

   }

   @Override
   public void deallocate()
   {

   }

   public boolean collidesWith(Bounds b)
   {
      return true;
   }

   public void render(PolygonSpriteBatch batch, Vector3 point)
   {
      // Subtracting point turns the stored position into a drawing position relative to that
      // point. The first two rects form the crosshair: a 45x5 bar starting 20 units before the
      // position in x, and a 5x45 bar starting 20 units before it in y.
      Bitmap.drawRect(batch, position.x - point.x - 20, position.y - point.y, 45, 5, 255, 255, 255, 255);
      Bitmap.drawRect(batch, position.x - point.x, position.y - point.y - 20, 5, 45, 255, 255, 255, 255);
      // The following rects draw corner brackets about 150 units out from the centre in each
      // direction.
      Bitmap.drawRect(batch, position.x - point.x - 150, position.y - point.y - 150, 5, 45, 255, 255, 255, 255);
      Bitmap.drawRect(batch, position.x - point.x - 150, position.y - point.y - 150, 45, 5, 255, 255, 255, 255);
      Bitmap.drawRect(batch, position.x - point.x + 150, position.y - point.y + 150, 5, -45, 255, 255, 255, 255);
      Bitmap.drawRect(batch, position.x - point.x + 150 - 40, position.y - point.y + 150, 45, 5, 255, 255, 255, 255);
      Bitmap.drawRect(batch, position.x - point.x - 150, position.y - point.y + 150, 5, -45, 255, 255, 255, 255);
      Bitmap.drawRect(batch, position.x - point.x - 150, position.y - point.y + 150, 45, 5, 255, 255, 255, 255);
      Bitmap.drawRect(batch, position.x - point.x + 150, position.y - point.y - 150 + 50, 5, -45, 255, 255, 255, 255);
      Bitmap.drawRect(batch, position.x - point.x + 150 - 40, position.y - point.y - 150 + 5, 45, 5, 255, 255, 255, 255);

      // Drawn last, so the 5x5 blue marker at the exact position lands over the white lines.
      Bitmap.drawRect(batch, position.x - point.x, position.y - point.y, 5, 5, 0, 0, 255, 255);
   }

   public boolean canInteract(Actor actor)
   {
      return false;
   }
}
