/*
 * A base for conferencing tabs that join meetings. joinMeeting first checks the audio permissions:
 * when they are held it calls the shared handler, and when they are missing it requests them and
 * joins again once every one is granted. The handler's callback goes through onJoinMeeting, which
 * opens MeetingActivity on success. A failure leads to the subclass's moderator handling, a
 * password prompt that calls joinMeeting again, or a toast. Selecting the tab changes the window's
 * navigation bar colour, and deselecting it puts the saved colour back.
 */
package cz.dorvezo.softphone.chime.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.libsoftphone.permission.Permission
import cz.dorvezo.softphone.app.ConferencingFragment
import cz.dorvezo.softphone.chime.MeetingActivity
import cz.dorvezo.softphone.chime.data.ChimeJoinMeetingInfo
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.FailureReason
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler
import cz.dorvezo.softphone.chime.mvxview.ChimeBaseFragmentViewMvx
import cz.dorvezo.util.Util

abstract class ChimeBaseFragment : ConferencingFragment(), ChimeBaseFragmentViewMvx.Listener {
    // declare requestId
    private var requestId = -1

    // declare meetingId variable
    protected var meetingId: Long = 0
    /**
     * Counts the grants of the last request; the join is retried only once it equals the number of
     * requested permissions.
     */
    private var grantedPermissionCount: Int = 0
    /**
     * This is assigned in onCreate, so joinMeeting must not run before it.
     */
    protected lateinit var meetingHandler: ChimeMeetingHandler
    private lateinit var chimeBaseViewMvx: ChimeBaseFragmentViewMvx
    /**
     * A value of -1 means no colour is saved.
     */
    private var navigationBarColor: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        meetingHandler = ChimeMeetingHandler.instance
        // A password prompt open when the tab was re-created has lost its meeting; joining asks again.
        (childFragmentManager.findFragmentByTag("RequestPasswordFragment") as? DialogFragment)?.dismiss()
    }

    private fun hasPermissionsAlready(): Boolean {
        // Every permission in CHIME_PERMISSIONS must be granted, not just some of them.
        return CHIME_PERMISSIONS.permissionStrings.all {
            ContextCompat.checkSelfPermission(
                requireContext(),
                it
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Counts only grants; each request starts the count again.
     */
    private fun onPermissionGranted(permission: String, status: Permission.Status) {
        // With two permissions, two Granted callbacks bring the count to 2 and join the stored
        // meetingId. One denial leaves the count at 1, so no join is attempted.
        if (status == Permission.Status.Granted) grantedPermissionCount++
        if (grantedPermissionCount == CHIME_PERMISSIONS.permissionStrings.size) {
            joinMeeting(meetingId)
        }
    }

    /**
     * The id is stored first so the permission retry and the password prompt rejoin the same
     * meeting. An empty password is sent when none is given.
     */
    protected open fun joinMeeting(meetingId: Long, password: String = "") {
        this.meetingId = meetingId
        if (hasPermissionsAlready()) {
            progressDialog(true)
            // call join meeting API
            requestId = meetingHandler.joinMeeting(meetingId, password) { meetingInfo, meetingRoom, info ->
                onJoinMeeting(meetingInfo, meetingRoom, info)
            }
        } else {
            progressDialog(false)
            AndroidUtil.toast(true, R.string.chime_permission_error)
            // The count is reset before each request so grants from an earlier request are not
            // counted again.
            grantedPermissionCount = 0
            CHIME_PERMISSIONS.request { permission, status ->
                onPermissionGranted(permission, status)
            }
        }
    }

    protected fun cancelRequest() {
        // Only a positive id is cancelled. onJoinMeeting sets the id back to -1 once the request
        // has answered.
        if (requestId > 0) meetingHandler.cancelRequest(requestId)
    }

    protected fun onJoinMeeting(meetingInfo: ChimeJoinMeetingInfo?, room: ChimeMeetingRoom, statusInfo: StatusInfo) {
        // Clearing the id stops a later cancelRequest from targeting a request that has already
        // finished.
        requestId = -1
        progressDialog(false)
        if (statusInfo.success) {
            // meetingInfo may be null and is passed on unchanged.
            startMeeting(meetingInfo, room)
        } else {
            handleFailure(statusInfo)
        }
    }

    private fun handleFailure(info: StatusInfo) {
        when (info.reason) {
            // The subclass decides what to do when a moderator must be present.
            FailureReason.ModeratorPresenceRequired -> moderatorPresenceRequired(meetingId)
            FailureReason.PasswordRequired -> requestPasswordAndJoin()
            FailureReason.None -> if (info.message.isNullOrEmpty().not()) {
                AndroidUtil.toast(true, info.message)
            } else {
                chimeMeetingError(R.string.chime_meeting_start_error)
            }

            else -> {

            }
        }
    }

    private fun requestPasswordAndJoin() {
        // The dialog's callback joins again with the entered password. The tag matches the one
        // dismissed in onCreate.
        val fragment = RequestPasswordFragment {
            joinMeeting(meetingId, it)
        }
        fragment.show(childFragmentManager, "RequestPasswordFragment")
    }

    protected fun chimeMeetingError(error: Int) {
        progressDialog(false)
        AndroidUtil.toast(true, error)
    }

    protected fun shareLink(invitationLink: String) {
        // The invitation link is shared as plain text, with the share label and the
        // invitation-link string.
        Util.shareFile(
            activity,
            invitationLink,
            getString(R.string.lbl_event_share),
            MIME_TYPE,
            getString(R.string.chime_meeting_invitation_link),
            null,
            null
        )
    }

    // It opens to a new Meeting activity
    protected open fun startMeeting(info: ChimeJoinMeetingInfo?, room: ChimeMeetingRoom?) {
        // MeetingActivity reads the join response and the room from these extras.
        val intent = Intent(activity, MeetingActivity::class.java)
        intent.putExtra(MeetingActivity.EXTRA_MEETING_JOIN_RESPONSE, info)
        intent.putExtra(MeetingActivity.EXTRA_MEETING_DATA_INFO, room)
        startActivity(intent)
    }

    protected fun progressDialog(show: Boolean = false) {
        // Nothing happens before setBaseView. When hideDialog returns true, both showing and
        // hiding the dialog are skipped.
        if (::chimeBaseViewMvx.isInitialized && !hideDialog()) {
            chimeBaseViewMvx.progressDialog(show)
        }
    }

    protected abstract fun hideDialog(): Boolean
    protected abstract fun moderatorPresenceRequired(meetingId: Long)

    override fun onSelected() {
        super.onSelected()
        // Saved before it is overwritten so onDeselected can put it back; a selection while
        // selected keeps the colour saved first.
        if (navigationBarColor == -1) navigationBarColor = requireActivity().window.navigationBarColor
        requireActivity().window.navigationBarColor = getNavigationBarColor()
    }

    override fun onDeselected() {
        super.onDeselected()
        // The colour is restored only if one was saved. Resetting to -1 lets the next selection
        // save the current colour again.
        if (navigationBarColor != -1)
            requireActivity().window.navigationBarColor = navigationBarColor
        navigationBarColor = -1
    }

    protected open fun setBaseView(baseViewMvx: ChimeBaseFragmentViewMvx) {
        chimeBaseViewMvx = baseViewMvx
    }

    open fun getNavigationBarColor(): Int {
        // This is the default colour. Subclasses may override it to use another colour when the
        // tab is selected.
        return AndroidUtil.getColor(R.color.chime_meeting_home_bottom_bar_color)
    }

    companion object {
        const val MIME_TYPE = "text/plain"
        /**
         * Both permissions are requested together. onPermissionGranted compares its count against
         * the size of this list, which is 2.
         */
        val CHIME_PERMISSIONS: Permission = Permission.fromStrings(
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO
        )
    }
}
