package com.taltavik.riextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.taltavik.riextensions.utilities.EventParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
