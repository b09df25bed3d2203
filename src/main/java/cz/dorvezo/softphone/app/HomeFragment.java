package cz.dorvezo.softphone.app;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cz.dorvezo.app.Application;

/**
 * A tab of the main screen. HomeActivity tells it when it is selected and deselected, asks it first about the back
 * key and takes its soft input mode; while it exists it receives the engine's callbacks that it implements.
 */
public abstract class HomeFragment extends Fragment {
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered from onCreate to onDestroy, so hidden tabs keep receiving callbacks.
		Application.listeners.register(this);
	}

	@Override
	public void onDestroy() {
		Application.listeners.unregister(this);
		super.onDestroy();
	}

	protected void onSelected() {
	}

	protected void onDeselected() {
	}

	/** Whether the fragment consumed the back key. */
	public boolean onBackPressed() {
		return false;
	}

	protected int getSoftInputMode() {
		// The default; a tab overrides it to change how the keyboard resizes the window.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
	}
}
