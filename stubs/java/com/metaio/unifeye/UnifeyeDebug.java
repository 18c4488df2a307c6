// Stand-in for the AR SDK (no registry serves it): the SDK's debug log, written to android.util.Log.
package com.metaio.unifeye;

import android.util.Log;

public class UnifeyeDebug {
	private static final String TAG = "Unifeye";
	private static boolean enabled = false;

	public static void enableLogging(boolean enable) {
		enabled = enable;
	}

	public static void log(String message) {
		log(Log.DEBUG, message);
	}

	public static void log(int priority, String message) {
		if (enabled && message != null) {
			Log.println(priority, TAG, message);
		}
	}

	public static void printStackTrace(int priority, Exception e) {
		if (enabled && e != null) {
			Log.println(priority, TAG, Log.getStackTraceString(e));
		}
	}
}
