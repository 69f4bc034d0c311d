/*
 * A full-view textured quad that follows the camera. Each update has CameraManager fill bounds
 * with the current view, then rewrites the mesh corners to that view's scaled size centered on the
 * origin. render then draws the mesh at the bounds center minus the camera offset. The corners
 * built in the constructor are screen-sized, and the first update replaces them. The collision,
 * point and visibility queries answer true whatever bounds they are given.
 */
package com.taltavik.newgameproject.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.PolygonMesh;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.camera.CameraManager;

public class ColoredQuad extends GameObject {
    Bitmap renderer;
    Bounds bounds;
    PolygonMesh mesh;
    public ColoredQuad(String name,Bitmap bitmap){
        this.name=name;
        renderer=bitmap;
        bounds=new Bounds();
        position=new Vector3(GameManager.screenWidth/2,GameManager.screenHeight/2,0);
        // Each vertex is five floats: x, y, packed white color, u, v. This puts x and y of vertex
        // k at indices 5k and 5k+1, which is what update writes to. The index list splits the quad
        // into triangles 0-1-3 and 3-1-2.
        mesh=new PolygonMesh(new float[]{0,0, Color.toFloatBits(1,1,1,1),0,0,
                        0,GameManager.screenHeight,Color.toFloatBits(1,1,1,1),0,1,
                        GameManager.screenWidth,GameManager.screenHeight,Color.toFloatBits(1,1,1,1),1,1,
                        GameManager.screenWidth,0,Color.toFloatBits(1,1,1,1),1,0},
                new short[]{0,1,3,3,1,2},bitmap);
    }
    @Override
    public void update() {
        // Bounds must be aligned before its scaled size is read, or the mesh would use the
        // previous frame's view.
        CameraManager.alignTo(bounds);
        float width=bounds.getScaledWidth();
        float height=bounds.getScaledHeight();
        // Corners are centered on the origin, so the draw position is the quad's center; an
        // 800x480 view gives corners from (-400,-240) to (400,240). Color and uv stay as built.
        mesh.vertices[0]=-width/2;mesh.vertices[1]=-height/2;
        mesh.vertices[5]=-width/2;mesh.vertices[6]=+height/2;
        mesh.vertices[10]=+width/2;mesh.vertices[11]=+height/2;
        mesh.vertices[15]=+width/2;mesh.vertices[16]=-height/2;
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, Vector3 offset) {
        // The size is already in the vertices, so the scale here stays 1. The camera offset turns
        // the world-space center into a drawing position.
        Bitmap.drawPolygonMesh(polygonSpriteBatch,mesh.vertices,bounds.getCenterX()-offset.x,bounds.getCenterY()-offset.y,0,rotation,1,1,mesh.indices,renderer,225,255,255,255);
    }

    @Override
    public boolean collidesWith(Bounds bounds) {
        return true;
    }

    @Override
    public boolean containsPoint(Bounds bounds) {
        return true;
    }

    @Override
    public boolean isVisibleIn(Bounds bounds) {
        return true;
    }
}
