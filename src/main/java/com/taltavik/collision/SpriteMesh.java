/*
 * Builds one textured quad covering the bitmap and rotates mesh vertices in place about a point,
 * tracking the total angle. Each vertex record holds five floats: x, y, packed colour, u and v.
 * The corners run (0,0), (0,h), (w,h), (w,0) with matching UVs, and the indices form triangles
 * 0-1-2 and 0-2-3.
 */
package com.taltavik.collision;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.bitmap.Bitmap;

/**
 * representation of an image as a collection of polygon meshes
 */
public class SpriteMesh
{
	public PolygonMesh[] meshes;
	public Bitmap texture;
	private float scaleX;
	private float scaleY;
	private float rotation;
	public int red;
	public int green;
	public int blue;
	public int alpha;
	
	public SpriteMesh(Bitmap texture)
	{
		this.texture=texture;
		meshes=new PolygonMesh[1];
		float[] vertices = {0, 0, Color.toFloatBits(255, 255, 255, 255), 0, 0, 0, texture.height(), 
	            Color.toFloatBits(255, 255, 255, 255), 0, 1, texture.width(), texture.height(), 
	            Color.toFloatBits(255, 255, 255, 255), 1, 1, texture.width(), 0, 
	            Color.toFloatBits(255, 255, 255, 255), 1, 0 };
		short[] indices = { 0, 1, 2, 0, 2, 3 };
		meshes[0]=new PolygonMesh(vertices, indices, texture);
		this.scaleX=1;
		this.scaleY=1;
		this.rotation=0;
		this.red=255;
		this.green=255;
		this.blue=255;
		this.alpha=255;
	}
	
	public float getRotation()
	{
		return rotation;
	}
	
	/**
	 * Rotates by the difference from the stored angle, so at 30 with a target of 90 it turns by
	 * 60.
	 */
	public SpriteMesh rotateAroundTo(float x, float y, float angle)
	{
		return rotateAround(x,y,angle-getRotation());
	}
	
	public SpriteMesh rotateAround(float x, float y, float angle)
	{		
		if (angle != 0)
		{
			// Vertices turn by the negated angle, while rotation still grows by the requested one;
			// only x and y at offsets 0 and 1 of each five-float record change.
			angle=-angle;	
			double rad=((Math.PI/180)*angle);
			for(PolygonMesh mesh:meshes)
			{
				for (int i = 0; i < mesh.vertices.length; i+=5)
			    {
			        float xStart = mesh.vertices[i] - x;	
			        float yStart = mesh.vertices[i+1] - y;
			        mesh.vertices[i]= (float) (xStart * Math.cos(rad) - yStart * Math.sin(rad) + x);
			        mesh.vertices[i+1]= (float) (xStart * Math.sin(rad) + yStart * Math.cos(rad) + y);
			    }    
			}    	    
		    rotation+=-angle;
		}
		return this;
	}

}
