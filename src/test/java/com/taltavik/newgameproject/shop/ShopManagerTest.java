/*
 * Covers ShopManager's two ways to pay. Money packs go through the channel's payment, which the
 * HMS agent answers unpaid unless HMSAgent.Pay.answerNextForTest sets an answer. Candy-priced
 * items go through checkPurchase and buyItem. The candy count before and after each step shows
 * what was credited or charged.
 */
package com.taltavik.newgameproject.shop;

import static org.junit.Assert.assertEquals;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.taltavik.bitmap.Storage;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.android.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopManagerTest {
	@Test
	public void candyPackBoughtWithMoneyIsCreditedOnlyWhenThePaymentIsMade() {
		LauncherHost host = new LauncherHost(800, 480);
		host.run(5);
		int candies = FruitManager.getFruitCount();

		// 215 is the quick candy pack: AndroidPlatform starts the channel's payment, which the
		// store stand-in leaves unpaid.
		ShopManager.startStorePurchase(215, null);
		host.run(5);
		assertEquals(candies, FruitManager.getFruitCount());

		// A set answer serves one payment only, so it is set right before the second purchase.
		// Code 0 with a PayResultInfo counts as paid.
		HMSAgent.Pay.answerNextForTest(0, new PayResultInfo());
		ShopManager.startStorePurchase(215, null);
		host.run(5);
		assertEquals(candies + ShopManager.quickCandyAmount, FruitManager.getFruitCount());
	}

	@Test
	public void candyPricesChargeOnlyAffordableLevelsUpToTheLast() {
		new LauncherHost(800, 480).run(2);
		FruitManager.setFruitCount(1200);

		// Item 14 has a single level for 1000 candies.
		assertEquals(1, ShopManager.checkPurchase(14));
		ShopManager.buyItem(14, null);
		assertEquals(200, FruitManager.getFruitCount());
		assertEquals("0", Storage.read("STORE_ITEM_14", "-1"));
		assertEquals(-1, ShopManager.checkPurchase(14));

		// Item 6 starts at 250: too dear now, and nothing is charged.
		assertEquals(-2, ShopManager.checkPurchase(6));
		ShopManager.buyItem(6, null);
		assertEquals(200, FruitManager.getFruitCount());
	}
}
