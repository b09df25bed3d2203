package cz.dorvezo.softphone.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** A round action button: an icon over a background that ripples when pressed. */
public class FloatActionButton extends ImageButton {
	public FloatActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the icon of the button. */
	public static void setActionDrawable(FloatActionButton button, Drawable drawable) {
		// Static form for callers holding the button, such as layout bindings.
		button.setIconDrawable(drawable);
	}

	public void setIconDrawable(Drawable drawable) {
		setImageDrawable(drawable);
	}

	/**
	 * Lets the background ripple in the colour when pressed, within a mask of the shape, a {@link GradientDrawable}
	 * shape (1 is an oval).
	 */
	public void setBackgroundRippleColor(int color, int shape) {
		GradientDrawable mask = new GradientDrawable();
		mask.setShape(shape);
		// A ripple mask uses only alpha; opaque white makes the whole shape the ripple area.
		mask.setColor(Color.WHITE);
		// The current background becomes the ripple's content. A second call wraps the first
		// ripple too.
		setBackground(new RippleDrawable(ColorStateList.valueOf(color), getBackground(), mask));
	}
}
