/*
 * Marks a rectangular door area whose world box is its position plus four local offsets,
 * normalized so left ≤ right and top ≤ bottom. The first time an actor with typeId 100 interacts
 * with it, it writes "CLEARED" to Storage under the current level's name plus "cleared", and never
 * again for that instance. With debug drawing on, it prints the next level's name and the collider
 * size before drawing the collider.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.Actor;
import com.taltavik.collision.OffsetBoxCollider;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;

public class DoorObject extends Actor {




    private float[] bounds;

    private int clearedState;

    public DoorObject(float x, float y, float[] scale, float[] bounds, MapWrapper<String, String> props){
        // Must run before onPause and the collider are set up, because both read this.bounds,
        // which this call assigns.
        normalizeBounds(bounds);
        typeId = 333;
        // 1 means the cleared entry is still unwritten; canInteract moves it to 2 so the write
        // happens once.
        clearedState = 1;

        // Absolute values keep a mirrored, negative scale from inverting the size.
        scaleX = Math.abs(scale[0]);
        scaleY = Math.abs(scale[1]);

        position = new Vector3(x, y);
        // Called here to turn the local bounds into world bounds, so it has to follow the position
        // assignment.
        onPause();
        behaviour = new OffsetBoxCollider(this, this.bounds);
        layer = this;
    }

    private void normalizeBounds(float[] bounds) {
        /*BOUNDS ARE:
        0 - LEFT X
        1 - TOP
        2 - RIGHT X
        3 - BOTTOM
         */
        if (bounds[2] < bounds[0]) {
            // Swaps inside the caller's own array, which is then kept as this.bounds; for example
            // {10, 5, -10, -5} becomes {-10, -5, 10, 5}.
            float temp = bounds[0];
            bounds[0] = bounds[2];
            bounds[2] = temp;
        }
        if (bounds[1] > bounds[3]) {
            float temp = bounds[1];
            bounds[1] = bounds[3];
            bounds[3] = temp;
        }
        this.bounds = bounds;
    }

    @Override
    public void update() {
        behaviour.update();
    }

    @Override
    public void onSignal(int event) {

    }

    @Override
    public void onSignalValue(int event, float value, String param) {

    }

    @Override
    public void render(PolygonSpriteBatch pbatch, Vector3 offset) {
        if (DebugManager.enabled) Bitmap.drawStringColored(pbatch, "Door To: " + LevelManager.getNextLevel().getName(), position.x - offset.x - 30, (position.y - offset.y - behaviour.getHeight() * 0.0f / 2) - 30, 255, 255, 0, 255);
        
        if (DebugManager.enabled) Bitmap.drawStringColored(pbatch, behaviour.getHeight()  + " " + behaviour.getWidth(), position.x - offset.x - 30, (position.y - offset.y - behaviour.getHeight() * 0.0f / 2) - 0, 255, 255, 0, 255);
        behaviour.draw(pbatch, offset);
    }


    @Override
    public boolean canInteract(Actor player) {
        if(player.typeId == 100 && clearedState == 1) {
            Storage.write(LevelManager.getCurrentLevel().getName() + "cleared", "CLEARED");
            clearedState = 2;
        }
        // Always false for every actor; the Storage write is the only effect.
        return false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onPause() {
        // World bound = position + local offset, e.g. x 100 with bounds[0] -16 gives leftBound 84.
        rightBound = position.x + bounds[2];
        leftBound = position.x + bounds[0];
        bottomBound = position.y + bounds[3];
        topBound = position.y + bounds[1];
    }
}
