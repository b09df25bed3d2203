package cz.dorvezo.softphone.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import cz.dorvezo.ali.AndroidUtil;

/** A contact's default picture: the first letter of the name on a circle (or square) whose colour follows the key. */
public class AvatarDrawable extends Drawable {
	private static final int[] COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFF8E24AA, 0xFFFB8C00, 0xFF00897B};

	private final Paint mBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String mInitial;
	private final boolean mRound;

	private AvatarDrawable(String name, String key, int textSize, boolean round) {
		// Takes the first code point, not the first char, so a letter made of two chars is not
		// split. A null or empty name draws no letter.
		mInitial = TextUtils.isEmpty(name) ? "" : name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase();
		// The same key always gets the same colour. hashCode() can be negative, so the remainder
		// lies in -5..5 and abs brings it into 0..5; a remainder of -2 picks colour 2. A null key
		// gets the empty key's colour.
		mBackground.setColor(COLORS[Math.abs((key == null ? "" : key).hashCode() % COLORS.length)]);
		mText.setColor(Color.WHITE);
		mText.setTextSize(textSize);
		mText.setTextAlign(Paint.Align.CENTER);
		mRound = round;
	}

	/** The default picture of a name, coloured by the key (a URI or an id). */
	public static Drawable getDefaultImage(String name, String key, int textSize, boolean round) {
		return new AvatarDrawable(name, key, textSize, round);
	}

	/** The default picture drawn into a square bitmap of that size, for a notification's large icon. */
	public static Bitmap getDefaultNotificationBitmap(String name, String key, int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// The letter is half the icon's size: a 128-pixel icon gets a 64-pixel letter.
		Drawable drawable = new AvatarDrawable(name, key, size / 2, true);
		drawable.setBounds(0, 0, size, size);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The contact's photo in a circle, or the default picture when there is no photo. */
	public static Drawable getDrawableFromBitmap(Bitmap bitmap, String name, String key) {
		if (bitmap == null) {
			// Sizes the letter as 20 scaled pixels, so it follows the user's font size as well as
			// the screen density.
			return getDefaultImage(name, key, (int) (20 * Resources.getSystem().getDisplayMetrics().scaledDensity), true);
		}
		RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(AndroidUtil.getApplicationContext().getResources(), bitmap);
		drawable.setCircular(true);
		return drawable;
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		Rect bounds = getBounds();
		if (mRound) {
			canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, mBackground);
		} else {
			canvas.drawRect(bounds, mBackground);
		}
		// ascent is negative and descent positive, so this centres the glyphs on the bounds. With
		// ascent -30 and descent 8, the baseline sits 11 pixels below the centre.
		float baseline = bounds.exactCenterY() - (mText.descent() + mText.ascent()) / 2;
		canvas.drawText(mInitial, bounds.exactCenterX(), baseline, mText);
	}

	@Override
	public void setAlpha(int alpha) {
		mBackground.setAlpha(alpha);
		mText.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mBackground.setColorFilter(colorFilter);
		mText.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Translucent because the circle leaves the corners empty and setAlpha() can fade it.
		return PixelFormat.TRANSLUCENT;
	}
}
