package cz.dorvezo.softphone.chime.interfaces

import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom

/**
 * Interface to communicate with the activity when performing meeting action
 * such as joining, sharing meeting url, etc
 */
interface MeetingActionInterface : OnCancelListener {

    /**
     * Event fired when meeting information is ready and opens up pre-meeting page
     */
    fun onMeetingSetup(room: ChimeMeetingRoom) {}

    /**
     * Event when user request to join meeting from
     */
    fun onJoinMeeting(meetingId: Long) {}

    /**
     * Event when sharing meeting url is clicked
     */
    fun onShareMeetingLink(invitationLink: String) {}

    /**
     * Trigger when showing progress sheet dialog is needed
     */
    fun onShowProgressDialog(show: Boolean = false) {}
}
