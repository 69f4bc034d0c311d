package com.taltavik.riextensions.admanager.implementations;

/**
 * Marks the object ExtensionManager keeps as its crash listener (the game's GameManager).
 */
public interface CrashSaviourListener {
}
