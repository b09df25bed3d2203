package cz.dorvezo.softphone.chime.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.ali.Log
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.app.HomeFragment
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler
import cz.dorvezo.softphone.chime.interfaces.ClientFragment
import cz.dorvezo.softphone.chime.interfaces.MeetingActionInterface
import cz.dorvezo.softphone.chime.mvxview.ChimeHomeFragmentViewMvx
import cz.dorvezo.softphone.chime.mvxview.ChimeHomeFragmentViewMvxImpl
import cz.dorvezo.softphone.content.SoftphoneGuiContext

/**
 * This class manages the Home Fragment view & interaction with the chime backend for the below operations:
 *  1. Join Meeting
 *  2. Start Personal meeting
 *  3. Share Meeting
 *  4. Create Meeting
 */
class ChimeHomeFragment : HomeFragment(), ChimeHomeFragmentViewMvx.Listener,
    ClientFragment<MeetingActionInterface> {

    companion object {
        val LOG = Log(ChimeHomeFragment::class.java)
    }

    private lateinit var chimeHomeFragmentViewMvx: ChimeHomeFragmentViewMvx
    private val meetingHandler = ChimeMeetingHandler.instance
    /**
     * The parent lookup is delegated to HomeFragment; the no-argument overload below fixes the
     * interface type and this fragment.
     */
    override fun getParentInterface(
        interfaceClass: Class<MeetingActionInterface>,
        fragment: Fragment
    ): MeetingActionInterface? {
        return super.getParentInterface(interfaceClass, fragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view wrapper is built on every onCreateView, so the listener is registered again on
        // each view recreation.
        chimeHomeFragmentViewMvx = ChimeHomeFragmentViewMvxImpl(inflater, container)
        chimeHomeFragmentViewMvx.registerListener(this)
        return chimeHomeFragmentViewMvx.getRootView()
    }

    override fun getParentInterface(): MeetingActionInterface? {
        return getParentInterface(MeetingActionInterface::class.java, this)
    }

    /**
     * The soft keyboard overlays the layout instead of resizing or panning it.
     */
    override fun getSoftInputMode(): Int {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
    }

    /**
     * This method is called when user presses the join meeting button -
     * with the provided meeting id.
     * The meeting id might be in the following format:
     * https://app.chime.aws/meetings/1234567890
     * 1234567890
     */
    override fun onJoinMeetingClicked(meetingId: String) {

        // A blank entry gets its own message, distinct from the invalid-format one shown for
        // non-blank input that fails parsing.
        if (meetingId.isBlank()) {
            AndroidUtil.toast(
                true,
                R.string.chime_alert_enter_meeting_id
            )
            return
        }

        val validMeetingId = processMeetingId(meetingId)

        // A URL with no path segment or a leading hyphen such as "-abc" reduces to null or "", so
        // both are rejected here.
        if (validMeetingId.isNullOrBlank()) {
            AndroidUtil.toast(
                true,
                R.string.chime_alert_enter_valid_meeting_id
            )
            return
        }

        // The prefix may still hold non-digits; a value beyond Long range also yields null, so
        // both cases share the invalid-id toast.
        val meetingIdLong = validMeetingId.toLongOrNull()
        if (meetingIdLong == null) {
            AndroidUtil.toast(
                true,
                R.string.chime_alert_enter_valid_meeting_id
            )
            return
        }

        getParentInterface()?.onJoinMeeting(meetingIdLong)
    }

    /**
     * Processes a meeting ID that might be in one of the following formats:
     * - Raw numeric ID: "1234567890"
     * - Full meeting URL: "https://app.chime.aws/meetings/1234567890"
     * - Hyphenated ID: "1234567890-abc" (would be cleaned to "1234567890")
     *
     * @param meetingId The meeting ID in any supported format
     * @return The cleaned meeting ID (numeric only or with hyphen suffix removed),
     *         or null if the input format is invalid
     */
    private fun processMeetingId(meetingId: String): String? {
        // Check if it's a URL
        if (meetingId.startsWith("http")) {
            val uri = Uri.parse(meetingId)
            // Extract the last part of the path which should be the meeting ID
            return extractMeetingId(uri.lastPathSegment)
        }

        // Handle case with hyphen (like "1234567890-abc")
        return if (meetingId.contains("-")) {
            // Anything after the first hyphen is dropped, so "1234567890-abc-x" becomes
            // "1234567890" before numeric parsing.
            extractMeetingId(meetingId)
        } else {
            // It's a numeric meeting ID
            meetingId
        }
    }

    /**
     * This method is called when a user clicks on personal meeting button
     * The account is fetched and its personal meeting id
     * is sent to the parent interface to join the meeting
     */
    override fun onPersonalMeetingClicked() {

        // The dialog is shown before the asynchronous account request and hidden when it returns;
        // the join shows its own.
        getParentInterface()?.onShowProgressDialog(true)

        meetingHandler.getAccount { response, info ->
            getParentInterface()?.onShowProgressDialog()
            when {
                info.success -> {
                    // The personal meeting id comes straight from the account response and skips
                    // the processing used for typed ids.
                    getParentInterface()?.onJoinMeeting(response.personalMeetingId)
                }

                !info.success -> {
                    AndroidUtil.toast(
                        true,
                        info.message.let {
                            // An empty or null server message falls back to the generic "unable to
                            // process" string.
                            if (it.isNullOrEmpty()) getString(R.string.chime_unable_to_process) else it
                        }
                    )
                }
            }
        }
    }

    override fun onShareMeetingClicked() {
        getParentInterface()?.onShowProgressDialog(true)
        meetingHandler.getMeeting { response, info ->
            getParentInterface()?.onShowProgressDialog()
            when {
                info.success -> {
                    // A successful result with a null room is ignored silently.
                    response?.let {
                        onGetMeetingResponse(it)
                    }
                }

                !info.success -> {
                    AndroidUtil.toast(
                        true,
                        info.message.let {
                            if (it.isNullOrEmpty()) getString(R.string.chime_unable_to_process) else it
                        }
                    )
                }
            }
        }
    }

    override fun onCreateMeetingSetupClicked() {
        getParentInterface()?.onShowProgressDialog(true)
        createAndSetupMeeting()
    }

    private fun onGetMeetingResponse(response: ChimeMeetingRoom) {
        // The dialog is hidden by calling onShowProgressDialog with no argument before the link is
        // handed on.
        getParentInterface()?.onShowProgressDialog()
        getParentInterface()?.onShareMeetingLink(response.invitationLink)
    }

    private fun createMeeting() {
        // The region is read at creation time, so the room uses whatever conferencing region is
        // configured at that moment.
        val region = SoftphoneGuiContext.instance().conferencingRegion.get()
        // Create an empty meeting room with the specified region
        val emptyMeetingRoom = ChimeMeetingRoom(mediaRegion = region)

        // Ask the meeting handler to create the meeting
        meetingHandler.createMeeting(emptyMeetingRoom) { response, info ->
            // Hide progress dialog after the meeting api returns
            getParentInterface()?.onShowProgressDialog()
            if (info.success) {
                // The id is logged through ChimeFragment's logger rather than this class's LOG.
                ChimeFragment.LOG.info("A user can join this meeting using the Id -->"+response.id)
                getParentInterface()?.onMeetingSetup(response)
            } else {
                if (info.message.isNullOrEmpty()) {
                    AndroidUtil.toast(
                        true,
                        R.string.chime_unable_to_process
                    )
                } else AndroidUtil.toast(true, info.message)
            }
        }
    }

    private fun createAndSetupMeeting() {
        createMeeting()
    }

    /**
     * This method will extract the meeting-id from the given path
     * for example. : 1234567890-abc will extract 1234567890
     *
     * @param slug The string containing the meeting ID
     * @return The extracted numeric meeting ID or null if input is null
     */
    private fun extractMeetingId(slug: String?): String? {
        // split always returns at least one element, so index 0 is safe: "123-abc" gives "123",
        // "123" gives itself and "" gives "".
        return slug?.split("-")?.get(0)
    }
}
