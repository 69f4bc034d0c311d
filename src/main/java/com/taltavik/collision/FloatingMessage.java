/*
 * Holds one floating text with its remaining time, position, velocity, colour and scale. The
 * constructor copies both vectors, so the caller can reuse or change its own position and velocity
 * objects without moving the message.
 */
package com.taltavik.collision;

public class FloatingMessage
{
    public String text;
    public int timeLeft;
    public Vector3 position;
    public Vector3 velocity;
    int colorB;
    int colorG;
    int colorR;
    float scale;
    
    public FloatingMessage(final String text, final int timeLeft, final Vector3 position, final Vector3 velocity, final int colorB, final int colorG, final int colorR, final float scale) {
        this.text = text;
        this.timeLeft = timeLeft;
        this.position = new Vector3(position);
        this.velocity = new Vector3(velocity);
        this.colorR = colorR;
        this.colorG = colorG;
        this.colorB = colorB;
        this.scale = scale;
    }
}
