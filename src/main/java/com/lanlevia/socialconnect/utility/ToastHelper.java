/*
 * Shows one long toast at a time; each call cancels the previous one, so rapid messages replace
 * each other rather than queue.
 */
package com.lanlevia.socialconnect.utility;

import android.widget.Toast;

import com.lanlevia.socialconnect.BaseApplication;

public class ToastHelper {

	private static Toast toast = null;
	private static int duration = Toast.LENGTH_LONG;

	public static void displayInfo(final String message) {
		ToastHelper.displayToast(message);
	}

	private static void displayToast(final String message) {

		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(BaseApplication.appContext, message, duration);
		toast.show();
	}
}
