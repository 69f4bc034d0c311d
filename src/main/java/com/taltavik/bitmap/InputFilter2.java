/*
 * Declares separate accept and reject tests that classify a Widget.
 */
package com.taltavik.bitmap;

import com.taltavik.collision.Widget;

public interface InputFilter2 {

    boolean rejects(Widget widget);

    boolean accepts(Widget widget);

}
