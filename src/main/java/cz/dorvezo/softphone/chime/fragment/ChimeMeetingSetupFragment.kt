/*
 * Shows and edits one meeting room passed in through the fragment arguments. It connects the view
 * object's listener callbacks to the shared meeting handler and to a parent
 * MeetingActionInterface. onCreateView must run first: it reads the room, builds the region picker
 * and the view, and reopens any picker dialog left over from a previous instance. Edits arrive as
 * FieldChange lists on join or cancel and go to the handler before the parent is told to join or
 * go back. Deletion shows a progress dialog, clears it in the callback, and leaves the screen only
 * on success.
 */
package cz.dorvezo.softphone.chime.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.ali.Log
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.app.HomeFragment
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.FieldChange
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler
import cz.dorvezo.softphone.chime.interfaces.ClientFragment
import cz.dorvezo.softphone.chime.interfaces.MeetingActionInterface
import cz.dorvezo.softphone.chime.mvxview.ChimeMeetingSetupFragmentViewMvx
import cz.dorvezo.softphone.chime.mvxview.ChimeMeetingSetupFragmentViewMvxImpl
import cz.dorvezo.softphone.chime.utils.hideSoftKeyboard
import cz.dorvezo.softphone.chime.utils.copyText

class ChimeMeetingSetupFragment :
    HomeFragment(),
    ChimeMeetingSetupFragmentViewMvx.Listener,
    ClientFragment<MeetingActionInterface> {

    private lateinit var chimeMeetingSetupFragmentViewMvx: ChimeMeetingSetupFragmentViewMvx
    private lateinit var meetingRoom: ChimeMeetingRoom
    private lateinit var regionPickerFragment: RegionPickerFragment

    /**
     * Chime Meeting Handler
     */
    private val meetingHandler: ChimeMeetingHandler = ChimeMeetingHandler.instance

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs before the view exists; onSelected only touches the activity window, so it needs an
        // attached activity but no view.
        onSelected()
        // Get Meeting information from the passed bundle
        meetingRoom = arguments?.getParcelable<ChimeMeetingRoom>(MEETING_DATA_KEY)!!

        // The callback reads the lateinit view field only when a region is picked, so building the
        // picker before the view is fine as long as no pick happens before the view is assigned
        // below.
        regionPickerFragment = RegionPickerFragment(meetingRoom.mediaRegion) { name, value ->
            chimeMeetingSetupFragmentViewMvx.onRegionSelected(name, value)
        }

        // The view needs the picker's regionName, so the picker has to be created first.
        chimeMeetingSetupFragmentViewMvx = ChimeMeetingSetupFragmentViewMvxImpl(
            inflater,
            container,
            meetingRoom,
            regionPickerFragment.regionName
        ).apply { registerListener(this@ChimeMeetingSetupFragment) }

        // Pickers open when the screen was re-created are shown again as this screen's own.
        (childFragmentManager.findFragmentByTag(RegionPickerFragment.TAG) as? DialogFragment)?.let {
            // The restored dialog is closed and a new one is opened through the same path as a
            // click, so its result reaches this instance's view.
            it.dismiss()
            onRegionPickerClicked()
        }
        (childFragmentManager.findFragmentByTag(DatePickerFragment.TAG) as? DialogFragment)?.let {
            it.dismiss()
            onDatePickerClicked()
        }

        return chimeMeetingSetupFragmentViewMvx.getRootView()
    }

    override fun onRegionPickerClicked() {
        regionPickerFragment.show(
            childFragmentManager,
            RegionPickerFragment.TAG
        )
    }

    override fun onDatePickerClicked() {
        DatePickerFragment {
            chimeMeetingSetupFragmentViewMvx.onDateSelected(it)
        }.show(childFragmentManager, DatePickerFragment.TAG)
    }

    override fun onJoinClicked(meetingId: Long, fieldChanges: List<FieldChange>) {
        // The join is requested right after the update is started, without waiting for the
        // update's result callback.
        updateMeeting(fieldChanges)
        getParentInterface()?.onJoinMeeting(meetingId)
    }

    override fun onShareLinkClicked(invitationLink: String): Unit? {
        // Returns null when no parent interface is found, and then nothing is shared.
        return getParentInterface()?.onShareMeetingLink(invitationLink)
    }

    override fun onDeleteClicked(meetingId: Long) {
        getParentInterface()?.onShowProgressDialog(true)
        // The progress dialog is shown above with true and cleared here with the no-argument call
        // before the result is checked.
        meetingHandler.deleteMeeting(meetingId) {
            getParentInterface()?.onShowProgressDialog()
            if (it.success) {
                AndroidUtil.toast(true, R.string.chime_meeting_deleted)
                goBack()
            } else {
                // A null or empty server message falls back to the generic delete error text.
                if (it.message.isNullOrEmpty())
                    AndroidUtil.toast(true, R.string.chime_meeting_delete_error)
                else
                    AndroidUtil.toast(true, it.message)
            }
        }
    }

    /**
     * On Meeting password copy button click
     */
    override fun onCopyTextClicked(text: String) {
        copyText(text)
        AndroidUtil.toast(false, R.string.chime_meeting_password_copied)
    }

    override fun onSelected() {
        super.onSelected()
        requireActivity().window.navigationBarColor =
            AndroidUtil.getColor(R.color.chime_meeting_setup_bg)
    }

    override fun onCancelClicked(fieldChanges: List<FieldChange>) {
        updateMeeting(fieldChanges)
        goBack()
    }

    /**
     * The screen is marked deselected before the parent is asked to close it.
     */
    private fun goBack() {
        onDeselected()
        getParentInterface()?.onCancelClicked()
    }

    private fun updateMeeting(fieldChanges: List<FieldChange>) {
        // An empty change list sends no request, so leaving the screen without edits costs
        // nothing.
        if (fieldChanges.isNotEmpty())
            meetingHandler.updateMeeting(
                meetingRoom.id,
                fieldChanges.toTypedArray(),
                meetingRoom.version,
                ::onError
            ) {
                // Replacing the held room keeps its version current, so a later update from this
                // screen sends the version the server returned.
                meetingRoom = it
            }
    }

    private fun onError(info: StatusInfo) {
        // Uses the same fallback as deletion: the generic update error appears when the message is
        // null or empty.
        if (info.message.isNullOrEmpty()) {
            AndroidUtil.toast(true, R.string.chime_meeting_data_update_error)
        } else {
            AndroidUtil.toast(true, info.message)
        }
    }

    override fun getParentInterface(): MeetingActionInterface? {
        return getParentInterface(MeetingActionInterface::class.java, this)
    }

    override fun getSoftInputMode(): Int {
        // The keyboard neither resizes nor pans the window on this screen.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
    }

    override fun onDestroyView() {
        // The keyboard is hidden while the activity is still reachable, before the view is torn
        // down.
        activity.hideSoftKeyboard()
        super.onDestroyView()
    }

    companion object {
        /**
         * Callers must put the ChimeMeetingRoom parcelable under this key, or onCreateView throws
         * on the !!.
         */
        const val MEETING_DATA_KEY = "MEETING_DATA_KEY"
        val LOG = Log(ChimeMeetingSetupFragment::class.java)
    }
}
