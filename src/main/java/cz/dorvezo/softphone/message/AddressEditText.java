package cz.dorvezo.softphone.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The address input. It tells its listener of each key event, including the delete key pressed on a soft
 * keyboard while the field is empty, which keyboards send as a deletion and not as a key.
 */
public class AddressEditText extends AppCompatEditText {
	private OnSoftKeyListener mOnSoftKeyListener;

	public AddressEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSoftKeyListener(OnSoftKeyListener listener) {
		mOnSoftKeyListener = listener;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key event is reported, hardware ones too, before the field handles it.
		if (mOnSoftKeyListener != null)
			mOnSoftKeyListener.onSoftKey(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		if (connection == null)
			return null;
		return new InputConnectionWrapper(connection, true) {
			@Override
			public boolean deleteSurroundingText(int beforeLength, int afterLength) {
				// A one-char backspace on an empty field is turned into a DEL key press, down then
				// up, so the listener sees it like a hardware key.
				if (length() == 0 && beforeLength == 1 && afterLength == 0) {
					return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
							&& sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
				}
				// Any other deletion goes ahead as the keyboard asked.
				return super.deleteSurroundingText(beforeLength, afterLength);
			}
		};
	}

	public interface OnSoftKeyListener {
		void onSoftKey(KeyEvent event);
	}
}
