/*
 * Shared setup for the meeting screen tests. Before each test it resets the backend and registers
 * two cameras; after each test it ends any meeting still running on the singleton
 * MeetingController. startMeeting must run first: it saves an account, joins through
 * HomeActivity's conferencing tab, and builds MeetingActivity from the intent that tab starts,
 * which fills activity, activityController and room. The other helpers then simulate attendees and
 * data messages through the controller and the current AudioVideoFacade, and read back what this
 * client sent.
 */
package cz.dorvezo.softphone.chime

import android.Manifest
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.google.android.material.tabs.TabLayout
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import cz.dorvezo.ali.Json
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.libsoftphone.account.AccountXml
import cz.dorvezo.libsoftphone.mergeable.MergeableNodeAttributes
import cz.dorvezo.softphone.app.HomeActivity
import cz.dorvezo.softphone.chime.backend.ChimeMeetingsBackend
import cz.dorvezo.softphone.chime.controller.MeetingController
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.fragment.ChimeFragment
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCameraCharacteristics

/** Joins a meeting from the conferencing tab, on the backend stand-in, and runs the MeetingActivity it starts. */
abstract class MeetingTestBase {
    /**
     * One controller instance outlives each test, which is why leaveMeeting ends any meeting it is
     * still in.
     */
    protected val controller = MeetingController.instance
    /**
     * Set by startMeeting; reading these before it runs throws.
     */
    protected lateinit var activityController: ActivityController<MeetingActivity>
    protected lateinit var activity: MeetingActivity
    protected lateinit var room: ChimeMeetingRoom

    /** The device's cameras: a front and a back one unless a test removes them. */
    protected val cameras get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java))

    @Before
    fun resetBackend() {
        ChimeMeetingsBackend.reset()
        // Camera "0" faces front and camera "1" faces back.
        for ((id, facing) in listOf("0" to CameraCharacteristics.LENS_FACING_FRONT, "1" to CameraCharacteristics.LENS_FACING_BACK)) {
            cameras.addCamera(id, ShadowCameraCharacteristics.newCameraCharacteristics()
                .also { shadowOf(it).set(CameraCharacteristics.LENS_FACING, facing) })
        }
    }

    @After
    fun leaveMeeting() {
        // Ends the meeting only if one is running, then idles so its shutdown work runs before the
        // next test's reset.
        if (controller.isInMeeting.value == true) controller.endMeeting()
        idle()
    }

    /**
     * Runs every task queued on the main looper; callbacks, fragment transactions and data message
     * handling in these tests complete only when this is called.
     */
    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    protected fun openParticipants(): View {
        click(R.id.group_button)
        return (activity.supportFragmentManager.findFragmentByTag("MeetingParticipantsFragment") as DialogFragment).requireView()
    }

    protected fun leaveSheet(): View {
        click(R.id.end_meeting_button)
        return (activity.supportFragmentManager.findFragmentByTag("LeaveMeetingFragment") as DialogFragment).requireView()
    }

    /** Joins the meeting from the conferencing tab (the personal room by default, where this user is the owner). */
    protected fun startMeeting(meetingId: Long = ChimeMeetingsBackend.MY_PERSONAL_MEETING_ID): MeetingActivity {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS)
        // Saves account "1" with display name Me; the data message tests address this attendee as
        // account 1.
        Instance.Registration.saveAccount(AccountXml("1").apply {
            mergeValue("chimeDisplayName", "Me", MergeableNodeAttributes.gui())
        })
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Tab 1 holds the ChimeFragment, which is found under the tag tab1.
        home.findViewById<TabLayout>(R.id.home_tabs).getTabAt(1)!!.select()
        idle()
        val section = (home.supportFragmentManager.findFragmentByTag("tab1") as ChimeFragment)
            .childFragmentManager.findFragmentById(R.id.content_view)!!.requireView()
        section.findViewById<View>(R.id.meeting_id_view).findViewById<EditText>(R.id.edit_text).setText(meetingId.toString())
        section.findViewById<View>(R.id.chime_join_button).performClick()
        idle()
        // The join only starts MeetingActivity by intent; the intent is taken here, its room is
        // read from the extra, and the activity is built from it by hand.
        val intent = shadowOf(home).nextStartedActivity
        room = intent.getParcelableExtra(MeetingActivity.EXTRA_MEETING_DATA_INFO)!!
        activityController = Robolectric.buildActivity(MeetingActivity::class.java, intent).setup()
        activity = activityController.get()
        idle()
        return activity
    }

    /** A meeting of this user's that is not the personal room. */
    protected fun createMeeting(): Long {
        var id = 0L
        // The id stays 0 if the create callback has not run by the time idle() returns.
        ChimeMeetingHandler.instance.createMeeting(ChimeMeetingRoom(mediaRegion = "eu-central-1")) { created, _ -> id = created.id }
        idle()
        return id
    }

    protected val audioVideo: AudioVideoFacade
        get() = AudioVideoFacade.current!!

    protected val topic: String
        get() = "meeting-topic-${controller.meetingId}"

    /** Another attendee: account id, name and role code 1..6 as in the external user id. */
    protected fun attendee(id: String, accountId: Long, name: String, role: Int) = AttendeeInfo(id, "$accountId;$name;$role")

    /** Another attendee joins the meeting, as the SDK tells it. */
    protected fun join(vararg attendees: AttendeeInfo) {
        controller.onAttendeesJoined(arrayOf(*attendees))
        idle()
    }

    /** A data message from another attendee arrives. */
    protected fun receive(sender: AttendeeInfo, type: String, receivers: List<Long>? = null, body: Json.Dict? = null) {
        // Every message built here gets the same messageId, m1.
        val message = Json.Dict()
        message.put("messageId", "m1")
        message.put("messageType", type)
        message.put("senderAccountId", sender.externalUserId.split(";")[0].toLong())
        // The receivers key is left out entirely when receivers is null.
        if (receivers != null) message.put("receivers", Json.Array().apply { receivers.forEach { add(it) } })
        if (body != null) message.put("body", body)
        // Delivered on this meeting's topic as if the SDK had received it from sender, then idled
        // so the controller's reaction has run before the test checks it.
        audioVideo.receiveDataMessage(topic, message.toString(false), sender)
        idle()
    }

    /** Asks the backend to take the attendee out of the meeting; false once the attendee is no longer in it. */
    protected fun kickSucceeds(attendeeId: String): Boolean {
        // Stays null if the backend never answers the kick, and then the !! below throws.
        var kicked: StatusInfo? = null
        ChimeMeetingsBackend.kickAttendee(attendeeId, room.id, object : MeetingHandlerCallback {
            override fun onKickAttendee(info: StatusInfo) {
                kicked = info
            }
        })
        idle()
        return kicked!!.success
    }

    /** The data messages this client sent, parsed. */
    protected fun sent(): List<Json.Dict> = audioVideo.sentDataMessages.map { Json.Dict.parse(it.text())!! }
}
