package com.taltavik.collision;

/**
 * Class to represent a two dimensional vector.
 */
public class Vector2D {
	public float dx = 0.0f;
	public float dy = 0.0f;
	
	//Empty constructor.
	public Vector2D() {}
	
	//Normalizes a vector. Modifies the vector in place.
	public void normalize() {
		// A zero vector gives an infinite mag and NaN components.
		float mag = 1.0f / (float) Math.sqrt((this.dx * this.dx) + (this.dy * this.dy));
		this.dx *= mag;
		this.dy *= mag;
	}
	
	/**
	 * Static constructor which creates a vector from two points.
	 */
	public static Vector2D fromPoints(float p1x, float p1y, float p2x, float p2y) {
		Vector2D ret = new Vector2D();
		ret.dx = p2x - p1x;
		ret.dy = p2y - p1y;
		return ret;
	}
	
	/**
	 * Simple scalar multiplication.
	 */
	public static Vector2D scaleBy(Vector2D v, float factor) {
		// Changes v in place and returns the same instance.
		v.dx *= factor;
		v.dy *= factor;
		return v;
	}
	
	//Writes out the vector.
	@Override
	public String toString() {
		return dx + ", " + dy;
	}
	
}
