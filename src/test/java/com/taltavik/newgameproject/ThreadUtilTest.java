/*
 * Starts the app on Robolectric and checks how ThreadUtil.showAdWithoutCallback uses AdManager's
 * two video placements, first with a network and then without one.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.elrerex.ddbwz.huawei.R;
import com.taltavik.newgameproject.android.LauncherHost;
import com.taltavik.riextensions.admanager.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThreadUtilTest {
	@Test
	public void videoAdPlaysTheReadyPlacementAndAsksForTheOtherOrSaysWhyNot() {
		LauncherHost host = new LauncherHost(800, 480);
		// Five frames let startup run before the placements are checked.
		host.run(5);
		// The start caches the second video placement.
		assertTrue(AdManager.isReady("video2"));
		assertFalse(AdManager.isReady("video1"));

		ThreadUtil.showAdWithoutCallback();
		host.run(2);
		// Showing uses up video2 and leaves video1 cached in its place.
		assertFalse(AdManager.isReady("video2"));
		assertTrue(AdManager.isReady("video1"));

		ConnectivityManager network = (ConnectivityManager) host.launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the next show leaves video1 untouched and opens a dialog with
		// the title checked below.
		shadowOf(network).setActiveNetworkInfo(null);
		ThreadUtil.showAdWithoutCallback();
		host.run(2);
		assertTrue(AdManager.isReady("video1"));
		// getLatestDialog is the most recent dialog that Robolectric has seen shown.
		TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
		assertEquals("NO INTERNET CONNECTION", title.getText().toString());
	}
}
