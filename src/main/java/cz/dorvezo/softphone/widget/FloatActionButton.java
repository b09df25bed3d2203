package cz.dorvezo.softphone.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/** A round action button showing an icon. */
public class FloatActionButton extends ImageButton {
	public FloatActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setActionDrawable(FloatActionButton button, Drawable drawable) {
		button.setIconDrawable(drawable);
	}
}
