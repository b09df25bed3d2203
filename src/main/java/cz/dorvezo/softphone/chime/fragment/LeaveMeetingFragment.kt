/*
 * Shows a bottom sheet for leaving a meeting, offering the end-for-everyone choice only to owners
 * and moderators. The owner-or-moderator flag starts from the constructor, goes to the view when
 * it is built, and is recomputed on every attendee change that MeetingController publishes. Clicks
 * come back from the view through the Mvx listener, go on to the parent's Listener, and then close
 * the sheet.
 */
package cz.dorvezo.softphone.chime.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.controller.AttendeesUpdateInfo
import cz.dorvezo.softphone.chime.controller.MeetingController
import cz.dorvezo.softphone.chime.interfaces.ClientFragment
import cz.dorvezo.softphone.chime.mvxview.LeaveMeetingFragmentMvx
import cz.dorvezo.softphone.chime.mvxview.LeaveMeetingFragmentMvxImpl
import cz.dorvezo.softphone.chime.role.AttendeeRole

/**
 * A sheet re-created by the framework starts as neither; its first update reads the role.
 */
class LeaveMeetingFragment(private var ownerOrModerator: Boolean = false) :
    BottomSheetDialogFragment(),
    ClientFragment<LeaveMeetingFragment.Listener>,
    LeaveMeetingFragmentMvx.Listener {
    /**
     * Assigned in onCreateView; updateView needs it, so it must not run before the view exists.
     */
    private lateinit var leaveMeetingFragmentMvx: LeaveMeetingFragmentMvx

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ChimeLeaveMeetingBottomSheetDialogTheme)

        // LiveData calls this observer only while the fragment is at least started, which comes
        // after onCreateView has set leaveMeetingFragmentMvx.
        MeetingController.instance.changedAttendees.observe(this, Observer(::updateView))
    }

    override fun getParentInterface(): Listener? =
        getParentInterface(Listener::class.java, this)

    companion object {
        const val TAG = "LeaveMeetingFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The flag passed here is the constructor value, or the one from the latest update if the
        // view is rebuilt.
        leaveMeetingFragmentMvx =
            LeaveMeetingFragmentMvxImpl(
                inflater,
                container,
                ownerOrModerator
            )

        leaveMeetingFragmentMvx.registerListener(this)

        return leaveMeetingFragmentMvx.rootView
    }

    /**
     * The parent call uses a safe call, so with no parent listener the click only dismisses the
     * sheet.
     */
    override fun onLeaveMeetingClicked() {
        getParentInterface()?.onLeaveMeetingClicked()

        dismiss()
    }

    override fun onEndMeetingForAllClicked() {
        getParentInterface()?.onEndMeetingForAllClicked()

        dismiss()
    }

    /**
     * The updateInfo argument is not read; the role comes from the controller's self attendee.
     */
    fun updateView(updateInfo: AttendeesUpdateInfo) {
        // True only for MODERATOR or OWNER; a null self attendee gives false, because null never
        // equals either role.
        ownerOrModerator = (MeetingController.instance.getSelfAttendee()?.attendeeRole ==
                AttendeeRole.MODERATOR) ||
                (MeetingController.instance.getSelfAttendee()?.attendeeRole == AttendeeRole.OWNER)

        // Pushes the fresh flag so the view can show or hide the end-for-all action.
        leaveMeetingFragmentMvx.updateView(ownerOrModerator)
    }

    interface Listener {
        fun onLeaveMeetingClicked()
        fun onEndMeetingForAllClicked()
    }
}
