package cz.dorvezo.app;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The objects that listen to the engine: each registered object receives the callbacks of every listener
 * interface that it implements.
 */
public class ListenerRegistry {
	/**
	 * Copy-on-write, so listeners may register or unregister while get is iterating.
	 */
	private final List<Object> mListeners = new CopyOnWriteArrayList<>();

	public void register(Object listener) {
		// A second registration of an equal object is ignored.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unregister(Object listener) {
		mListeners.remove(listener);
	}

	public void clear() {
		mListeners.clear();
	}

	/** The registered objects that implement {@code type}, in the order of registration. */
	public <T> List<T> get(Class<T> type) {
		// Always a new list, so later changes to the registry do not affect it.
		List<T> result = new ArrayList<>();
		for (Object listener : mListeners) {
			if (type.isInstance(listener)) {
				result.add(type.cast(listener));
			}
		}
		return result;
	}
}
