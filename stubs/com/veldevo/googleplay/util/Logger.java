/*
 * Stand-in for the billing and sign-in SDK's log (com.veldevo.googleplay), onto android.util.Log.
 */
package com.veldevo.googleplay.util;

import android.util.Log;

public class Logger {
	private static boolean enable = false;

	public static void setEnable(boolean on) {
		enable = on;
	}

	public static boolean isEnable() {
		return enable;
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
