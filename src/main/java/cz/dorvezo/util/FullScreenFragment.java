package cz.dorvezo.util;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

/**
 * Shows a view (e.g. a web page's video) over the whole screen of the owner's activity until it is closed or the
 * user goes back; then runs the close callback.
 */
public class FullScreenFragment extends Fragment {
	private static final String BACK_STACK_NAME = "fullScreen";

	private View mView;
	private Runnable mOnClose;

	/**
	 * Each call makes a new fragment, and the interface keeps working on that one instance.
	 */
	public static FullScreenInterface getFullScreen() {
		FullScreenFragment fragment = new FullScreenFragment();
		return new FullScreenInterface() {
			@Override
			public void showFullScreen(View view, LifecycleOwner owner, Runnable onClose) {
				fragment.mView = view;
				fragment.mOnClose = onClose;
				// The owner must be a Fragment or a FragmentActivity. Any other LifecycleOwner
				// fails this cast.
				FragmentActivity activity = owner instanceof Fragment ? ((Fragment) owner).requireActivity() : (FragmentActivity) owner;
				// Adding over android.R.id.content covers the activity's own views. The named
				// back-stack entry lets both back and closeFullScreen take it down.
				activity.getSupportFragmentManager().beginTransaction()
						.add(android.R.id.content, fragment)
						.addToBackStack(BACK_STACK_NAME)
						.commit();
			}

			@Override
			public void closeFullScreen() {
				if (fragment.isAdded()) {
					// INCLUSIVE pops the named entry itself as well as anything above it. The
					// check skips the call when the fragment is not shown.
					fragment.getParentFragmentManager().popBackStack(BACK_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(inflater.getContext());
		frame.setBackgroundColor(Color.BLACK);
		// The view fills the frame. The black background shows wherever the view leaves space.
		frame.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		return frame;
	}

	@Override
	public void onDestroyView() {
		// The flag is cleared and mView detached before onClose runs, so the callback sees the
		// window restored. A view has only one parent, so it must leave this frame before it can
		// be shown elsewhere.
		requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		((ViewGroup) requireView()).removeView(mView);
		super.onDestroyView();
		mOnClose.run();
	}

	public interface FullScreenInterface {
		/** Shows the view full screen over the owner (an activity or a fragment); onClose runs when it closes. */
		void showFullScreen(View view, LifecycleOwner owner, Runnable onClose);

		void closeFullScreen();
	}
}
