/*
 * Wraps Log.e behind the isDebug switch; while it is false, neither trace method logs anything.
 */
package com.lanlevia.socialconnect.utility;

import android.util.Log;

/**
 * This class helps us to track the debug messages.
 */
public class Debug {
	private static final String TAG = "SOZIAL_CONNECTION";
	private static final boolean isDebug = false;

	/**
	 * Used to print the debug message with default tag.
	 * @param pMsg
	 */
	public static void trace(String pMsg) {
		if (isDebug) {
			// The one-argument form tags every message with TAG plus " : ".
			Log.e(TAG + " : ", pMsg);
		}
	}

	/**
	 * Used to print the debug message.
	 * @param pTag
	 * @param pMsg
	 */
	public static void trace(String pTag, String pMsg) {
		if (isDebug) {
			Log.e(pTag, pMsg);
		}
	}

}
