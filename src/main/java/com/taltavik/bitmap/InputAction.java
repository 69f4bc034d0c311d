/*
 * Lists input actions, each with an integer key code; JUMP and LOOK_UPWARD share one code and
 * NO_ACTION uses -999.
 */
package com.taltavik.bitmap;

public enum InputAction {


    MOVE_FORWARD(22),
    MOVE_BACKWARD(21),
    JUMP(19),
    WEAPON(29),
    LOOK_UPWARD(19),
    DUCK(20),
    SELECT(37),
    BACK(41),
    NO_ACTION(-999);

    public int keyCode;


    InputAction(int code) {
        this.keyCode = code;
    }


}
