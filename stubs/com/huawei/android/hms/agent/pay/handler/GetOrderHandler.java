package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.OrderResult;

/** Stand-in for the HMS agent's order-check callback. */
public interface GetOrderHandler {
	void onResult(int retCode, OrderResult orderResult);
}
