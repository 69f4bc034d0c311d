/*
 * Wraps a textured polygon for a PolygonSpriteBatch: a flat vertex array with five floats per
 * vertex, plus indices and a texture. x sits at offset 0 and y at offset 1. draw passes everything
 * to Bitmap.drawPolygonMesh.
 */
package com.taltavik.collision;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;

public class PolygonMesh
{
    public float[] vertices;
    public short[] indices;
    public Bitmap texture;
    public int vertexCount;
    
    public PolygonMesh(final float[] vertices, final short[] indices, final Bitmap texture) {
        this.vertices = vertices;
        this.indices = indices;
        this.texture = texture;
        // Fixed at construction: 20 floats give 4 vertices, and vertex 2's y is at index 2 * 5 + 1
        // = 11. The array is kept by reference, so the setters write into the caller's array.
        this.vertexCount = vertices.length / 5;
    }
    
    public float getVertexX(final int index) {
        return this.vertices[index * 5];
    }
    
    public void setVertexX(final int index, final float x) {
        this.vertices[index * 5] = x;
    }
    
    public float getVertexY(final int index) {
        return this.vertices[index * 5 + 1];
    }
    
    public void setVertexY(final int index, final float y) {
        this.vertices[index * 5 + 1] = y;
    }
    
    public void draw(final PolygonSpriteBatch batch, final float x, final float y, final float offsetX, final float offsetY, final float scaleX, final float scaleY, final int r, final int g, final int b, final int alpha) {
        Bitmap.drawPolygonMesh(batch, this.vertices, x, y, offsetX, offsetY, scaleX, scaleY, this.indices, this.texture, r, g, b, alpha);
    }
}
