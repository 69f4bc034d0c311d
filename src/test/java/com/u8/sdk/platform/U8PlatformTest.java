/*
 * Runs U8Platform against the HMS agent. The listener records each onResult as code and message in
 * results and each sign-in in logins. idle drains the main looper so that posted callbacks have
 * run before a check. pay sends a price-6 request for a product name and returns the newest
 * result, which is the answer to that one payment. Codes follow IU8SDKListener: 10 paid, 11 and 34
 * not paid.
 */
package com.u8.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.u8.sdk.HuaWeiSDK;
import com.u8.sdk.IU8SDKListener;
import com.u8.sdk.PayParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class U8PlatformTest {
	private final List<String> results = new ArrayList<>();
	private final List<String> logins = new ArrayList<>();
	private final IU8SDKListener listener = new IU8SDKListener() {
		@Override public void onResult(int code, String msg) { results.add(code + " " + msg); }
		@Override public void onLoginResult(String result) { logins.add(result); }
		@Override public void onSwitchAccount() { }
	};
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String pay(String product) {
		PayParams params = new PayParams();
		params.setPrice(6);
		params.setProductName(product);
		U8Platform.getInstance().pay(activity, params);
		idle();
		return results.get(results.size() - 1);
	}

	@Test
	public void initAndSignInReachTheChannelAndPaymentEndsUnpaid() throws Exception {
		U8Platform.getInstance().init(activity, listener);
		idle();
		assertEquals("1 init success", results.get(0));

		U8Platform.getInstance().login(activity);
		idle();
		assertTrue(HuaWeiSDK.getInstance().isLogined());
		// The sign-in gives a random player id, so only that it isn't empty is checked.
		assertFalse(new JSONObject(logins.get(0)).getString("playerId").isEmpty());

		assertEquals("11 pay failed", pay("candy_pack_1"));
		assertFalse(results.contains("10 pay success"));
	}

	@Test
	public void payResultsMapToTheGamesCodes() {
		U8Platform.getInstance().init(activity, listener);
		idle();
		// Code 0 with a null record still ends unpaid, 30002 maps to 34, and only 0 with a
		// PayResultInfo pays. The last call shows that the answer has gone back to cancelled.
		HMSAgent.Pay.answerNextForTest(0, null);
		assertEquals("a paid answer without its record is no purchase", "11 pay failed", pay("a"));
		HMSAgent.Pay.answerNextForTest(30002, null);
		assertEquals("34 pay failed", pay("b"));
		HMSAgent.Pay.answerNextForTest(0, new PayResultInfo());
		assertEquals("10 pay success", pay("c"));
		assertEquals("the answer holds for one payment only", "11 pay failed", pay("d"));
	}
}
