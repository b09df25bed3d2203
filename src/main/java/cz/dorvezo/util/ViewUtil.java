package cz.dorvezo.util;

import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

/** Helpers for the app's views and dialogs. */
public final class ViewUtil {
	private ViewUtil() {
	}

	/** Once the dialog is shown, gives its buttons the theme's accent colour. */
	public static void setDialogShowListener(AlertDialog dialog) {
		// Buttons exist only once the dialog is built, so the colour is applied when it shows.
		// This replaces any show listener set earlier.
		dialog.setOnShowListener(shown -> {
			TypedValue accent = new TypedValue();
			// The resolved data is used as a plain colour value.
			dialog.getContext().getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, accent, true);
			// Covers all three buttons, including any that the dialog did not set.
			for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
				dialog.getButton(which).setTextColor(accent.data);
			}
		});
	}

	public static final class API {
		private API() {
		}

		/** Sets the menu's item titles in the app's font, and those of its submenus when asked. */
		public static void applyFontToMenu(Menu menu, boolean withSubMenus) {
			// Changes only the titles. Each becomes a span in the app's font, and submenus are
			// recursed into only when asked.
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				item.setTitle(Util.getFontSpannableString(item.getTitle().toString()));
				if (withSubMenus && item.hasSubMenu()) {
					applyFontToMenu(item.getSubMenu(), true);
				}
			}
		}
	}
}
