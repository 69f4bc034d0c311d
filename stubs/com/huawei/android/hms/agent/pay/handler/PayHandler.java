package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.PayResultInfo;

/** Stand-in for the HMS agent's payment callback. */
public interface PayHandler {
	void onResult(int retCode, PayResultInfo payInfo);
}
