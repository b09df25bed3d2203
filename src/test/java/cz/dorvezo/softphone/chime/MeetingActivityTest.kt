/*
 * Tests MeetingActivity with state and helpers inherited from MeetingTestBase. Each test starts a
 * meeting, acts on the screen or the controller, and checks controller state, views, or the data
 * messages sent. The activity field is reassigned after each recreation, so views are always
 * looked up from the current instance. The VideoStreamBroadcaster case runs alone, without a
 * meeting.
 */
package cz.dorvezo.softphone.chime

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.libsoftphone.data.Call
import cz.dorvezo.libsoftphone.event.EngineFeed
import cz.dorvezo.libsoftphone.event.Event
import cz.dorvezo.softphone.chime.fragment.ChimeConversationFragment
import cz.dorvezo.softphone.chime.fragment.MeetingInfoFragment
import cz.dorvezo.softphone.chime.data.VideoStreamBroadcaster
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl.DefaultEglCoreFactory
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl.SurfaceRenderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MeetingActivityTest : MeetingTestBase() {
    /**
     * A getter rather than a stored view, so each read looks in the current activity and stays
     * valid after recreation.
     */
    private val tiles: RecyclerView
        get() = activity.findViewById(R.id.attendees_view)

    @Test
    fun meetingRunsWithTheLocalAttendeeAndSurvivesRecreation() {
        startMeeting()
        assertEquals(true, controller.isInMeeting.value)
        assertTrue(controller.getSelfAttendee()!!.isSelf)
        assertEquals(1, tiles.adapter!!.itemCount)
        activityController.recreate()
        activity = activityController.get()
        idle()
        assertEquals(1, (activity.findViewById<RecyclerView>(R.id.attendees_view)).adapter!!.itemCount)
    }

    private fun recreate() {
        // activity is reassigned because recreation replaces the instance.
        activityController.recreate()
        activity = activityController.get()
        idle()
    }

    /**
     * Sheets are DialogFragments found by tag, so after recreation this returns the restored one;
     * the cast fails if it is gone.
     */
    private fun sheet(tag: String) = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()

    @Test
    fun openChatSheetsAndInfoPanelSurviveRecreation() {
        startMeeting()
        click(R.id.chat_button)
        recreate()
        // The chat sheet is restored by recreation and still sends: exactly one NEW_CHAT_MESSAGE
        // data message goes out.
        sheet("ChimeConversationFragment").findViewById<EditText>(R.id.compose_message_view).setText("Hello")
        sheet("ChimeConversationFragment").findViewById<View>(R.id.send_message_view).performClick()
        idle()
        assertEquals("NEW_CHAT_MESSAGE", sent().single()["messageType"]!!.asString())
        // With a second attendee, the restored participants sheet lists two rows.
        join(attendee("a2", 2, "Jana", 3))
        openParticipants()
        recreate()
        assertEquals(2, sheet("MeetingParticipantsFragment").findViewById<RecyclerView>(R.id.participant_list_view).childCount)
        click(R.id.info_button)
        recreate()
        // cancel_view closes the restored info panel.
        activity.findViewById<View>(R.id.cancel_view).performClick()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.meeting_info_view))
        leaveSheet()
        recreate()
        // The restored leave sheet still offers ending for all, and using it finishes the
        // activity.
        val endForAll = sheet("LeaveMeetingFragment").findViewById<View>(R.id.end_meeting_all_view)
        assertEquals(View.VISIBLE, endForAll.visibility)
        endForAll.performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun screenRecreatedAfterItsMeetingEndedCloses() {
        startMeeting()
        // State is saved while the meeting runs, and the meeting then ends. A new activity created
        // from that state and the same intent is already finishing.
        val saved = Bundle().also { activityController.saveInstanceState(it) }
        controller.endMeeting()
        idle()
        assertTrue(Robolectric.buildActivity(MeetingActivity::class.java, activity.intent).create(saved).get().isFinishing)
    }

    @Test
    fun meetingStartsOnADeviceWithoutCamera() {
        // Removing camera ids 0 and 1 leaves the device without cameras.
        cameras.removeCamera("0")
        cameras.removeCamera("1")
        startMeeting()
        assertEquals(true, controller.isInMeeting.value)
    }

    @Test
    fun aViewAddedAfterTheOnlyOneWasRemovedBindsTheTileAgain() {
        // The flag passed to the callback is true for the first view, and true again for a view
        // added after that view was removed.
        val broadcaster = VideoStreamBroadcaster(DefaultEglCoreFactory())
        val firstBound = mutableListOf<Boolean>()
        val view = SurfaceRenderView(RuntimeEnvironment.getApplication(), null)
        broadcaster.addVideoView(view) { firstBound.add(it) }
        broadcaster.removeVideoView(view) {}
        broadcaster.addVideoView(SurfaceRenderView(RuntimeEnvironment.getApplication(), null)) { firstBound.add(it) }
        assertEquals(listOf(true, true), firstBound)
    }

    @Test
    fun micButtonMutesAndUnmutes() {
        startMeeting()
        click(R.id.mic_button)
        assertEquals(true, controller.isMicMuted.value)
        // Muting shows in both the controller flag and the self attendee.
        assertTrue(controller.getSelfAttendee()!!.isMuted)
        click(R.id.mic_button)
        assertEquals(false, controller.isMicMuted.value)
        assertFalse(controller.getSelfAttendee()!!.isMuted)
    }

    @Test
    fun videoButtonTogglesTheCameraOnceAllowed() {
        startMeeting()
        // Without the CAMERA permission, the button leaves video off.
        click(R.id.video_button)
        assertEquals(false, controller.isVideoOn.value)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        click(R.id.video_button)
        assertEquals(true, controller.isVideoOn.value)
        val tile = controller.getAttendeeVideoTile(controller.getSelfAttendee()!!.attendeeId)!!
        assertTrue(tile.videoTileState.isLocalTile)
        // The self tile is local, and its id is the one recorded as localTileId.
        assertEquals(tile.videoTileState.tileId, controller.meetingModel.localTileId)
        assertEquals(View.VISIBLE, tiles.getChildAt(0).findViewById<View>(R.id.video_tile_view).visibility)
        click(R.id.video_button)
        assertEquals(false, controller.isVideoOn.value)
        // Turning video off removes the tile state.
        assertTrue(controller.videoTilesStates.isEmpty())
    }

    @Test
    fun cameraOffBringsBackThePlaceholder() {
        startMeeting()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        click(R.id.video_button)
        click(R.id.video_button)
        val tile = tiles.getChildAt(0)
        // After turning video on and off, the first tile shows its placeholder again instead of
        // the video view.
        assertEquals(View.GONE, tile.findViewById<View>(R.id.video_tile_view).visibility)
        assertEquals(View.VISIBLE, tile.findViewById<View>(R.id.default_tile_view).visibility)
    }

    @Test
    fun speakerViewShowsTheOtherAttendeeAndGalleryShowsTheGrid() {
        startMeeting()
        // A second attendee gives speaker view someone to show, so the speaker name is Jana rather
        // than the self attendee.
        join(attendee("a2", 2, "Jana", 3))
        click(R.id.speaker_view_button)
        assertTrue(controller.isSpeakerViewOn)
        // GridLayoutManager extends LinearLayoutManager, so speaker view is checked to be linear
        // but not grid.
        assertTrue(tiles.layoutManager is LinearLayoutManager && tiles.layoutManager !is GridLayoutManager)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.active_speaker_view).visibility)
        assertEquals("Jana", activity.findViewById<TextView>(R.id.speaker_name_view).text.toString())
        click(R.id.grid_button)
        assertFalse(controller.isSpeakerViewOn)
        assertTrue(tiles.layoutManager is GridLayoutManager)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.active_speaker_view).visibility)
    }

    @Test
    fun infoPanelCopiesTheMeetingIdAndBackClosesIt() {
        startMeeting()
        click(R.id.info_button)
        val info = activity.supportFragmentManager.findFragmentById(R.id.meeting_info_view) as MeetingInfoFragment
        val idView = info.requireView().findViewById<View>(R.id.meeting_id_view)
        assertEquals(room.id.toString(), idView.findViewById<TextView>(R.id.info_text_view).text.toString())
        // The info icon copies the id and confirms it with a toast.
        idView.findViewById<View>(R.id.info_icon_view).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(room.id.toString(), clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(activity.getString(R.string.chime_meeting_meeting_id_copied), ShadowToast.getTextOfLatestToast())
        // Back closes only the info panel, and the activity keeps running.
        activity.onBackPressed()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.meeting_info_view))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun leaveEndsTheMeetingHere() {
        startMeeting()
        leaveSheet().findViewById<View>(R.id.leave_meeting_view).performClick()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(false, controller.isInMeeting.value)
        // Leaving sends no data message, unlike ending for all.
        assertTrue(audioVideo.sentDataMessages.isEmpty())
    }

    @Test
    fun endForAllTellsTheOthersAndTerminatesTheMeeting() {
        startMeeting()
        val self = controller.getSelfAttendee()!!.attendeeId
        leaveSheet().findViewById<View>(R.id.end_meeting_all_view).performClick()
        idle()
        assertEquals("TERMINATE_MEETING", sent().single()["messageType"]!!.asString())
        assertTrue(activity.isFinishing)
        // Once TERMINATE_MEETING is sent, kickSucceeds returns false for the self attendee.
        assertFalse(kickSucceeds(self))
    }

    @Test
    fun anEstablishedPhoneCallEndsTheMeeting() {
        startMeeting()
        val call = EngineFeed.call("1", "sip:100@example.com", Event.Direction.Incoming, null)
        // Ringing alone keeps the meeting; only an established call ends it.
        EngineFeed.callState(call, Call.State.IncomingRinging)
        idle()
        assertFalse(activity.isFinishing)
        EngineFeed.callState(call, Call.State.Established)
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(false, controller.isInMeeting.value)
    }

    @Test
    fun chatNotificationOpensTheChat() {
        startMeeting()
        // newIntent delivers the chat notification action to the running activity, which then
        // shows the conversation sheet.
        activityController.newIntent(Intent(MeetingActivity.ACTION_CHIME_MESSAGE))
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("ChimeConversationFragment") is ChimeConversationFragment)
    }
}
