package cz.dorvezo.softphone.util;

import androidx.lifecycle.MutableLiveData;

/**
 * LiveData over a value that is changed in place: after a change the observers are told again, with the
 * same object.
 */
public class InternalLiveData<T> extends MutableLiveData<T> {
	public InternalLiveData(T value) {
		super(value);
	}

	/** Changes the current value in place, then tells the observers. */
	public void updateValue(OnUpdateCallback<T> callback) {
		// The callback changes the very object observers already hold.
		callback.onUpdate(getValue());
		notifyObservers();
	}

	/** Tells the observers of the current value again. */
	public void notifyObservers() {
		// LiveData.setValue must run on the main thread, so updateValue must too. Observers get
		// the same object again, changed.
		setValue(getValue());
	}

	public interface OnUpdateCallback<T> {
		void onUpdate(T value);
	}
}
