/*
 * Abstract activity base that extends LibActivity and adds no members.
 */
package com.draveria.ygcv.proxy.component;

import com.draveria.sdk.plugin.apkload.env.api.LibActivity;

public abstract class ActivityProxy extends LibActivity {
}
