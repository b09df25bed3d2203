package cz.dorvezo.softphone.chime

import android.Manifest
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
import org.junit.Assert.assertSame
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
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }
}
