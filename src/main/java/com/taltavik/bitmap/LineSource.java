/*
 * Abstract source of text lines, read with readLine and released with close.
 */
package com.taltavik.bitmap;

public abstract class LineSource {
    public abstract String readLine();
    public abstract void close();
}
