/*
 * Adapts a single lambda into a MeetingHandlerCallback, so a create-meeting result can be handled
 * inline by the caller.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

class CreateMeetingCallback(private val function: (ChimeMeetingRoom, StatusInfo) -> Unit): MeetingHandlerCallback {
    override fun onCreateMeeting(meetingRoom: ChimeMeetingRoom, info: StatusInfo) {
        // No success check happens here, so the lambda also receives failed results.
        function(meetingRoom, info);
    }
}
