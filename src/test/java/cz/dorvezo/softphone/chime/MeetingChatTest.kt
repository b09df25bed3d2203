/*
 * Robolectric tests of the meeting chat. Each test starts a meeting through MeetingTestBase, then
 * works the conversation fragment's views or pushes NEW_CHAT_MESSAGE data messages from jana. It
 * then checks the chat list held by the controller's data message handler, the data messages sent,
 * the messages the backend stored, and the posted notifications. The messages property reads that
 * list afresh on every access, so each assertion sees the state after the latest idle().
 */
package cz.dorvezo.softphone.chime

import android.app.NotificationManager
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.ali.Json
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.backend.ChimeMeetingsBackend
import cz.dorvezo.softphone.chime.data.ChimeChatMessage
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.fragment.ChimeConversationFragment
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MeetingChatTest : MeetingTestBase() {
    /**
     * Assumes the chat list already holds a value, since the !! throws otherwise, so it is read
     * only after startMeeting.
     */
    private val messages get() = controller.getDataMessageHandler().getChatMessages().value!!.states

    private fun openChat(): ChimeConversationFragment {
        click(R.id.chat_button)
        // click() has idled the main looper, so the fragment transaction has run and the tag
        // lookup finds the shown fragment; the cast fails if the fragment was not shown.
        return activity.supportFragmentManager.findFragmentByTag("ChimeConversationFragment") as ChimeConversationFragment
    }

    /**
     * Account id 2 with role code 3, which AttendeeRole.from maps to AUTHORIZED_USER.
     */
    private val jana = attendee("a2", 2, "Jana", 3)

    /**
     * Every chat built here comes from jana, so its senderAccountId is 2; only the message id and
     * the text vary.
     */
    private fun receiveChat(id: String, content: String) = receive(jana, "NEW_CHAT_MESSAGE", body = Json.Dict().apply {
        put("displayName", "Jana")
        put("createdAt", "2024-05-01T10:00:00Z")
        put("chatMessageId", id)
        put("content", content)
    })

    /** The intent of the chat's notification. */
    private fun notified() = shadowOf(shadowOf(activity.getSystemService(NotificationManager::class.java))
        .allNotifications.first { it.contentIntent != null }.contentIntent).savedIntent

    @Test
    fun sentMessageIsSavedAndToldToTheOthers() {
        startMeeting()
        val chat = openChat().requireView()
        // With the compose field still empty, this click only shows a toast; messages.single()
        // below also proves it added nothing.
        chat.findViewById<View>(R.id.send_message_view).performClick()
        assertEquals(activity.getString(R.string.chime_alert_enter_message_first), ShadowToast.getTextOfLatestToast())
        chat.findViewById<EditText>(R.id.compose_message_view).setText("Hello")
        chat.findViewById<View>(R.id.send_message_view).performClick()
        idle()
        val message = messages.single()
        assertEquals("Hello", message.content)
        // Exactly one data message went out, and its chatMessageId links it to the locally stored
        // message.
        val sent = sent().single()
        assertEquals("NEW_CHAT_MESSAGE", sent["messageType"]!!.asString())
        assertEquals(message.id, sent["body"]!!.asDict()!!["chatMessageId"]!!.asString())
        var saved = emptyList<String>()
        // Reads the backend's saved messages directly, with a page size of 10, to show the send
        // was stored there as well as shown locally.
        ChimeMeetingsBackend.getChatMessages(room.id, object : MeetingHandlerCallback {
            override fun onGetMessages(messages: Array<ChimeChatMessage>, nextPageStart: String, statusInfo: StatusInfo) {
                saved = messages.map { it.id }
            }
        }, "", "", 10)
        idle()
        assertEquals(listOf(message.id), saved)
    }

    @Test
    fun historyIsPagedFromTheNewest() {
        startMeeting()
        for (i in 1..12) {
            ChimeMeetingHandler.instance.sendChatMessage(room.id, "m$i") { _, _ -> }
            idle()
            Thread.sleep(2)
        }
        val list = openChat().requireView().findViewById<RecyclerView>(R.id.conversation_list_view)
        // Opening the chat loads one page of 10 from the newest, m3..m12, which leaves m1 and m2
        // for the next page.
        assertEquals((3..12).map { "m$it" }, messages.map { it.content })
        assertTrue(controller.getDataMessageHandler().isNextPageAvailable)
        // Scrolling far past the top asks for the older page; after it, all 12 are listed in order
        // and no page is left.
        list.scrollBy(0, -10000)
        idle()
        assertEquals((1..12).map { "m$it" }, messages.map { it.content })
        assertFalse(controller.getDataMessageHandler().isNextPageAvailable)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun messageFromAnotherAttendeeIsAddedAndNotifiedUntilTheChatOpens() {
        startMeeting()
        join(jana)
        receiveChat("c1", "Hi all")
        val message = messages.single()
        // The account id 2 comes from the first field of jana's external user id, which receive()
        // copies into senderAccountId.
        assertEquals(listOf("c1", "Hi all", "2"), listOf(message.id, message.content, message.senderAccountId.toString()))
        // While the chat is closed, the message posts a notification whose intent carries
        // ACTION_CHIME_MESSAGE; opening the chat then removes every notification.
        assertEquals(MeetingActivity.ACTION_CHIME_MESSAGE, notified().action)
        openChat()
        assertTrue(shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }

    @Test
    fun messageArrivingAfterItsSenderLeftIsAdded() {
        startMeeting()
        // jana never joins in this test, and the second message arrives after she has left; both
        // messages are still added under her account id.
        receiveChat("c1", "Hi all")
        controller.onAttendeesLeft(arrayOf(jana))
        idle()
        receiveChat("c2", "Bye")
        assertEquals(listOf("Hi all", "Bye"), messages.map { it.content })
        assertEquals(2L, messages.last().senderAccountId)
    }

    @Test
    fun chatFromTheNotificationOpensOnTheNewestMessage() {
        startMeeting()
        // The chat is opened and dismissed first, so the notification below reopens a chat that
        // had been closed.
        openChat().dismiss()
        join(jana)
        for (i in 1..14) receiveChat("c$i", "m$i")
        // Delivers the notification's intent to the running activity as a new intent, as tapping
        // the notification would.
        activityController.newIntent(notified())
        idle()
        val list = activity.supportFragmentManager.findFragmentByTag("ChimeConversationFragment")!!.requireView()
            .findViewById<RecyclerView>(R.id.conversation_list_view)
        // Position 13 is the last of the 14 messages (positions 0..13), so the list opened
        // scrolled to the newest.
        assertEquals(13, (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition())
    }
}
