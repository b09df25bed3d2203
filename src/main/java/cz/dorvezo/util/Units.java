package cz.dorvezo.util;

import cz.dorvezo.ali.AndroidUtil;

/** Conversions of sizes to pixels of the screen. */
public final class Units {
	private Units() {
	}

	/** Pixels of the given density-independent pixels, rounded. */
	public static int dp(int dp) {
		// With a density of 1.5, 3 dp is 4.5 px, and Math.round gives 5.
		return Math.round(dp * AndroidUtil.getApplicationContext().getResources().getDisplayMetrics().density);
	}
}
