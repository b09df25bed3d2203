/*
 * Shows a waiting screen while a meeting needs a moderator, and asks the parent to join the
 * meeting again. Once the view exists, it hides the keyboard and schedules one delayed join
 * through waitAndJoinAgain. Those joins are spaced at least 10000 ms after the last one that ran.
 * A network coming back from None triggers an immediate join. Cancel and join requests go to the
 * parent found as a MeetingActionInterface, and are dropped when there is none.
 */
package cz.dorvezo.softphone.chime.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.libsoftphone.network.Network
import cz.dorvezo.libsoftphone.support.Listeners
import cz.dorvezo.softphone.app.HomeFragment
import cz.dorvezo.softphone.chime.interfaces.ClientFragment
import cz.dorvezo.softphone.chime.interfaces.MeetingActionInterface
import cz.dorvezo.softphone.chime.mvxview.ModeratorPresenceRequiredFragmentMvx
import cz.dorvezo.softphone.chime.mvxview.ModeratorPresenceRequiredFragmentMvxImpl
import cz.dorvezo.softphone.chime.utils.hideSoftKeyboard

class ModeratorPresenceRequiredFragment() : HomeFragment(),
    ModeratorPresenceRequiredFragmentMvx.Listener, Listeners.OnNetworkChangeDetected,
    ClientFragment<MeetingActionInterface> {

    /**
     * The no-argument constructor is left for the framework. Created any other way without this
     * one, meetingId throws, because requireArguments fails when there are no arguments.
     */
    constructor(meetingId: Long) : this() {
        arguments = Bundle().apply { putLong(MEETING_ID, meetingId) }
    }

    /**
     * Kept in the arguments, so the framework can re-create the fragment.
     */
    private val meetingId get() = requireArguments().getLong(MEETING_ID)

    /**
     * Holds 0 until the first delayed join runs, so the first join is tried after 1 ms.
     */
    private var lastRequestCheckTime = 0L
    private lateinit var moderatorPresenceRequiredFragmentMvx: ModeratorPresenceRequiredFragmentMvx
    private var lastNetwork: Network? = null

    companion object {
        /**
         * Milliseconds between join tries.
         */
        const val REQUEST_THRESHOLD = 10000
        private const val MEETING_ID = "meeting_id"
    }

    override fun getParentInterface(): MeetingActionInterface? {
        return getParentInterface(MeetingActionInterface::class.java, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        moderatorPresenceRequiredFragmentMvx = ModeratorPresenceRequiredFragmentMvxImpl(
            inflater,
            container,
        )
        moderatorPresenceRequiredFragmentMvx.registerListener(this)
        return moderatorPresenceRequiredFragmentMvx.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity.hideSoftKeyboard()
        waitAndJoinAgain()
    }

    override fun onCancelClicked() {
        getParentInterface()?.onCancelClicked()
    }

    override fun getSoftInputMode(): Int {
        // Keeps the layout from resizing when a keyboard appears.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
    }

    override fun onNetworkChangeDetected(network: Network) {
        // Joins only on a change from None to some network. lastNetwork starts null, so the first
        // notice only records the network.
        if (lastNetwork === Network.None && network !== Network.None) {
            getParentInterface()?.onJoinMeeting(meetingId)
        }
        lastNetwork = network
    }

    fun waitAndJoinAgain() {
        // The wait is what is left of the 10000 ms since the last check, at least 1 ms. For
        // example, 3000 ms since the last check gives a 7000 ms wait.
        val waitTime = 1L.coerceAtLeast(REQUEST_THRESHOLD - (System.currentTimeMillis() - lastRequestCheckTime))

        // The post is not removed when the fragment goes away, which is why the run re-checks the
        // fragment's state.
        AndroidUtil.handler.postDelayed({
            // The time is stamped before the check, even when the join is skipped. A call right
            // after this run therefore waits the full 10000 ms.
            lastRequestCheckTime = System.currentTimeMillis()
            // Skips the join when the fragment has lost its activity, is being removed or
            // detached, or is hidden.
            if (activity != null && !isRemoving && !isDetached && isVisible) {
                getParentInterface()?.onJoinMeeting(meetingId)
            }
        }, waitTime)
    }
}
