// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): the engine's callbacks, delivered to the objects registered with Application.listeners.
package cz.dorvezo.libsoftphone.support;

import cz.dorvezo.libsoftphone.network.Network;

public final class Listeners {
	private Listeners() {
	}

	public interface OnNetworkChangeDetected {
		void onNetworkChangeDetected(Network networkAfter);
	}
}
