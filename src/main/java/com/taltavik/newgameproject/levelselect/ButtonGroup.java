/*
 * Places a row of widgets as one layout node: layout moves every button to the same y and keeps
 * each one's x. getButtonAt returns the id of the first button in array order that accepts the
 * point, or -999 if none does.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.collision.Widget;

public class ButtonGroup extends LayoutNode {
    float padding = 5f;
    Widget[] buttons;

    public ButtonGroup(Widget[] buttons) {
        this.buttons = buttons;
    }

    public int getButtonAt(int x, int y) {
        for (Widget button : buttons) {
            if (button.hitTest(x, y)) {
                return button.getId();
            }
        }
        return -999;
    }

    void layout(float top) {
        this.top = top;
        for (Widget button : buttons) {
            button.setPosition(button.getX(), (int) top);
        }
        // The row's height comes from the first button only, so the array must not be empty.
        bottom = (top + buttons[0].height) + padding;
    }

    void draw(PolygonSpriteBatch wb) {
        for (Widget button : buttons) {
            button.draw(wb);
        }
    }
}
