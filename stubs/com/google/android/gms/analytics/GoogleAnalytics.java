/*
 * Stand-in for Google Analytics (play-services-analytics), which no registry serves here.
 * It holds only the members the app calls and prints what it is told instead of sending it.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * The configuration resource is ignored here; the real newTracker reads tracker settings from
	 * it.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}

	public void reportActivityStart(Activity activity) {
		System.out.println("GoogleAnalytics: start " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		System.out.println("GoogleAnalytics: stop " + activity.getClass().getSimpleName());
	}
}
