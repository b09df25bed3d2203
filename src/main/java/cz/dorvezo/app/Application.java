package cz.dorvezo.app;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import cz.dorvezo.ali.AndroidUtil;

/** The base of the app's Application: the listener registry, the cache-flush hooks and the terminator. */
public class Application extends android.app.Application {
	public static final ListenerRegistry listeners = new ListenerRegistry();
	/**
	 * Copy-on-write: hooks can be added or removed while the set is being run. Adding the same
	 * Runnable twice keeps one.
	 */
	public static final Set<Runnable> onFlushCache = new CopyOnWriteArraySet<>();
	public static final Terminator terminator = new Terminator();

	@Override
	public void onCreate() {
		super.onCreate();
		// A new process starts with no activities or listeners.
		Activity.forgetAll();
		listeners.clear();
		// Must come before anything calls AndroidUtil, which uses this context.
		AndroidUtil.init(this);
	}

	/** Ends the app: finishes every activity that is still open. */
	public static class Terminator {
		public void execute() {
			Activity.finishAll();
		}
	}
}
