/*
 * Holds one mutable boolean that can be shared by reference.
 */
package com.taltavik.bitmap;

class Flag {

    boolean value;

}
