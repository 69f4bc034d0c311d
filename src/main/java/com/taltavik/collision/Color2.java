/*
 * Holds an RGBA colour as four public short channels, opaque white by default, with shared
 * constants for common colours.
 */
package com.taltavik.collision;

public class Color2
{
    public short red;
    public short green;
    public short blue;
    public short alpha;


    public Color2()
    {
        red = 255;
        green = 255;
        blue = 255;
        alpha = 255;
    }


    /**
     * Each int is cast to short without clamping, so 300 is stored as 300 and only values beyond
     * the short range change.
     */
    public Color2(int r, int g, int b, int a)
    {
        red = (short)r;
        green = (short)g;
        blue = (short)b;
        alpha = (short)a;
    }

    /**
     * The constants are ordinary instances with writable fields, so a change to one is seen by
     * every holder of it.
     */
    public static final Color2 WHITE = new Color2(255, 255, 255, 255);
    public static final Color2 RED = new Color2(255, 0, 0, 255);
    public static final Color2 BLUE = new Color2(0, 0, 255, 255);
    public static final Color2 YELLOW = new Color2(255, 255, 0, 255);
    public static final Color2 LIGHT_GRAY = new Color2(211, 211, 211, 255);
    public static final Color2 DARK_RED = new Color2(128, 0, 0, 255);
    public static final Color2 GREEN = new Color2(0, 255, 0, 255);
    public static final Color2 BLACK = new Color2(0, 0, 0, 255);
    public static final Color2 TRANSPARENT = new Color2(0, 0, 0, 0);

    @Override
    public String toString()
    {
        return "Color (" + red + "," + green + "," + blue + "," + alpha + ")";
    }
}
