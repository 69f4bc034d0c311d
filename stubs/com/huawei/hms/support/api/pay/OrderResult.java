package com.huawei.hms.support.api.pay;

/** Stand-in for HMS's record of a found order. */
public class OrderResult {
}
