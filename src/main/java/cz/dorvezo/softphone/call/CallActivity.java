package cz.dorvezo.softphone.call;

import android.content.Context;
import android.content.Intent;

import cz.dorvezo.app.Activity;

/** The call screen; notifications open it for the call given by the extra "eventId". */
public class CallActivity extends Activity {
	/** The intent that opens the call screen from outside an activity, e.g. as a full-screen intent. */
	public static Intent getStartCallActivityIntent(Context context, boolean incoming) {
		// Starting an activity from a context that is not an activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		return new Intent(context, CallActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("incoming", incoming);
	}
}
