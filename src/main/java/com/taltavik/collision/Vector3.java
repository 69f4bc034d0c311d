/*
 * Mutable three-component float vector with public fields. The two-argument constructor sets z to
 * 0, and isSameXY compares x and y exactly, ignoring z. copyFrom overwrites all three components
 * and returns this so calls can be chained. ZERO is one shared instance whose fields remain
 * writable.
 */
package com.taltavik.collision;

public class Vector3
{
    public float x;
    public float y;
    public float z;
    public static final Vector3 ZERO;
    
    public Vector3() {
        this.x = 0.0f;
        this.y = 0.0f;
        this.z = 0.0f;
    }
    
    public Vector3(final float x, final float y) {
        this.x = x;
        this.y = y;
        this.z = 0.0f;
    }
    
    public Vector3(final float x, final float y, final float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    public Vector3(final Vector3 other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }
    
    public void setXY(final float x, final float y) {
        this.x = x;
        this.y = y;
    }
    
    public boolean isSameXY(final Vector3 other) {
        return this.x == other.x && this.y == other.y;
    }
    
    public Vector3 copyFrom(final Vector3 other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
        return this;
    }
    
    @Override
    public String toString() {
        return "(" + this.x + ", " + this.y + ", " + this.z + ")";
    }
    
    static {
        ZERO = new Vector3(0.0f, 0.0f, 0.0f);
    }
}
