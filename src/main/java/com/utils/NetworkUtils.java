/*
 * Lets callers without a Context check connectivity through CommonUtils, using the application
 * instance.
 */
package com.utils;

import com.norveza.application.NorvezaApplication;
import com.norveza.common.utils.CommonUtils;

/** Connectivity with the application's context. */
public class NetworkUtils {

	public static boolean isNetworkAvailable() {
		return CommonUtils.isNetworkAvailable(NorvezaApplication.getInstance());
	}
}
