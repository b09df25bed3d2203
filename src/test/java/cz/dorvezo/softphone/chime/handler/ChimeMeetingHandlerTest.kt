/*
 * Tests the ChimeMeetingHandler singleton against ChimeMeetingsBackend. It covers creating,
 * fetching and renaming meetings with version checks, listing them by pages, joining with a
 * password and reading the history, and paging a meeting's chat. Because the handler is a
 * singleton, setUp resets the backend and clears its cached rooms and attempts before each test.
 * Handler calls answer through callbacks only after idle() runs the main looper, so each test
 * queues its calls, idles, then asserts.
 */
package cz.dorvezo.softphone.chime.handler

import android.os.Looper
import cz.dorvezo.ali.Json
import cz.dorvezo.softphone.chime.backend.ChimeMeetingsBackend
import cz.dorvezo.softphone.chime.controller.MeetingController
import cz.dorvezo.softphone.chime.data.AskPasswordType
import cz.dorvezo.softphone.chime.data.ChimeJoinMeetingInfo
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.FailureReason
import cz.dorvezo.softphone.chime.data.FieldChange
import cz.dorvezo.softphone.chime.data.StatusInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChimeMeetingHandlerTest {
    private val handler = ChimeMeetingHandler.instance

    @Before
    fun setUp() {
        ChimeMeetingsBackend.reset()
        handler.meetingRooms.clear()
        handler.meetingAttempts.clear()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Asserts success inside the callback; created!! throws if the callback did not run during
     * idle().
     */
    private fun createMeeting(): ChimeMeetingRoom {
        var created: ChimeMeetingRoom? = null
        handler.createMeeting(ChimeMeetingRoom(mediaRegion = "us-east-1")) { room, info ->
            assertTrue(info.success)
            created = room
        }
        idle()
        return created!!
    }

    @Test
    fun meetingsAreCreatedFetchedUpdatedAndListedByPages() {
        val room = createMeeting()
        var fetched: ChimeMeetingRoom? = null
        handler.getMeeting(room.id) { meeting, _ -> fetched = meeting }
        idle()
        assertEquals("us-east-1", fetched!!.mediaRegion)
        assertEquals(room.name, fetched!!.name)

        var renamed: ChimeMeetingRoom? = null
        // Both updates carry the version the room was created with. The first is applied and
        // changes that version, so the second is refused as stale and must not reach its success
        // callback.
        handler.updateMeeting(room.id, arrayOf(FieldChange("name", Json("Retro"))), room.version, null) { renamed = it }
        var refused: StatusInfo? = null
        handler.updateMeeting(room.id, arrayOf(FieldChange("name", Json("Late"))), room.version, { refused = it }) {
            fail("A stale version was accepted")
        }
        idle()
        assertEquals("Retro", renamed!!.name)
        assertFalse(refused!!.success)

        // With the personal room, 12 own meetings fill two pages of 10; the personal room heads the list once.
        repeat(10) { createMeeting() }
        var nextPage: Boolean? = null
        handler.getMeetings({ nextPage = it }, { fail(it.message) })
        idle()
        // true means more rooms remain after the first page of 10.
        assertEquals(true, nextPage)
        assertEquals(10, handler.meetingRooms.size)
        handler.loadMeetingsNextPage({ nextPage = it }, { fail(it.message) })
        idle()
        assertEquals(false, nextPage)
        // The second page adds the last 2 rooms, making 12.
        assertEquals(12, handler.meetingRooms.size)
        assertTrue(handler.meetingRooms[0].personal)
        assertEquals(1, handler.meetingRooms.count { it.personal })
        // The listed copy already shows the rename made above.
        assertEquals("Retro", handler.meetingRooms.single { it.id == room.id }.name)
    }

    @Test
    fun joiningAMeetingThatAllNeedAPasswordForTakesItsPassword() {
        val room = createMeeting()
        handler.updateMeeting(room.id, arrayOf(FieldChange("passwordRequired", Json(AskPasswordType.All.displayName()))),
            room.version, { fail(it.message) }) {}
        idle()
        var joined: ChimeJoinMeetingInfo? = null
        var status: StatusInfo? = null
        // With a password required of all, a join with an empty password fails with
        // PasswordRequired and gives no join info.
        handler.joinMeeting(room.id, "") { info, _, statusInfo -> joined = info; status = statusInfo }
        idle()
        assertNull(joined)
        assertEquals(FailureReason.PasswordRequired, status!!.reason)

        // The room's own password lets the join through.
        handler.joinMeeting(room.id, room.password) { info, _, statusInfo -> joined = info; status = statusInfo }
        idle()
        assertTrue(status!!.success)
        assertEquals(room.id, joined!!.externalMeetingId)
        var more: Boolean? = null
        handler.getHistory(0, { more = it }, { fail(it.message) })
        idle()
        assertEquals(false, more)
        // The history holds only the successful join; the refused one is not listed as an attempt.
        assertEquals(listOf(room.id), handler.meetingAttempts.map { it.meetingId })
    }

    @Test
    fun chatMessagesSentInAMeetingAreFetchedByPages() {
        val room = createMeeting()
        var joined: ChimeJoinMeetingInfo? = null
        handler.joinMeeting(room.id, "") { info, _, _ -> joined = info }
        idle()
        val controller = MeetingController.instance
        // The session is started with the join info so the controller's data message handler
        // exists to take the fetched chat pages; onError fails the test.
        controller.initSession(object : MeetingController.Listener {
            override fun onEndMeetingRequestReceived(name: String?, role: String?, terminatedByModerator: Boolean) {}
            override fun onAudioSessionStopped() {}
            override fun onError() = fail()
        }, joined!!)
        try {
            // Sends 11 messages, Message 0 through Message 10.
            repeat(11) { handler.sendChatMessage(room.id, "Message $it") { _, info -> assertTrue(info.success) } }
            idle()
            val chat = controller.getDataMessageHandler()
            // The first fetch brings the newest 10, Message 1..10, and reports that an older page
            // exists; the second fetch adds Message 0 and ends the paging.
            handler.getMessages(room.id) { fail(it.message) }
            idle()
            assertEquals((1..10).map { "Message $it" }, chat.getChatMessages().value!!.internal.map { it.content })
            assertTrue(chat.isNextPageAvailable)
            handler.getMessages(room.id) { fail(it.message) }
            idle()
            assertEquals((0..10).map { "Message $it" }, chat.getChatMessages().value!!.internal.map { it.content })
            assertFalse(chat.isNextPageAvailable)
        } finally {
            // Ends the session on the singleton controller even when an assertion failed, so it
            // does not carry into other tests.
            controller.endMeeting()
            idle()
        }
    }
}
