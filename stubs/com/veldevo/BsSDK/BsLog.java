/*
 * Stand-in for the maker's game engine SDK (com.veldevo.BsSDK): the engine's log, onto android.util.Log.
 */
package com.veldevo.BsSDK;

import android.util.Log;

public class BsLog {
	public static boolean isEnable() {
		return Log.isLoggable("BsSDK", Log.INFO);
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void warning(String tag, String message) {
		Log.w(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
