/*
 * Checks, as owner of the meeting, that the participants sheet's actions reach the others as data
 * messages and reach the backend: mute all, mute one, stop video, kick, and making or revoking a
 * moderator. lastSent reduces each check to the message type and its receivers.
 */
package cz.dorvezo.softphone.chime

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.backend.ChimeMeetingsBackend
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback
import cz.dorvezo.softphone.chime.role.AttendeeRole
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The participants sheet's actions, as the owner of the meeting. */
@RunWith(RobolectricTestRunner::class)
class MeetingParticipantsTest : MeetingTestBase() {
    /**
     * Account id 2 with role code 3, AUTHORIZED_USER.
     */
    private val jana = attendee("a2", 2, "Jana", 3)

    /** The row of the other attendee (the local attendee is first). */
    private fun row(sheet: View): View = sheet.findViewById<RecyclerView>(R.id.participant_list_view).getChildAt(1)

    /**
     * The row's more view opens a dialog, and the option is clicked in the latest dialog; idle()
     * then lets the resulting backend call and data message finish.
     */
    private fun moreOption(sheet: View, option: Int) {
        row(sheet).findViewById<View>(R.id.more_view).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(option).performClick()
        idle()
    }

    /**
     * Receivers come back null when the message has no receivers key, as with mute all.
     */
    private fun lastSent() = sent().last().let { it["messageType"]!!.asString() to it["receivers"]?.asArray()?.map { id -> id.asLong() } }

    @Test
    fun muteAllMuteOneAndStopVideoAreSentAsDataMessages() {
        startMeeting()
        join(jana)
        val sheet = openParticipants()
        sheet.findViewById<View>(R.id.mute_all_button).performClick()
        assertEquals("DISABLE_MIC" to null, lastSent())
        row(sheet).findViewById<View>(R.id.mic_view).performClick()
        assertEquals("DISABLE_MIC" to listOf(2L), lastSent())
        row(sheet).findViewById<View>(R.id.video_view).performClick()
        assertEquals("DISABLE_CAMERA" to listOf(2L), lastSent())
    }

    @Test
    fun kickTellsTheAttendeeAndTheBackend() {
        startMeeting()
        var kickedId = ""
        // Joins through the backend first so the attendee id exists there, which lets kickSucceeds
        // tell afterwards whether the kick reached the backend.
        ChimeMeetingsBackend.joinMeeting(room.id, "", object : MeetingHandlerCallback {
            override fun onJoinMeeting(info: cz.dorvezo.softphone.chime.data.ChimeJoinMeetingInfo?, meetingRoom: cz.dorvezo.softphone.chime.data.ChimeMeetingRoom, statusInfo: StatusInfo) {
                kickedId = info!!.attendeeInfo.attendeeId
            }
        })
        idle()
        join(attendee(kickedId, 2, "Jana", 3))
        moreOption(openParticipants(), R.id.kick_user_view)
        assertEquals("KICK_OUT" to listOf(2L), lastSent())
        // false means the backend no longer has that attendee in the meeting.
        assertFalse(kickSucceeds(kickedId))
    }

    @Test
    fun moderatorIsMadeAndRevokedOnTheBackend() {
        // createMeeting gives a meeting of this user's that is not the personal room.
        startMeeting(createMeeting())
        join(jana)
        val sheet = openParticipants()
        moreOption(sheet, R.id.make_moderator_view)
        assertEquals(listOf(2L), controller.meetingRoom!!.moderators.map { it.id })
        assertEquals(AttendeeRole.MODERATOR, controller.getAttendeeById("a2")!!.attendeeRole)
        // The permission change is sent only to the promoted account 2.
        assertEquals("MEETING_PERMISSIONS_CHANGED" to listOf(2L), lastSent())
        moreOption(sheet, R.id.revoke_moderator_view)
        assertEquals(emptyList<Long>(), controller.meetingRoom!!.moderators.map { it.id })
        // Revoking returns a2 to the role of its code 3.
        assertEquals(AttendeeRole.AUTHORIZED_USER, controller.getAttendeeById("a2")!!.attendeeRole)
    }
}
