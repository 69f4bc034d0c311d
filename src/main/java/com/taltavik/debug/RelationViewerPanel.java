/*
 * Overlay of object relations: when both the panel's active flag and its static enabled flag are
 * set, it asks each world object to draw its debug links, draws actor links for switches as well,
 * then adds a colour legend. onStart and onStop are the only methods that set enabled, and the
 * constructor clears it. The drawing sits in drawPolygonsAlpha, which DebugManager.renderPanels
 * calls, while drawPolygons, used by renderOverlay, is empty.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GameObject;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.InteractableSwitch;

public class RelationViewerPanel extends DebugModule
{
    private static RelationViewerPanel instance;

    /**
     * Static and separate from the inherited active flag; both must be true for anything to be
     * drawn.
     */
    public static boolean enabled;

    public static RelationViewerPanel getInstance()
    {
        if (instance == null)
        {
            instance = new RelationViewerPanel();
        }
        return instance;
    }

    private RelationViewerPanel()
    {
        // Resets the shared flag, so the singleton starts with links hidden.
        enabled = false;
    }

    @Override
    public void drawModels(ModelBatch batch) {

    }

    @Override
    public void drawPolygonsAlpha(PolygonSpriteBatch g, float alpha)
    {
        // Skips drawing while there is no world or object list.
        if (active && enabled && GamePlayView.world != null && GamePlayView.world.objects != null)
        {
            for (int i=0; i<GamePlayView.world.objects.size(); i++) {
                GameObject obj = GamePlayView.world.objects.get(i);
                // Each object draws its links shifted by the world's camera offset, so the lines
                // line up with the scrolled scene.
                obj.renderDebugLinks(g, GamePlayView.world.cameraOffset);
                // Switches also draw their actor links, on top of the generic ones.
                if(obj instanceof InteractableSwitch) {
                    ((InteractableSwitch)obj).drawActorLinks(g, GamePlayView.world.cameraOffset);
                }
            }
            // Legend positions are fractions of GameManager.screenWidth and GameManager.screenHeight. Colours
            // are RGBA from 0 to 255, and the literal 000 is octal but still equals 0.
            Bitmap.drawStringColored(g, "Child", GameManager.screenWidth * 0.6f, GameManager.screenHeight * 0.03f, 255, 165, 0, 255);
            Bitmap.drawStringColored(g, "Parent", GameManager.screenWidth * 0.72f, GameManager.screenHeight * 0.03f, 000, 255, 000, 255);
            Bitmap.drawStringColored(g, "Switch", GameManager.screenWidth * 0.6f, GameManager.screenHeight * 0.1f, 000, 255, 255, 255);
            Bitmap.drawStringColored(g, "Actor", GameManager.screenWidth * 0.72f, GameManager.screenHeight * 0.1f, 000, 153, 255, 255);
        }
    }

    @Override
    public void onPointerDragged(int x, int y, int id)
    {

    }

    @Override
    public void onKeyReleased(int keyCode)
    {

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
        if(!active) return;
    }

    @Override
    public void onUserInput(String text)
    {

    }

    @Override
    public void onSwipe(int x, int y)
    {

    }

    @Override
    public void onPointerReleased(int x, int y, int id)
    {

    }

    @Override
    public void onUserSelection(int x, int y)
    {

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
    public void onPointerPressed(int x, int y, int id)
    {

    }

    @Override
    public void onStart(String str)
    {
        enabled = true;
    }

    @Override
    public void onStop(String str)
    {
        enabled = false;
    }
}
