/*
 * Declares the leave-meeting view contract: listeners get the two button clicks, and the caller
 * sets whether the end-for-all option applies.
 */
package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx

interface LeaveMeetingFragmentMvx :
  ObservableViewMvx<LeaveMeetingFragmentMvx.Listener> {

  interface Listener {
    fun onLeaveMeetingClicked()
    fun onEndMeetingForAllClicked()
  }

  fun updateView(ownerOrModerator: Boolean)
}
