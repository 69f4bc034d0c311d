/*
 * Records one queued draw-order move: target, reference object and offset.
 */
package com.taltavik.collision;

class DrawOrderChange
{
    public GameObject target;
    public GameObject reference;
    public int offset;
}
