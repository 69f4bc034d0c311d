/*
 * Checks ExtensionManager.init on a Robolectric activity. Each call with EventParams adds one to
 * the static launchCount, and a null EventParams throws InvalidParameterException without
 * counting. The second test makes Robolectric throw when an intent resolves to no activity, then
 * performs a url notification. It passes as long as nothing throws.
 */
package com.taltavik.riextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.taltavik.riextensions.notifications.Notifications;
import com.taltavik.riextensions.utilities.EventParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.InvalidParameterException;

@RunWith(RobolectricTestRunner.class)
public class ExtensionManagerTest {
	@Test
	public void initCountsLaunchesAcrossStartsAndRejectsMissingIds() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ExtensionManager.init(activity, new EventParams(), activity);
		assertEquals(1, ExtensionManager.launchCount);
		ExtensionManager.init(activity, new EventParams(), activity);
		assertEquals(2, ExtensionManager.launchCount);

		assertThrows(InvalidParameterException.class, () -> ExtensionManager.init(activity, null, activity));
		assertEquals(2, ExtensionManager.launchCount);
	}

	@Test
	public void aLinkNoAppCanOpenIsSkippedInsteadOfCrashing() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ExtensionManager.init(activity, new EventParams(), activity);
		// No app on the device handles the link, as on a phone without a browser.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// There is no assertion: passing means the failed start was handled inside perform.
		Notifications.perform(new JSONObject("{\"type\":\"url\",\"url\":\"market://details?id=x\"}"), false);
	}
}
