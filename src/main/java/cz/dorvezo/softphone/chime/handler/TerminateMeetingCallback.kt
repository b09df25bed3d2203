package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

/**
 * TerminateMeetingCallback
 *
 * Meeting handler callback that reports the result of
 * terminating a meeting.
 *
 * @param terminateMeetingCallback callback called when termination is done.
 */
class TerminateMeetingCallback(private val terminateMeetingCallback: (statusInfo: StatusInfo) -> Unit): MeetingHandlerCallback {
    /**
     * Only termination results reach the lambda, on whatever thread the meeting handler calls this
     * override from.
     */
    override fun onTerminateMeeting(statusInfo: StatusInfo) {
        terminateMeetingCallback(statusInfo)
    }
}
