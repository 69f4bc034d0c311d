package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

import java.util.UUID;

/**
 * Stand-in for Huawei's HMS agent, which is not to be had here. Connect, update check and sign-in
 * succeed so the game runs; the sign-in is a local player of this install. Payment answers unpaid:
 * no store stands behind it, and only a test's own call (Pay.answerNextForTest) may set another answer.
 */
public final class HMSAgent {
	private static final String TAG = "HMSAgent";

	private HMSAgent() {
	}

	public static boolean init(Application application) {
		Log.d(TAG, "init " + application);
		return true;
	}

	public static void connect(Activity activity, ConnectHandler handler) {
		handler.onConnect(0);
	}

	public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
		handler.onResult(0);
	}

	public static final class Game {
		private static final String PLAYER_ID = UUID.randomUUID().toString();

		public static void showFloatWindow(Activity activity) {
			Log.d(TAG, "float window shown");
		}

		public static void hideFloatWindow(Activity activity) {
			Log.d(TAG, "float window hidden");
		}

		public static void login(LoginHandler handler, int forceLogin) {
			// Unlike the real agent, answers at once with code 0 and one random player id for the
			// whole process.
			handler.onResult(0, new GameUserData(PLAYER_ID, "Player", 1, 1));
		}

		public static void savePlayerInfo(GamePlayerInfo info, SaveInfoHandler handler) {
			Log.d(TAG, "player info " + info.role + " " + info.rank + " " + info.area);
			handler.onResult(0);
		}
	}

	public static final class Pay {
		/** HMS's code for a payment the user did not make. */
		public static final int PAY_CANCELED = 30000;
		private static int nextCode = PAY_CANCELED;
		private static PayResultInfo nextInfo;

		/** For tests only: the answer to the next pay or order check. */
		public static void answerNextForTest(int retCode, PayResultInfo info) {
			nextCode = retCode;
			nextInfo = info;
		}

		public static void pay(PayReq request, PayHandler handler) {
			int code = nextCode;
			PayResultInfo info = nextInfo;
			// Resets before calling back, so a set answer serves one pay or getOrderDetail call
			// rather than a payment the user makes.
			answerNextForTest(PAY_CANCELED, null);
			handler.onResult(code, info);
		}

		public static void getOrderDetail(OrderRequest request, GetOrderHandler handler) {
			int code = nextCode;
			answerNextForTest(PAY_CANCELED, null);
			handler.onResult(code, code == 0 ? new OrderResult() : null);
		}
	}
}
