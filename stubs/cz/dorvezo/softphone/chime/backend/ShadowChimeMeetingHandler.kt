// Stand-in for the native engine library behind ChimeMeetingHandler's natives (it can't be had): a Robolectric
// shadow, registered in robolectric.properties, that hands each native call to ChimeMeetingsBackend.
package cz.dorvezo.softphone.chime.backend

import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.FieldChange
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler", isInAndroidSdk = false)
class ShadowChimeMeetingHandler {
    @Implementation
    fun createMeeting(meetingRoom: ChimeMeetingRoom, callback: MeetingHandlerCallback): Int =
        ChimeMeetingsBackend.createMeeting(meetingRoom, callback)

    @Implementation
    fun getAccount(callback: MeetingHandlerCallback): Int = ChimeMeetingsBackend.getAccount(callback)

    @Implementation
    fun joinMeeting(meetingId: Long, password: String, callback: MeetingHandlerCallback): Int =
        ChimeMeetingsBackend.joinMeeting(meetingId, password, callback)

    @Implementation
    fun terminateMeeting(meetingId: Long, callback: MeetingHandlerCallback): Int =
        ChimeMeetingsBackend.terminateMeeting(meetingId, callback)

    @Implementation
    fun sendChatMessage(meetingId: Long, message: String, callback: MeetingHandlerCallback): Int =
        ChimeMeetingsBackend.sendChatMessage(meetingId, message, callback)

    @Implementation
    fun getChatMessages(meetingId: Long, callback: MeetingHandlerCallback, pageStart: String, notBefore: String, size: Int): Int =
        ChimeMeetingsBackend.getChatMessages(meetingId, callback, pageStart, notBefore, size)

    @Implementation
    fun updateMeeting(meetingId: Long, fieldChanges: Array<FieldChange>, version: Long, callback: MeetingHandlerCallback): Int =
        ChimeMeetingsBackend.updateMeeting(meetingId, fieldChanges, version, callback)

    @Implementation
    fun cancelRequest(requestId: Int): Boolean = ChimeMeetingsBackend.cancelRequest(requestId)

    @Implementation
    fun updateAccount(accountId: Long, fieldChanges: Array<FieldChange>, version: Long, callback: MeetingHandlerCallback): Int =
        ChimeMeetingsBackend.updateAccount(accountId, fieldChanges, version, callback)

    @Implementation
    fun getMeeting(meetingId: Long, callback: MeetingHandlerCallback): Int = ChimeMeetingsBackend.getMeeting(meetingId, callback)

    @Implementation
    fun getMeetings(callback: MeetingHandlerCallback, page: Int, size: Int): Int =
        ChimeMeetingsBackend.getMeetings(callback, page, size)

    @Implementation
    fun getJoinAttempts(callback: MeetingHandlerCallback, page: Int, size: Int): Int =
        ChimeMeetingsBackend.getJoinAttempts(callback, page, size)

    @Implementation
    fun deleteMeeting(meetingId: Long, callback: MeetingHandlerCallback): Int =
        ChimeMeetingsBackend.deleteMeeting(meetingId, callback)

    @Implementation
    fun kickAttendee(attendeeId: String, meetingId: Long, callback: MeetingHandlerCallback): Int =
        ChimeMeetingsBackend.kickAttendee(attendeeId, meetingId, callback)
}
