/*
 * AdManager passes the placement label, from fill on the UI thread; show also calls
 * onAdDownloadFailed.
 */
package com.taltavik.riextensions.admanager;

/**
 * Hears from AdManager when a placement becomes ready to show, and when it is no longer there
 * (its fill failed, or it was shown and used up).
 */
public interface AdListener {
    void onAdDownloadEvent(String label);

    void onAdDownloadFailed(String label);
}
