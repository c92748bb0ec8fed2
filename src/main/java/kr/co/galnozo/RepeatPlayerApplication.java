/*
 * Keeps static references to the application and its package name, starts the mobile ads SDK and
 * Firebase Analytics when the process starts, and offers static helpers that log screen views and
 * custom events. The helpers use the analytics instance set in onCreate, so they work only after
 * it has run.
 */
package kr.co.galnozo;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import kr.co.galnozo.data.manager.DataManager;

public class RepeatPlayerApplication extends Application {
	public static RepeatPlayerApplication application;
	public static String packageName;
	private static FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		packageName = this.getPackageName();
		MobileAds.initialize(this);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	}

	/**
	 * Appends the theme to the name, so Player under the dark theme logs Player[Dark]; any other
	 * theme logs an empty screen name, while the debug log keeps the plain name.
	 */
	public static void sendScreenName(String screenName) {
		String themedScreenName;
		if (DataManager.getTheme() == R.style.AppTheme_Dark) {
			themedScreenName = screenName + "[Dark]";
		} else if (DataManager.getTheme() == R.style.AppTheme_Light) {
			themedScreenName = screenName + "[Light]";
		} else {
			themedScreenName = "";
		}
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, themedScreenName);
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainActivity");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
		Log.d(packageName, "########## SCREEN_NAME : " + screenName);
	}

	public static void sendEvent(String category, String action, String label) {
		Bundle bundle = new Bundle();
		bundle.putString("category", category);
		bundle.putString("action", action);
		bundle.putString("label", label);
		mFirebaseAnalytics.logEvent("event", bundle);
		Log.d(packageName, String.format("########## EVENT : %s, %s, %s", category, action, label));
	}
}
