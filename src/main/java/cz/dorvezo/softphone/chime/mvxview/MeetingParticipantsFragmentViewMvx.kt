/*
 * View of a meeting's participants. refreshData hands it the attendees to show. Its listener
 * receives cancel and mute-all taps, and per-attendee actions on microphone, video, removal and
 * moderator rights, each keyed by the attendee's id.
 */
package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx
import cz.dorvezo.softphone.chime.data.RosterAttendee

interface MeetingParticipantsFragmentViewMvx : ObservableViewMvx<MeetingParticipantsFragmentViewMvx.Listener> {

    fun refreshData(attendees: Collection<RosterAttendee>)

    interface Listener {
        fun onCancelClicked()
        fun onMuteAllClicked()
        fun onMicClicked(attendeeId: String)
        fun onVideoClicked(attendeeId: String)
        fun onKickAttendeeClicked(attendeeId: String)
        fun onMakeModeratorClicked(attendeeId: String)
        fun onRevokeModeratorClicked(attendeeId: String)
    }
}
