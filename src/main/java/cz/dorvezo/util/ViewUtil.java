package cz.dorvezo.util;

import android.content.DialogInterface;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;

/** Helpers for the app's views and dialogs. */
public final class ViewUtil {
	private ViewUtil() {
	}

	/** Once the dialog is shown, gives its buttons the theme's accent colour. */
	public static void setDialogShowListener(AlertDialog dialog) {
		dialog.setOnShowListener(shown -> {
			TypedValue accent = new TypedValue();
			dialog.getContext().getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, accent, true);
			for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
				dialog.getButton(which).setTextColor(accent.data);
			}
		});
	}
}
