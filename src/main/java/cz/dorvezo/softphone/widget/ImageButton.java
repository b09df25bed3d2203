package cz.dorvezo.softphone.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/** A button showing an icon, whose background ripples in a colour when pressed. */
public class ImageButton extends AppCompatImageButton {
	public ImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A transparent background that ripples in the colour, within the shape (a {@link GradientDrawable} shape,
	 * e.g. {@link GradientDrawable#OVAL}).
	 */
	public void setBackgroundRippleColor(int color, int shape) {
		GradientDrawable mask = new GradientDrawable();
		mask.setShape(shape);
		mask.setColor(Color.WHITE);
		// No content layer: any previous background is replaced, and only the ripple is drawn.
		setBackground(new RippleDrawable(ColorStateList.valueOf(color), null, mask));
	}

	public void setIconDrawable(Drawable drawable) {
		setImageDrawable(drawable);
	}
}
