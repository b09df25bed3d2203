package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

/**
 * KickAttendeeCallback
 *
 * Meeting handler callback that reports the result of kicking an attendee.
 *
 * @param onKickAttendee Callback invoked with the resulting StatusInfo
 */
class KickAttendeeCallback(private val onKickAttendee: (statusInfo: StatusInfo) -> Unit): MeetingHandlerCallback {
    /**
     * Only this override forwards to the lambda; other MeetingHandlerCallback events fall back to
     * the interface's own handling.
     */
    override fun onKickAttendee(info: StatusInfo) {
        // The explicit this qualifier selects the constructor property, since the lambda shares
        // the overridden method's name.
        this.onKickAttendee.invoke(info)
    }
}
