/*
 * Starts off, so a promo takes clicks only while its animation is active.
 */
package com.taltavik.riextensions.admanager.promo;

/**
 * Promo switch: when set, a promo takes clicks even while its animation is not active.
 */
public class PromoSettings {
    public static boolean enabled = false;
}
