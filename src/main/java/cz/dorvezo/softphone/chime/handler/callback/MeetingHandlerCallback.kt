package cz.dorvezo.softphone.chime.handler.callback

import cz.dorvezo.softphone.chime.data.ChimeAccount
import cz.dorvezo.softphone.chime.data.ChimeChatMessage
import cz.dorvezo.softphone.chime.data.ChimeJoinMeetingInfo
import cz.dorvezo.softphone.chime.data.ChimeMeetingAttempt
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.PageInfo
import cz.dorvezo.softphone.chime.data.StatusInfo

/**
 * Callback interface used to notify the state of a meeting operations.
 */
interface MeetingHandlerCallback {

    /**
     * Received the result of meeting creation request
     */
    fun onCreateMeeting(
        meetingRoom: ChimeMeetingRoom,
        info: StatusInfo,
    ) {
    }

    /**
     * Received the result of fetching meeting
     */
    fun onGetMeeting(
        meetingRoom: ChimeMeetingRoom,
        info: StatusInfo,
    ) {
    }

    /**
     * Received the result of updating the meeting
     */
    fun onUpdateMeeting(
        meetingRoom: ChimeMeetingRoom,
        info: StatusInfo,
    ) {
    }

    /**
     * Received the result of deleting the meeting
     */
    fun onDeleteMeeting(info: StatusInfo) {
    }

    /**
     * Received the result of terminate meeting
     */
    fun onTerminateMeeting(info: StatusInfo) {
    }

    /**
     * Received result of get meeting list
     */
    fun onGetMeetings(
        meetingRooms: Array<ChimeMeetingRoom>,
        pageInfo: PageInfo,
        info: StatusInfo,
    ) {
    }

    /**
     * Received result of joining a meeting
     */
    fun onJoinMeeting(
        meetingInfo: ChimeJoinMeetingInfo?,
        meetingRoom: ChimeMeetingRoom,
        statusInfo: StatusInfo,
    ) {
    }

    /**
     * Received result of getting account information
     */
    fun onGetAccount(
        chimeAccount: ChimeAccount,
        info: StatusInfo,
    ) {
    }

    /**
     * Received result of updating account information
     */
    fun onUpdateAccount(
        chimeAccount: ChimeAccount,
        info: StatusInfo,
    ) {
    }

    /**
     * Received result of get meeting attempt list
     */
    fun onGetJoinAttempts(
        joinAttempts: Array<ChimeMeetingAttempt>,
        pageInfo: PageInfo,
        info: StatusInfo
    ) {
    }

    /**
     * Received result of remove attendee from meeting
     */
    fun onKickAttendee(info: StatusInfo) {
    }

    /**
     * Received result of sending message
     */
    fun onMessageSentResult(messageId: String, info: StatusInfo) {
    }

    /**
     * Received result of list of message
     */
    fun onGetMessages(
        messages: Array<ChimeChatMessage>,
        pageStart: String,
        info: StatusInfo
    ) {
    }
}
