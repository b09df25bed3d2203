/*
 * Robolectric tests of the conferencing tab in HomeActivity, run against ChimeMeetingsBackend.
 * They cover joining by id, link or password, waiting for a moderator, the personal meeting, the
 * setup overlay, deletion, the paged meetings and history lists, and state kept across recreation.
 * setUp resets the backend and clears the cached fields of the shared ChimeMeetingHandler, so each
 * test starts empty; start then saves account "1" and selects the tab. Helpers act on views and
 * then idle the main looper so posted replies run. Results are read back from the backend or from
 * started-activity intents.
 */
package cz.dorvezo.softphone.chime

import android.Manifest
import cz.dorvezo.libsoftphone.network.Network
import cz.dorvezo.libsoftphone.event.EngineFeed
import java.util.Calendar
import java.text.SimpleDateFormat
import org.junit.Assert.assertNotEquals
import cz.dorvezo.softphone.chime.fragment.ChimeMeetingSetupFragment
import cz.dorvezo.softphone.chime.data.MeetingType
import cz.dorvezo.libsoftphone.event.Timestamp
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import android.widget.ListView
import android.content.ClipboardManager
import android.app.DatePickerDialog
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
import org.robolectric.android.controller.ActivityController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cz.dorvezo.softphone.chime.data.FieldChange
import cz.dorvezo.ali.Json
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConferencingTabTest {
    /**
     * These three are replaced on every start and recreate, and the helpers read them fresh; a
     * reference held across a recreation points at destroyed instances.
     */
    private lateinit var home: ActivityController<HomeActivity>
    private lateinit var activity: HomeActivity
    private lateinit var tab: ChimeFragment

    @Before
    fun setUp() {
        // The backend is reached statically and lives across tests, so it is reset before each
        // one.
        ChimeMeetingsBackend.reset()
        // The handler is the process's one instance: a new process starts it without cached data.
        val handler = ChimeMeetingHandler.instance
        // The four cached fields are private, so they are nulled by reflection. Renaming one makes
        // getDeclaredField throw NoSuchFieldException, and every test then fails here.
        for (name in listOf("chimeAccount", "myPersonalRoom", "nextMeetingPageInfo", "nextHistoryPageInfo")) {
            ChimeMeetingHandler::class.java.getDeclaredField(name).apply { isAccessible = true }.set(handler, null)
        }
        // Rooms and join attempts from an earlier test would otherwise still be listed.
        handler.meetingRooms.clear()
        handler.meetingAttempts.clear()
        // Granted before start, so both audio permissions are already held when a join is first
        // attempted.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS)
    }

    /** Starts the app with an account that has the display name, and opens the conferencing tab. */
    private fun start(displayName: String? = "Me") {
        Instance.Registration.saveAccount(AccountXml("1").apply {
            // A null name saves the account without chimeDisplayName, which is what makes the tab
            // ask for a name in the display-name tests.
            displayName?.let { mergeValue("chimeDisplayName", it, MergeableNodeAttributes.gui()) }
        })
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        activity = home.get()
        // Tab 1 is the conferencing tab, whose fragment is found below under the tag "tab1"; the
        // cast fails if another fragment holds that tag.
        activity.findViewById<TabLayout>(R.id.home_tabs).getTabAt(1)!!.select()
        // The looper is idled first so the selected tab's fragment exists before it is looked up.
        idle()
        tab = activity.supportFragmentManager.findFragmentByTag("tab1") as ChimeFragment
    }

    /** The activity is re-created, as on a rotation. */
    private fun recreate() {
        // recreate() destroys the activity and builds a new one from saved state, so activity and
        // tab are looked up again afterwards.
        home.recreate()
        idle()
        activity = home.get()
        tab = activity.supportFragmentManager.findFragmentByTag("tab1") as ChimeFragment
    }

    /**
     * ShadowDialog keeps dialogs in this list after they are dismissed, so only those still
     * showing count.
     */
    private fun noDialogShown() = ShadowDialog.getShownDialogs().none { it.isShowing }

    /**
     * Each idle advances the clock by 50 ms. That is enough for posted backend replies, but not
     * for the ten-second moderator retry, which tests reach with longer idleFor calls.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Returns null when no overlay, such as the setup or the moderator wait, is open; tests assert
     * this after closing one.
     */
    private fun overlay() = tab.childFragmentManager.findFragmentById(R.id.fragment_view)

    /**
     * Looked up anew on each call, since selecting a navigation item or recreating replaces the
     * section fragment.
     */
    private fun section() = tab.childFragmentManager.findFragmentById(R.id.content_view)!!.requireView()

    private fun click(view: View, id: Int) {
        view.findViewById<View>(id).performClick()
        idle()
    }

    private fun join(text: String) {
        // setText replaces the field's text, so consecutive joins in one test don't accumulate
        // input.
        section().findViewById<View>(R.id.meeting_id_view).findViewById<EditText>(R.id.edit_text).setText(text)
        click(section(), R.id.chime_join_button)
    }

    private fun assertMeetingStarted(meetingId: Long) {
        // nextStartedActivity removes the intent it returns, so each call checks one new start,
        // and a later null means nothing else was started.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MeetingActivity::class.java.name, intent.component!!.className)
        // Both the join response and the room data must carry the meeting id.
        assertEquals(meetingId, intent.getParcelableExtra<ChimeJoinMeetingInfo>("extra_meeting_join_response")!!.externalMeetingId)
        assertEquals(meetingId, intent.getParcelableExtra<ChimeMeetingRoom>("extra_meeting_data_info")!!.id)
    }

    /** A meeting of the account, made on the backend. */
    private fun created(room: ChimeMeetingRoom = ChimeMeetingRoom()): ChimeMeetingRoom {
        // lateinit makes a missing onCreateMeeting reply fail with
        // UninitializedPropertyAccessException instead of returning nothing.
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
                // A failed lookup leaves null, which the delete tests use to show a room is gone.
                if (info.success) result = room
            }
        })
        idle()
        return result
    }

    private fun section(itemId: Int): View {
        // Selecting the item swaps the section fragment, and the idle lets that happen before
        // section() reads it.
        tab.requireView().findViewById<BottomNavigationView>(R.id.navigation_view).selectedItemId = itemId
        idle()
        return section()
    }

    private fun rows(): RecyclerView = section().findViewById(R.id.meetings_view)

    private fun setupOfRow(position: Int): View {
        // Position 0 holds the personal meeting, so position 1 is the first created room in the
        // meetings list.
        click(rows().findViewHolderForAdapterPosition(position)!!.itemView, R.id.setup_meeting_view)
        return (overlay() as ChimeMeetingSetupFragment).requireView()
    }

    /**
     * Each form field is a wrapper view whose inner edit_text holds the value.
     */
    private fun edit(setup: View, id: Int): EditText = setup.findViewById<View>(id).findViewById(R.id.edit_text)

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
        // With no saved display name, opening the tab shows the name prompt.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.display_name_view)!!.setText("Alice")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The entered name is written both to the local account and to the backend account.
        assertEquals("Alice", Instance.Registration.getDefaultAccount().getString("chimeDisplayName"))
        assertEquals("Alice", backendAccount().displayName)

        // Leaving and reopening the tab must not prompt again once a name exists.
        val tabs = activity.findViewById<TabLayout>(R.id.home_tabs)
        tabs.getTabAt(0)!!.select()
        tabs.getTabAt(1)!!.select()
        idle()
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun displayNameIsAskedOnceTheAccountCanBeFetched() {
        // While the backend is offline the account can't be fetched, so no prompt appears. The
        // prompt appears exactly once, on the next visit after going online.
        ChimeMeetingsBackend.offline = true
        start(displayName = null)
        assertTrue(noDialogShown())
        ChimeMeetingsBackend.offline = false
        val tabs = activity.findViewById<TabLayout>(R.id.home_tabs)
        tabs.getTabAt(0)!!.select()
        tabs.getTabAt(1)!!.select()
        idle()
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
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
        // A link ending in the id, and an id followed by a dash and text, both resolve to 1001.
        join("https://meetings.example.com/1001")
        assertMeetingStarted(1001)
        join("1001-standup")
        assertMeetingStarted(1001)
        // Each bad input shows its toast and starts nothing. A blank text gets the enter-id
        // message. Letters, a link without an id, a negative number, and a 20-digit number beyond
        // Long.MAX_VALUE (which has 19 digits) get the valid-id message.
        for ((text, message) in listOf(" " to R.string.chime_alert_enter_meeting_id,
                "abc" to R.string.chime_alert_enter_valid_meeting_id,
                "https://meetings.example.com/" to R.string.chime_alert_enter_valid_meeting_id,
                "-1001" to R.string.chime_alert_enter_valid_meeting_id,
                "99999999999999999999" to R.string.chime_alert_enter_valid_meeting_id)) {
            join(text)
            // The input text is the assertion message, naming the failing case.
            assertEquals(text, activity.getString(message), ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }

    @Test
    fun joinsWithPassword() {
        start()
        // AskPasswordType.All makes joining this room ask for its password in a dialog.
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
        // Joining this meeting opens the moderator wait overlay instead of starting it.
        assertTrue(overlay() is ModeratorPresenceRequiredFragment)
        ChimeMeetingsBackend.moderatorJoined(ChimeMeetingsBackend.OTHER_MEETING_ID)
        // join already idled 50 ms, so here the clock is about 9.05 s past the join and no retry
        // has run. The next second crosses 10 s, and the retry starts the meeting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertNull(shadowOf(activity).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertMeetingStarted(ChimeMeetingsBackend.OTHER_MEETING_ID)
        assertNull(overlay())
    }

    @Test
    fun waitingJoinsAtOnceWhenTheNetworkComesBack() {
        start()
        join(ChimeMeetingsBackend.OTHER_MEETING_ID.toString())
        ChimeMeetingsBackend.moderatorJoined(ChimeMeetingsBackend.OTHER_MEETING_ID)
        // Losing and regaining the network triggers the retry at once: only a 50 ms idle follows,
        // far short of the ten-second timer.
        EngineFeed.network(Network.None)
        EngineFeed.network(Network.Wifi)
        idle()
        assertMeetingStarted(ChimeMeetingsBackend.OTHER_MEETING_ID)
    }

    @Test
    fun joinsThePersonalMeeting() {
        start()
        // The dual button's left side joins the personal meeting, and its right side shares the
        // link.
        click(section().findViewById(R.id.dual_button_view), R.id.left_button)
        assertMeetingStarted(ChimeMeetingsBackend.MY_PERSONAL_MEETING_ID)
    }

    @Test
    fun sharesThePersonalMeetingLink() {
        start()
        click(section().findViewById(R.id.dual_button_view), R.id.right_button)
        val chooser = shadowOf(activity).nextStartedActivity
        // Sharing goes through a chooser that wraps the actual share intent, whose text is the
        // meeting link.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://meetings.example.com/1001", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun personalMeetingFailingOfflineHidesTheSpinnerAndWorksOnline() {
        start()
        // Offline, both personal-meeting buttons must fail without leaving any dialog on screen,
        // and without starting anything.
        ChimeMeetingsBackend.offline = true
        click(section().findViewById(R.id.dual_button_view), R.id.left_button)
        assertEquals("No network", ShadowToast.getTextOfLatestToast())
        assertTrue(noDialogShown())
        click(section().findViewById(R.id.dual_button_view), R.id.right_button)
        assertTrue(noDialogShown())
        assertNull(shadowOf(activity).nextStartedActivity)
        ChimeMeetingsBackend.offline = false
        click(section().findViewById(R.id.dual_button_view), R.id.left_button)
        assertMeetingStarted(ChimeMeetingsBackend.MY_PERSONAL_MEETING_ID)
    }

    @Test
    fun createsMeetingAndOpensItsSetup() {
        start()
        click(section(), R.id.create_meeting_setup_button)
        val setup = (overlay() as ChimeMeetingSetupFragment).requireView()
        // On a freshly reset backend, the created meeting gets the id following OTHER_MEETING_ID.
        val id = ChimeMeetingsBackend.OTHER_MEETING_ID + 1
        assertEquals(activity.getString(R.string.chime_meeting_id, id), setup.findViewById<TextView>(R.id.meeting_id_view).text)
        // The backend stores the region code, while the form shows its readable name.
        assertEquals("us-east-1", backendRoom(id)!!.mediaRegion)
        assertEquals("US East (N. Virginia)", edit(setup, R.id.host_region_view).text.toString())
        // Back closes the setup overlay without leaving the activity.
        activity.onBackPressed()
        idle()
        assertNull(overlay())
    }

    @Test
    fun editsMeetingFromTheList() {
        // The room is created before start, so the first load of the meetings list already
        // contains it at row 1.
        val room = created()
        start()
        section(R.id.meetings)
        val setup = setupOfRow(1)
        edit(setup, R.id.room_name_view).setText("Retro")
        // Resetting generates a new password, checked below to differ from the room's original
        // one.
        click(setup, R.id.reset_password_button)
        val password = edit(setup, R.id.security_password_view).text.toString()
        // The password field's icon copies its value to the clipboard.
        click(setup.findViewById(R.id.security_password_view), R.id.icon_view)
        assertEquals(password, activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        click(setup, R.id.host_region_view)
        val regions = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<ListView>(R.id.spinner_list)!!
        // Region list item 8 is saved as ap-northeast-1, as asserted below.
        shadowOf(regions).performItemClick(8)
        idle()
        // The date picker is set to 2030-01-15 and confirmed.
        click(setup, R.id.expiry_date_view)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            updateDate(2030, Calendar.JANUARY, 15)
            getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        }
        // The moderator checkbox, the required-all radio button and the history checkbox become
        // ModeratorRequired, AskPasswordType.All and chatHistoryEnabled on the saved room.
        click(setup, R.id.moderator_checkbox)
        click(setup, R.id.required_all_radio_button)
        click(setup, R.id.enable_history_checkbox)
        // The setup is closed with cancel_button, and each edit is then read back from the
        // backend.
        click(setup, R.id.cancel_button)
        assertNull(overlay())
        val saved = backendRoom(room.id)!!
        assertEquals("Retro", saved.name)
        assertEquals(password, saved.password)
        assertNotEquals(room.password, password)
        assertEquals("ap-northeast-1", saved.mediaRegion)
        // expiresAt goes through Timestamp to a Date, which is formatted in the default time zone.
        assertEquals("2030-01-15", SimpleDateFormat("yyyy-MM-dd").format(Timestamp(saved.expiresAt).toDate()))
        assertEquals(MeetingType.ModeratorRequired, saved.type)
        assertEquals(AskPasswordType.All, saved.passwordRequired)
        assertTrue(saved.chatHistoryEnabled)
    }

    @Test
    fun setupSendsOnlyWhatChanged() {
        val room = created()
        start()
        section(R.id.meetings)
        // Opening and closing the setup without edits leaves the version unchanged, showing
        // nothing was written.
        click(setupOfRow(1), R.id.cancel_button)
        assertEquals(room.version, backendRoom(room.id)!!.version)
        val setup = setupOfRow(1)
        edit(setup, R.id.room_name_view).setText("Retro")
        // The dual button's right side saves and starts the meeting. One save raises the version
        // by exactly one, from v to v + 1.
        click(setup.findViewById(R.id.dual_button_view), R.id.right_button)
        assertMeetingStarted(room.id)
        val saved = backendRoom(room.id)!!
        assertEquals(room.version + 1, saved.version)
        assertEquals("Retro", saved.name)
        // expiresAt is a double compared with zero tolerance, so the unedited field stays exactly
        // as created.
        assertEquals(room.expiresAt, saved.expiresAt, 0.0)
    }

    @Test
    fun setupOfARoomWithAnUnknownPasswordRuleSendsNothingUnedited() {
        val room = created()
        // Sets the rule on the backend to a value the app doesn't know; the empty callback ignores
        // the reply.
        ChimeMeetingsBackend.updateMeeting(room.id, arrayOf(FieldChange("passwordRequired", Json("UNKNOWN"))), room.version,
            object : MeetingHandlerCallback {})
        start()
        section(R.id.meetings)
        click(setupOfRow(1), R.id.cancel_button)
        // Reading the rule back as AskPasswordType.Unknown shows the unedited rule was not
        // overwritten.
        assertEquals(AskPasswordType.Unknown, backendRoom(room.id)!!.passwordRequired)
    }

    @Test
    fun openPickersAndTheModeratorWaitSurviveRecreation() {
        val room = created()
        start()
        section(R.id.meetings)
        // The region picker is opened and the activity is recreated while it shows; the restored
        // dialog's selection still saves.
        click(setupOfRow(1), R.id.host_region_view)
        recreate()
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).findViewById<ListView>(R.id.spinner_list)!!).performItemClick(8)
        idle()
        click((overlay() as ChimeMeetingSetupFragment).requireView(), R.id.cancel_button)
        assertEquals("ap-northeast-1", backendRoom(room.id)!!.mediaRegion)
        // This is the test's second created meeting, so it gets room.id + 1, which is read back
        // below.
        click(section(R.id.home), R.id.create_meeting_setup_button)
        click((overlay() as ChimeMeetingSetupFragment).requireView(), R.id.expiry_date_view)
        recreate()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            updateDate(2030, Calendar.JANUARY, 15)
            getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        }
        idle()
        click((overlay() as ChimeMeetingSetupFragment).requireView(), R.id.cancel_button)
        val dated = backendRoom(room.id + 1)!!
        assertEquals("2030-01-15", SimpleDateFormat("yyyy-MM-dd").format(Timestamp(dated.expiresAt).toDate()))
        // Joins a new password-protected room; after recreation no password prompt is left
        // showing.
        join(created(ChimeMeetingRoom(passwordRequired = AskPasswordType.All)).id.toString())
        recreate()
        assertTrue(noDialogShown())
        join(ChimeMeetingsBackend.OTHER_MEETING_ID.toString())
        recreate()
        // The wait started before recreation still retries, and ten seconds later the meeting
        // starts.
        ChimeMeetingsBackend.moderatorJoined(ChimeMeetingsBackend.OTHER_MEETING_ID)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertMeetingStarted(ChimeMeetingsBackend.OTHER_MEETING_ID)
    }

    @Test
    fun setupOpenWhileTheScreenIsRecreatedKeepsItsFields() {
        val room = created()
        start()
        section(R.id.meetings)
        setupOfRow(1)
        recreate()
        // The restored form keeps the room's name, and closing it writes nothing, since the
        // version is unchanged.
        assertEquals(room.name, edit((overlay() as ChimeMeetingSetupFragment).requireView(), R.id.room_name_view).text.toString())
        click((overlay() as ChimeMeetingSetupFragment).requireView(), R.id.cancel_button)
        assertEquals(room.version, backendRoom(room.id)!!.version)
    }

    @Test
    fun deletesMeeting() {
        start()
        click(section(), R.id.create_meeting_setup_button)
        // The meeting just created on the reset backend has this id.
        val id = ChimeMeetingsBackend.OTHER_MEETING_ID + 1
        click((overlay() as ChimeMeetingSetupFragment).requireView(), R.id.delete_button)
        assertEquals(activity.getString(R.string.chime_meeting_deleted), ShadowToast.getTextOfLatestToast())
        assertNull(overlay())
        assertNull(backendRoom(id))
    }

    @Test
    fun meetingDeletedFromItsSetupLeavesTheList() {
        // With only this meeting created, the list holds just the personal meeting row after
        // deletion.
        created(ChimeMeetingRoom(name = "Planning 11"))
        start()
        section(R.id.meetings)
        click(setupOfRow(1), R.id.delete_button)
        assertEquals(activity.getString(R.string.chime_meeting_deleted), ShadowToast.getTextOfLatestToast())
        // childCount counts laid-out rows; one row remains.
        assertEquals(1, rows().childCount)
        // The remaining row's setup does not show the deleted meeting's name.
        assertNotEquals("Planning 11", edit(setupOfRow(rows().childCount - 1), R.id.room_name_view).text.toString())
    }

    @Test
    fun listsMeetingsPageByPage() {
        // Twelve rooms, named Meeting 0 to Meeting 11 in creation order.
        val rooms = List(12) { created(ChimeMeetingRoom(name = "Meeting $it")) }
        start()
        section(R.id.meetings)
        val list = rows()
        // The first page holds 10 rooms, plus the personal meeting row at position 0.
        assertEquals(10 + 1, list.adapter!!.itemCount)
        assertEquals(activity.getString(R.string.chime_personal_meeting),
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.secondary_text_view).text)
        // Scrolling to the end loads the second page: 1 + 12 = 13 items.
        list.scrollBy(0, 10000)
        idle()
        assertEquals(13, list.adapter!!.itemCount)
        // findViewHolderForAdapterPosition only finds bound rows, so a second scroll lays out
        // position 12.
        list.scrollBy(0, 10000)
        idle()
        // The last row is the last created room, so the list keeps creation order.
        assertEquals("Meeting 11", list.findViewHolderForAdapterPosition(12)!!.itemView.findViewById<TextView>(R.id.main_text_view).text)
        click(list.findViewHolderForAdapterPosition(12)!!.itemView, R.id.join_meeting_view)
        assertMeetingStarted(rooms[11].id)
    }

    @Test
    fun meetingsLoadedAfterAFailedLoadStartWithThePersonalRoom() {
        start()
        // The first meetings load fails offline, and reopening the section online must put the
        // personal meeting back at position 0.
        ChimeMeetingsBackend.offline = true
        section(R.id.meetings)
        ChimeMeetingsBackend.offline = false
        section(R.id.home)
        assertEquals(activity.getString(R.string.chime_personal_meeting),
            section(R.id.meetings).findViewById<RecyclerView>(R.id.meetings_view).findViewHolderForAdapterPosition(0)!!
                .itemView.findViewById<TextView>(R.id.secondary_text_view).text)
    }

    @Test
    fun historyScrolledWhileItRefreshesShowsTheNewPage() {
        // Ten joins make exactly one page of history entries.
        repeat(10) { ChimeMeetingsBackend.joinMeeting(ChimeMeetingsBackend.MY_PERSONAL_MEETING_ID, "", object : MeetingHandlerCallback {}) }
        start()
        section(R.id.history)
        rows().scrollBy(0, 300)
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // called directly, starting a refresh without a swipe.
        val refresh = section().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Scrolls back before the refresh reply is processed; after the idle, the list holds the
        // refreshed page of 10 entries.
        rows().scrollBy(0, -300)
        idle()
        assertEquals(10, rows().adapter!!.itemCount)
    }

    @Test
    fun listsHistoryPageByPage() {
        val room = created(ChimeMeetingRoom(name = "Standup"))
        // Eleven personal-meeting joins plus one join of Standup make 12 history entries, with the
        // Standup join last.
        repeat(11) { ChimeMeetingsBackend.joinMeeting(ChimeMeetingsBackend.MY_PERSONAL_MEETING_ID, "", object : MeetingHandlerCallback {}) }
        ChimeMeetingsBackend.joinMeeting(room.id, "", object : MeetingHandlerCallback {})
        start()
        section(R.id.history)
        val list = rows()
        // The first load shows 10 + 1 adapter items, and the second page brings the count to 12.
        assertEquals(10 + 1, list.adapter!!.itemCount)
        list.scrollBy(0, 10000)
        idle()
        assertEquals(12, list.adapter!!.itemCount)
        list.scrollBy(0, -10000)
        idle()
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The latest join, Standup, is shown first.
        assertEquals("Standup", first.findViewById<TextView>(R.id.main_text_view).text)
        click(first, R.id.join_meeting_view)
        assertMeetingStarted(room.id)
    }
}
