/*
 * Base for views that hold one root view and a set of listeners of type L. A subclass sets the
 * root first; every helper below then resolves through that root view's context, and listeners are
 * handed out as a copied set.
 */
package cz.dorvezo.common.viewmvx;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.LinkedHashSet;
import java.util.Set;

/** The base of the observable views: holds the root view and the listeners. */
public abstract class BaseObservableViewMvx<L> implements ObservableViewMvx<L> {
	/**
	 * Insertion-ordered set: registering the same listener twice keeps one entry, and listeners
	 * come back in registration order.
	 */
	private final Set<L> mListeners = new LinkedHashSet<>();
	private View mRootView;

	@Override
	public View getRootView() {
		return mRootView;
	}

	public void setRootView(View rootView) {
		mRootView = rootView;
	}

	@Override
	public void registerListener(L listener) {
		mListeners.add(listener);
	}

	@Override
	public void unregisterListener(L listener) {
		mListeners.remove(listener);
	}

	/**
	 * Returns a copy, so a listener may unregister itself while the caller is iterating without
	 * disturbing the loop.
	 */
	protected Set<L> getListeners() {
		return new LinkedHashSet<>(mListeners);
	}

	/**
	 * Needs setRootView to have been called first; getString, getColor and getDrawable all go
	 * through this context.
	 */
	protected Context getContext() {
		return mRootView.getContext();
	}

	protected <T extends View> T findViewById(int id) {
		return mRootView.findViewById(id);
	}

	protected String getString(int id) {
		return getContext().getString(id);
	}

	protected int getColor(int id) {
		return ContextCompat.getColor(getContext(), id);
	}

	protected Drawable getDrawable(int id) {
		return ContextCompat.getDrawable(getContext(), id);
	}
}
