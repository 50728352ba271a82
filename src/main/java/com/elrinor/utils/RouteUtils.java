package com.elrinor.utils;

import android.content.Context;

/**
 * Static helpers only; no state is kept between calls.
 */
public class RouteUtils {
	
	public static boolean getRoutes(Context context, String routeId) {
		// Not implemented; always reports failure
		return false;
	}
}
