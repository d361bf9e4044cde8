/*
 * Casts findViewById results to the caller's view type. The cast is unchecked, so a wrong type
 * fails with ClassCastException where the result is assigned, not inside these methods.
 */
package com.lanlevia.socialconnect.utility;

import android.app.Dialog;
import android.view.View;

/**
 * Looks a view up and hands it back as the type the caller wants.
 */
public class GenericView {

	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(View view, int id) {
		return (T) view.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(Dialog dialog, int id) {
		return (T) dialog.findViewById(id);
	}
}
