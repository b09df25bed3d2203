/*
 * Feeds data messages from other attendees into a running meeting and checks the reaction. Mic and
 * camera turn off only when the receivers name this attendee's account id 1. Kick and terminate
 * end the meeting with the sender's name and role. A permission change makes the controller
 * refetch the room and update roles, and unknown types change nothing. The last tests check the
 * role codes, and that an attendee without moderation rights gets moderation controls only once
 * made moderator.
 */
package cz.dorvezo.softphone.chime

import android.Manifest
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.ali.Json
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.backend.ChimeMeetingsBackend
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.FieldChange
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback
import cz.dorvezo.softphone.chime.role.AttendeeRole
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Data messages from other attendees, and the role rules of the meeting screen. */
@RunWith(RobolectricTestRunner::class)
class MeetingDataMessagesTest : MeetingTestBase() {
    /**
     * Role code 2 maps to MODERATOR and 4 to GUEST.
     */
    private val moderator = attendee("a2", 2, "Jana", 2)
    private val guest = attendee("a3", 3, "Petr", 4)

    @Test
    fun micAndCameraAreTurnedOffOnlyWhenAddressedToThisAttendee() {
        startMeeting()
        join(moderator, guest)
        // Camera permission lets the video button turn video on, so the later DISABLE_CAMERA has
        // something to turn off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        click(R.id.video_button)
        // Addressed to account 3, the guest, so this attendee's mic stays on; the unknown type
        // sent next changes nothing either.
        receive(moderator, "DISABLE_MIC", listOf(3))
        receive(moderator, "SOMETHING_NEW")
        assertEquals(false, controller.isMicMuted.value)
        // Receivers [1] names this attendee; the mic message leaves the video as it was.
        receive(moderator, "DISABLE_MIC", listOf(1))
        assertEquals(true, controller.isMicMuted.value)
        assertEquals(true, controller.isVideoOn.value)
        receive(moderator, "DISABLE_CAMERA", listOf(1))
        assertEquals(false, controller.isVideoOn.value)
    }

    @Test
    fun kickEndsTheMeetingWithTheModeratorsName() {
        startMeeting()
        join(moderator)
        receive(moderator, "KICK_OUT", listOf(1))
        // The toast puts the sender's name first, then its role in parentheses, both taken from
        // the sender's external user id.
        assertEquals("Jana (MODERATOR) removed you from the meeting", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertEquals(false, controller.isInMeeting.value)
    }

    @Test
    fun terminateEndsTheMeetingEvenWhileTheScreenIsStopped() {
        startMeeting()
        join(moderator)
        // Even with the activity paused and stopped, the terminate message ends the meeting in the
        // controller.
        activityController.pause().stop()
        receive(moderator, "TERMINATE_MEETING")
        assertEquals(false, controller.isInMeeting.value)
    }

    @Test
    fun terminateEndsTheMeetingOnScreen() {
        startMeeting()
        join(moderator)
        receive(moderator, "TERMINATE_MEETING")
        assertEquals("Jana (MODERATOR) ended the meeting", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun permissionChangeFetchesTheMeetingAndTogglesTheRole() {
        startMeeting(createMeeting())
        val other = attendee("a2", 2, "Jana", 3)
        join(other)
        // Makes account 2 a moderator on the backend only, so the controller's copy of the room
        // stays stale until the message below arrives.
        ChimeMeetingsBackend.updateMeeting(room.id, arrayOf(FieldChange("moderators", Json(Json.Array().apply { add(2L) }))),
            room.version, object : MeetingHandlerCallback {
                override fun onUpdateMeeting(meetingRoom: ChimeMeetingRoom, info: StatusInfo) {}
            })
        idle()
        // The sender a4 never joined, yet the message still makes the controller fetch the room
        // and give a2 the MODERATOR role.
        receive(attendee("a4", 4, "Eva", 2), "MEETING_PERMISSIONS_CHANGED", listOf(2))
        assertEquals(listOf(2L), controller.meetingRoom!!.moderators.map { it.id })
        assertEquals(AttendeeRole.MODERATOR, controller.getAttendeeById("a2")!!.attendeeRole)
    }

    @Test
    fun roleCodesOfTheExternalUserId() {
        // null and any code outside 1..6, such as 7, map to NONE.
        assertEquals(listOf(AttendeeRole.NONE, AttendeeRole.OWNER, AttendeeRole.MODERATOR, AttendeeRole.AUTHORIZED_USER,
            AttendeeRole.GUEST, AttendeeRole.PSTN_GUEST, AttendeeRole.RECORDER, AttendeeRole.NONE),
            listOf(null, 1, 2, 3, 4, 5, 6, 7).map { AttendeeRole.from(it) })
    }

    @Test
    fun anAttendeeWithoutModerationRightsGetsNoModerationControls() {
        ChimeMeetingsBackend.moderatorJoined(ChimeMeetingsBackend.OTHER_MEETING_ID)
        startMeeting(ChimeMeetingsBackend.OTHER_MEETING_ID)
        // Joining a meeting this user does not own gives the AUTHORIZED_USER role.
        assertEquals(AttendeeRole.AUTHORIZED_USER, controller.getSelfAttendee()!!.attendeeRole)
        join(guest)
        val sheet = openParticipants()
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.mute_all_button).visibility)
        // Child 1 is the guest's row; child 0 is this attendee's own row.
        val row = sheet.findViewById<RecyclerView>(R.id.participant_list_view).getChildAt(1)
        assertEquals(View.GONE, row.findViewById<View>(R.id.more_view).visibility)
        // Without moderation rights, the mic click sends no data message.
        row.findViewById<View>(R.id.mic_view).performClick()
        assertTrue(audioVideo.sentDataMessages.isEmpty())
        (activity.supportFragmentManager.findFragmentByTag("MeetingParticipantsFragment") as DialogFragment).dismiss()
        val leave = leaveSheet()
        assertEquals(View.GONE, leave.findViewById<View>(R.id.end_meeting_all_view).visibility)
        // Once made moderator with the leave sheet still open, the sheet shows the end-for-all
        // option at once, and the meeting keeps running.
        controller.toggleModeratorRole(controller.getSelfAttendee()!!.attendeeId)
        idle()
        assertEquals(View.VISIBLE, leave.findViewById<View>(R.id.end_meeting_all_view).visibility)
        assertFalse(activity.isFinishing)
    }
}
