// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics, not served by Maven Central): a plain
// crash-report log that writes its messages to the Android log.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
	private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

	public static FirebaseCrashlytics getInstance() {
		return sInstance;
	}

	public void log(String message) {
		android.util.Log.i("FirebaseCrashlytics", message);
	}
}
