/*
 * Debug free-camera mode: key 154 spawns a DebugCursor at the player's position, adds it to the
 * world and makes it both the current actor and the camera target, and pressing 154 again gives
 * both roles back to the player. While the mode is on, key 155 or a tap in the centre box moves
 * the player to the cursor before restoring control. Movement keys are passed to DebugCursor's
 * static key state, and taps at fixed pixel regions stand in for four of those keys.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.GameState;
import com.taltavik.newgameproject.camera.CameraManager;

public class FreeScrollerPanel extends DebugModule
{
    private static FreeScrollerPanel instance;

    /**
     * True while the cursor is in control; it gates every key forwarded to DebugCursor.
     */
    public static boolean active2 = false;

    /**
     * Holds the cursor from the last time the mode was switched on; restoreChild removes it from
     * the world but leaves this field set.
     */
    public static DebugCursor child;

    private FreeScrollerPanel()
    {
    }

    public static FreeScrollerPanel getInstance()
    {
        if (instance == null)
        {
            instance = new FreeScrollerPanel();
        }
        return instance;
    }

    @Override
    public void onPointerDragged(int x, int y, int id)
    {

    }

    /**
     * Copies only x and y, then clears active2 before restoring so later keys are no longer
     * forwarded to the cursor.
     */
    private void commitScroll()
    {
        GamePlayView.player.position.x = child.position.x;
        GamePlayView.player.position.y = child.position.y;
        active2 = false;
        restoreChild();
    }

    private void restoreChild()
    {
        GamePlayView.world.objects.remove(child);
        GameState.setCurrentActor(GamePlayView.player);
        CameraManager.setTarget(GamePlayView.player);
    }

    @Override
    public void onKeyReleased(int keyCode)
    {
        if (active2) DebugCursor.setMoveKeyUp(keyCode);
    }

    @Override
    public void onBackKey()
    {

    }

    @Override
    public void update()
    {

    }

    @Override
    public void onKeyPressed(int keyCode)
    {
        if (keyCode == 154)
        {
            active2 = !active2;
            if (active2)
            {
                child = new DebugCursor(GamePlayView.player.position.x, GamePlayView.player.position.y);
                GamePlayView.world.objects.add(child);
                GameState.setCurrentActor(child);
                CameraManager.setTarget(child);
            }
            else
            {
                restoreChild();
            }
        }
        if (active2 && keyCode == 155)
        {
            commitScroll();
        }
        if (active2) DebugCursor.setMoveKeyDown(keyCode);
    }

    @Override
    public void drawPolygons(PolygonSpriteBatch g)
    {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void pause()
    {

    }

    @Override
    public void resume()
    {

    }

    @Override
    public void drawPolygonsAlpha(PolygonSpriteBatch g, float alpha)
    {

    }

    @Override
    public void drawModels(ModelBatch batch) {

    }

    @Override
    public void onUserInput(String text)
    {

    }

    @Override
    public void onPointerPressed(int x, int y, int id)
    {
        // Any press releases all four tap-driven keys, so a direction held from the previous tap
        // stops; the releases are forwarded only while active2 is set.
        onKeyReleased(116);
        onKeyReleased(117);
        onKeyReleased(114);
        onKeyReleased(115);
    }

    @Override
    public void onPointerReleased(int x, int y, int id)
    {
        // The commit box is x 350 to 450, y 200 to 280; a tap there also falls into the y > 100
        // branch below, but by then active2 is false, so that key press does nothing.
        if (active2 && x > 350 && x < 450 && y > 200 && y < 280)
        {
            commitScroll();
        }
        // Side boxes at x < 100 and x > 700, and the centre column above or below y 100, press one
        // key each; the first matching branch wins.
        if (x < 100 && y > 200 && y < 280)
        {
            onKeyPressed(116);
        }
        else if (x > 700 && y > 200 && y < 280)
        {
            onKeyPressed(117);
        }
        else if (x > 350 && x < 450 && y < 100)
        {
            onKeyPressed(114);
        }
        else if (x > 350 && x < 450 && y > 100)
        {
            onKeyPressed(115);
        }
    }

    @Override
    public void onSwipe(int rawX, int rawY)
    {
    }

    @Override
    public void onUserSelection(int x, int y)
    {

    }

    @Override
    public void onStart(String str)
    {

    }

    @Override
    public void onStop(String str)
    {

    }
}
