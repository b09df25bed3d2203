package cz.dorvezo.softphone.graphics.drawable;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** Drawables made or changed for the app's views. */
public final class DrawableUtil {
	private DrawableUtil() {
	}

	/** The drawable, mirrored when the layout runs right to left. */
	public static Drawable getRtlMirroredDrawable(Drawable drawable) {
		// This changes the drawable that is passed in and returns that same drawable.
		drawable.setAutoMirrored(true);
		return drawable;
	}

	/** A rectangle of the colour with corners of the radius (pixels). */
	public static Drawable getRoundRect(int color, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	/** Paints the drawable in the colour. */
	public static void setDrawableColor(Drawable drawable, int color) {
		// mutate() keeps the filter from reaching other drawables that share this one's constant
		// state, such as other uses of the same resource.
		drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}
}
