/*
 * Stores the application Context in a static field during onCreate so classes without a Context of
 * their own can get it from getAppContext.
 */
package com.garvafen.bedtimestory;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class ApplicationContext extends Application {

	private static Context appContext;
	
	@Override
	public void onCreate() {
		Log.v("ApplicationContext","onCreate()");
		appContext = getApplicationContext();
	}

	public static Context getAppContext() {
		// Returns null until onCreate has run.
		return appContext;
	}
	
	@Override
	public void onTerminate() {
		Log.v("ApplicationContext","onTerminate()");
	}
}
