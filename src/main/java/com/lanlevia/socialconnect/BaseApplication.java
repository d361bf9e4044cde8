/*
 * Stores the application context in a static field when the process starts, then calls
 * Utility.setLanguage, both before any activity is created.
 */
package com.lanlevia.socialconnect;

import android.app.Application;
import android.content.Context;

import com.lanlevia.socialconnect.utility.Utility;

/**
 * Keeps the application context for the helpers that have no context of their own.
 */
public class BaseApplication extends Application {

	public static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		Utility.setLanguage();
	}
}
