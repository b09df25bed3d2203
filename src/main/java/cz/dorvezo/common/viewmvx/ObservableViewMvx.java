package cz.dorvezo.common.viewmvx;

/** A view that tells its listeners of the user's actions. */
public interface ObservableViewMvx<L> extends ViewMvx {
	/**
	 * The listener is told of the view's events until it is unregistered.
	 */
	void registerListener(L listener);

	void unregisterListener(L listener);
}
