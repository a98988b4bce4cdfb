// Stand-in for Firebase Crashlytics, which needs the maker's Firebase project and Google's servers.
// It writes breadcrumbs and non-fatal exceptions to the log (android.util.Log) instead.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {

	private static final String TAG = "FirebaseCrashlytics";

	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	private FirebaseCrashlytics() {
	}

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void log(String message) {
		Log.i(TAG, message);
	}

	public void recordException(Throwable throwable) {
		Log.w(TAG, "non-fatal exception", throwable);
	}
}
