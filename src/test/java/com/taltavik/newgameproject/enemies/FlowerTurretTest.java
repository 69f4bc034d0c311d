package com.taltavik.newgameproject.enemies;

import android.view.KeyEvent;

import com.taltavik.newgameproject.android.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Level 903, a map of the tests' own, names only a flower turret, at (700,900), turned 0. */
@RunWith(RobolectricTestRunner.class)
public class FlowerTurretTest {
	private final LauncherHost host = new LauncherHost(800, 480);

	@Test
	public void quittingTheTurretsLevelLeavesForAMenuThatStillWorks() throws Exception {
		host.enterOwnLevel(903);
		// Quitting releases the turret shot's images; its impact frames, cut from a packed page,
		// go with the page.
		host.key(KeyEvent.KEYCODE_BACK);
		host.run(60);
		host.tap(400, 320);
		host.run(60);
		host.dialogButton(0);
		host.expect("MainMenuView", 300);
		host.run(100);
		host.tap(400, 240);
		host.expect("StoreScreen", 300);
	}
}
