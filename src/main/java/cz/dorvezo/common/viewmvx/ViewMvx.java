package cz.dorvezo.common.viewmvx;

import android.view.View;

/** A view of the MVX pattern: owns a view hierarchy. */
public interface ViewMvx {
	/**
	 * The top of the hierarchy the view owns, the one to put on screen.
	 */
	View getRootView();
}
