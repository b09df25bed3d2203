/*
 * Declares the in-meeting screen's view contract: listeners receive the call-control clicks, and
 * the caller pushes mic, video, speaker-view, progress, roster and active-speaker state back
 * through the update methods.
 */
package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx
import cz.dorvezo.softphone.chime.data.RosterAttendee

interface MeetingActivityViewMvx :
  ObservableViewMvx<MeetingActivityViewMvx.Listener> {

  interface Listener {
    fun onMicClicked()
    fun onVideoClicked()
    fun onEndMeetingClicked()
    fun onRecordMeetingClicked()
    fun onInfoClicked()
    fun onChatClicked()
    fun onGridClicked()
    fun onGroupClicked()
    fun onSpeakerViewClicked()
    fun onScreenShareClick()
  }

  fun updateMicIcon(muted: Boolean)
  fun updateVideoIcon(videoStarted: Boolean)
  fun updateSpeakerView(isSpeakerViewOn: Boolean)
  fun progressDialog(show: Boolean)
  fun showAttendees(attendees: Collection<RosterAttendee>)
  fun updateAttendee(position: Int, attendee: RosterAttendee)
  fun updateActiveSpeaker(attendee: RosterAttendee)
  fun hideActiveSpeaker()
}
