/*
 * Adapts a lambda into the join-meeting handler of MeetingHandlerCallback and forwards all three
 * results unchanged.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.ChimeJoinMeetingInfo
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

/**
 * meetingInfo is nullable, so the lambda must handle a null join info alongside the room and
 * status.
 */
class JoinMeetingCallback(private val function: (ChimeJoinMeetingInfo?, ChimeMeetingRoom, StatusInfo) -> Unit): MeetingHandlerCallback {
    override fun onJoinMeeting(
        meetingInfo: ChimeJoinMeetingInfo?,
        meetingRoom: ChimeMeetingRoom,
        statusInfo: StatusInfo
    ) {
        function(meetingInfo, meetingRoom, statusInfo)
    }
}
