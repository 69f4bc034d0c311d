/*
 * Holds a single sound id as a constant read elsewhere.
 */
package com.taltavik.newgameproject;

/** Sound ids played by the collision package. */
public class SoundIds {

    public static final Integer actorLaunch = 1204;
}
