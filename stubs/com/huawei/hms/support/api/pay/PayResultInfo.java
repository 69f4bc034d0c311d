package com.huawei.hms.support.api.pay;

/** Stand-in for HMS's record of a completed payment. */
public class PayResultInfo {
}
