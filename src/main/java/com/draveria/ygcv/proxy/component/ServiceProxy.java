/*
 * Abstract service base that extends LibService and adds no members.
 */
package com.draveria.ygcv.proxy.component;

import com.draveria.sdk.plugin.apkload.env.api.LibService;

public abstract class ServiceProxy extends LibService {
}
