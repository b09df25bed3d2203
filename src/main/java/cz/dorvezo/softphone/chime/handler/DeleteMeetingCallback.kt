/*
 * Wraps a lambda as the delete-meeting handler and forwards the status to it.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

class DeleteMeetingCallback(private val function: (StatusInfo) -> Unit): MeetingHandlerCallback {
    override fun onDeleteMeeting(info: StatusInfo) {
        // Failed statuses reach the lambda too.
        function(info);
    }
}
