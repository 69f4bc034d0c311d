/*
 * Buys the first money candy pack on the store's candy pack tab and checks that this sets
 * ThreadUtil.adsDisabled. It then finishes the launcher, clears the flag by hand and starts a new
 * host. The flag must be back on after five frames, although the payment side holds no purchase.
 */
package com.taltavik.newgameproject.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.android.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdRemovalTest {
	@Test
	public void adsRemovedByAPaidCandyPackStayRemovedAfterARestart() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterMainMenu();
		assertFalse(ThreadUtil.adsDisabled);
		host.tap(400, 340);
		host.runUntil("StoreScreen", 300);
		host.run(100);
		host.tap(710, 240);
		host.run(100);

		// The first candy pack, after the three combo packs, paid through the channel.
		SkinButton pack = ((CandyPackScreen) StoreScreen.activeState).packButtons[3];
		assertEquals(202, pack.getId());
		host.tap((pack.getLeft() + pack.getRight()) / 2, 240);
		host.run(60);
		HMSAgent.Pay.answerNextForTest(0, new PayResultInfo());
		host.tap(333, 306);
		host.run(200);
		assertTrue(ThreadUtil.adsDisabled);

		// The store's billing holds no purchase, yet the next start keeps the ads off.
		host.launcher.finish();
		ThreadUtil.adsDisabled = false;
		new LauncherHost(800, 480).run(5);
		assertTrue(ThreadUtil.adsDisabled);
	}
}
