package cz.dorvezo.softphone.chime

import android.Manifest
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import cz.dorvezo.softphone.chime.fragment.ModeratorPresenceRequiredFragment
import cz.dorvezo.softphone.chime.data.AskPasswordType
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.libsoftphone.account.AccountXml
import cz.dorvezo.libsoftphone.mergeable.MergeableNodeAttributes
import cz.dorvezo.softphone.app.HomeActivity
import cz.dorvezo.softphone.chime.backend.ChimeMeetingsBackend
import cz.dorvezo.softphone.chime.data.ChimeAccount
import cz.dorvezo.softphone.chime.data.ChimeJoinMeetingInfo
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.fragment.ChimeFragment
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConferencingTabTest {
    private lateinit var activity: HomeActivity
    private lateinit var tab: ChimeFragment

    @Before
    fun setUp() {
        ChimeMeetingsBackend.reset()
        // The handler is the process's one instance: a new process starts it without cached data.
        val handler = ChimeMeetingHandler.instance
        for (name in listOf("chimeAccount", "myPersonalRoom", "nextMeetingPageInfo", "nextHistoryPageInfo")) {
            ChimeMeetingHandler::class.java.getDeclaredField(name).apply { isAccessible = true }.set(handler, null)
        }
        handler.meetingRooms.clear()
        handler.meetingAttempts.clear()
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS)
    }

    /** Starts the app with an account that has the display name, and opens the conferencing tab. */
    private fun start(displayName: String? = "Me") {
        Instance.Registration.saveAccount(AccountXml("1").apply {
            displayName?.let { mergeValue("chimeDisplayName", it, MergeableNodeAttributes.gui()) }
        })
        activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.findViewById<TabLayout>(R.id.home_tabs).getTabAt(1)!!.select()
        idle()
        tab = activity.supportFragmentManager.findFragmentByTag("tab1") as ChimeFragment
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun overlay() = tab.childFragmentManager.findFragmentById(R.id.fragment_view)

    private fun section() = tab.childFragmentManager.findFragmentById(R.id.content_view)!!.requireView()

    private fun click(view: View, id: Int) {
        view.findViewById<View>(id).performClick()
        idle()
    }

    private fun join(text: String) {
        section().findViewById<View>(R.id.meeting_id_view).findViewById<EditText>(R.id.edit_text).setText(text)
        click(section(), R.id.chime_join_button)
    }

    private fun assertMeetingStarted(meetingId: Long) {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MeetingActivity::class.java.name, intent.component!!.className)
        assertEquals(meetingId, intent.getParcelableExtra<ChimeJoinMeetingInfo>("extra_meeting_join_response")!!.externalMeetingId)
        assertEquals(meetingId, intent.getParcelableExtra<ChimeMeetingRoom>("extra_meeting_data_info")!!.id)
    }

    /** A meeting of the account, made on the backend. */
    private fun created(room: ChimeMeetingRoom = ChimeMeetingRoom()): ChimeMeetingRoom {
        lateinit var result: ChimeMeetingRoom
        ChimeMeetingsBackend.createMeeting(room, object : MeetingHandlerCallback {
            override fun onCreateMeeting(meetingRoom: ChimeMeetingRoom, info: StatusInfo) {
                result = meetingRoom
            }
        })
        idle()
        return result
    }

    private fun backendRoom(meetingId: Long): ChimeMeetingRoom? {
        var result: ChimeMeetingRoom? = null
        ChimeMeetingsBackend.getMeeting(meetingId, object : MeetingHandlerCallback {
            override fun onGetMeeting(room: ChimeMeetingRoom, info: StatusInfo) {
                if (info.success) result = room
            }
        })
        idle()
        return result
    }

    private fun backendAccount(): ChimeAccount {
        lateinit var result: ChimeAccount
        ChimeMeetingsBackend.getAccount(object : MeetingHandlerCallback {
            override fun onGetAccount(account: ChimeAccount, info: StatusInfo) {
                result = account
            }
        })
        idle()
        return result
    }

    @Test
    fun displayNameIsAskedOnceAndSaved() {
        start(displayName = null)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.display_name_view)!!.setText("Alice")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Alice", Instance.Registration.getDefaultAccount().getString("chimeDisplayName"))
        assertEquals("Alice", backendAccount().displayName)

        val tabs = activity.findViewById<TabLayout>(R.id.home_tabs)
        tabs.getTabAt(0)!!.select()
        tabs.getTabAt(1)!!.select()
        idle()
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun joinsMeetingByTypedId() {
        start()
        join("1001")
        assertMeetingStarted(1001)
    }

    @Test
    fun joinsByLinkAndRejectsWhatIsNoMeetingId() {
        start()
        join("https://meetings.example.com/1001")
        assertMeetingStarted(1001)
        join("1001-standup")
        assertMeetingStarted(1001)
        for ((text, message) in listOf(" " to R.string.chime_alert_enter_meeting_id,
                "abc" to R.string.chime_alert_enter_valid_meeting_id,
                "https://meetings.example.com/" to R.string.chime_alert_enter_valid_meeting_id,
                "-1001" to R.string.chime_alert_enter_valid_meeting_id,
                "99999999999999999999" to R.string.chime_alert_enter_valid_meeting_id)) {
            join(text)
            assertEquals(text, activity.getString(message), ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }

    @Test
    fun joinsWithPassword() {
        start()
        val room = created(ChimeMeetingRoom(passwordRequired = AskPasswordType.All))
        join(room.id.toString())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.password_view)!!.setText(room.password)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertMeetingStarted(room.id)
    }

    @Test
    fun waitsForTheModeratorAndTriesAgainEveryTenSeconds() {
        start()
        join(ChimeMeetingsBackend.OTHER_MEETING_ID.toString())
        assertTrue(overlay() is ModeratorPresenceRequiredFragment)
        ChimeMeetingsBackend.moderatorJoined(ChimeMeetingsBackend.OTHER_MEETING_ID)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertNull(shadowOf(activity).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertMeetingStarted(ChimeMeetingsBackend.OTHER_MEETING_ID)
        assertNull(overlay())
    }

    @Test
    fun joinsThePersonalMeeting() {
        start()
        click(section().findViewById(R.id.dual_button_view), R.id.left_button)
        assertMeetingStarted(ChimeMeetingsBackend.MY_PERSONAL_MEETING_ID)
    }

    @Test
    fun sharesThePersonalMeetingLink() {
        start()
        click(section().findViewById(R.id.dual_button_view), R.id.right_button)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://meetings.example.com/1001", share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
