/*
 * Builds the waiting view and forwards its one cancel tap to every registered listener.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.softphone.R

/**
 * Tells that the meeting waits for its moderator, with a button to stop waiting.
 */
class ModeratorPresenceRequiredFragmentMvxImpl(
    inflater: LayoutInflater,
    container: ViewGroup?
) : BaseObservableViewMvx<ModeratorPresenceRequiredFragmentMvx.Listener>(),
    ModeratorPresenceRequiredFragmentMvx {

    init {
        // Not attached here because attachToRoot is false; the owner places rootView in its
        // container. rootView is set before the button lookup below.
        rootView = inflater.inflate(R.layout.chime_moderator_presence_required, container, false)
        findViewById<View>(R.id.cancel_button).setOnClickListener {
            // Each registered listener hears the tap; with none registered, the tap does nothing.
            listeners.forEach { it.onCancelClicked() }
        }
    }
}
