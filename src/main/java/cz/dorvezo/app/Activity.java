package cz.dorvezo.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import cz.dorvezo.ali.AndroidUtil;

/** The base of the app's activities: knows which of them are alive and which one is resumed. */
public class Activity extends AppCompatActivity {
	/**
	 * Oldest first, which is why getLast walks from the end. It is only touched from lifecycle
	 * callbacks, which run on the main thread.
	 */
	private static final List<Activity> sActivities = new ArrayList<>();
	private boolean mResumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivities.add(this);
		// Called after super.onCreate, so the theme is already applied.
		onThemed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
		// From here on this activity is the context AndroidUtil hands out for dialogs.
		AndroidUtil.setActivity(this);
	}

	@Override
	protected void onPause() {
		mResumed = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		sActivities.remove(this);
		// Clears it only while this activity is still the one set there.
		AndroidUtil.clearActivity(this);
		super.onDestroy();
	}

	public boolean isActivityResumed() {
		return mResumed;
	}

	/** The newest living activity of the given class, or null. */
	public static Activity getLast(Class<? extends Activity> type) {
		for (int i = sActivities.size() - 1; i >= 0; i--) {
			if (type.isInstance(sActivities.get(i))) {
				return sActivities.get(i);
			}
		}
		return null;
	}

	/** Whether any of the app's activities is in the foreground. */
	public static boolean isAnyActive() {
		for (Activity activity : sActivities) {
			if (activity.mResumed) {
				return true;
			}
		}
		return false;
	}

	/** A new process starts with none of the app's activities alive. */
	static void forgetAll() {
		sActivities.clear();
	}

	static void finishAll() {
		// A copy is iterated, since onDestroy removes each activity from the list.
		for (Activity activity : new ArrayList<>(sActivities)) {
			activity.finish();
		}
	}

	/** Called once the activity has its theme, in onCreate: the place to colour the window. */
	protected void onThemed() {
	}

	public void setStatusBarColor(int color) {
		getWindow().setStatusBarColor(color);
	}
}
