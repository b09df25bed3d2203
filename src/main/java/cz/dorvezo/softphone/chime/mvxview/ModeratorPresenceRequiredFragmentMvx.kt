/*
 * View contract for waiting on a moderator; its listener hears only the cancel tap.
 */
package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx

interface ModeratorPresenceRequiredFragmentMvx :
    ObservableViewMvx<ModeratorPresenceRequiredFragmentMvx.Listener> {
    interface Listener {
        fun onCancelClicked()
    }
}
