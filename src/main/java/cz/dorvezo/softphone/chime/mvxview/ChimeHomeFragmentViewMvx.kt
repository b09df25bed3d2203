/*
 * Observable home screen view whose listeners hear about meeting setup, joining by a text ID, the
 * personal meeting and sharing.
 */
package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx

interface ChimeHomeFragmentViewMvx : ObservableViewMvx<ChimeHomeFragmentViewMvx.Listener> {
    interface Listener {
        fun onCreateMeetingSetupClicked()
        fun onJoinMeetingClicked(meetingId: String)
        fun onPersonalMeetingClicked()
        fun onShareMeetingClicked()
    }
}
