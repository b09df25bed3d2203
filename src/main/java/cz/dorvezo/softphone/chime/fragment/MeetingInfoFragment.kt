/*
 * Shows the current meeting room's details and its moderator names, and copies a tapped value to
 * the clipboard. The room comes from the constructor or, by default, from MeetingController.
 * Building the fragment fails with IllegalStateException when the controller has no room. Cancel
 * hands control back through the callback.
 */
package cz.dorvezo.softphone.chime.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.ali.Log
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.app.HomeFragment
import cz.dorvezo.softphone.chime.controller.MeetingController
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.mvxview.MeetingInfoFragmentViewMvx
import cz.dorvezo.softphone.chime.mvxview.MeetingInfoFragmentViewMvxImpl
import cz.dorvezo.softphone.chime.utils.copyText

/**
 * One re-created by the framework has the controller's room and no callback; the meeting screen
 * shows its own in its place.
 */
class MeetingInfoFragment(private val callback: () -> Unit = {}, private val meetingRoom: ChimeMeetingRoom = checkNotNull(MeetingController.instance.meetingRoom)) :
    HomeFragment(), MeetingInfoFragmentViewMvx.Listener {
    private lateinit var meetingInfoFragmentViewMvx: MeetingInfoFragmentViewMvx

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The moderator names are read once, when the view is built, and do not change later.
        meetingInfoFragmentViewMvx =
            MeetingInfoFragmentViewMvxImpl(inflater, container, meetingRoom, MeetingController.instance.getModeratorsNameList())

        meetingInfoFragmentViewMvx.registerListener(this)

        return meetingInfoFragmentViewMvx.rootView
    }

    companion object {
        val LOG = Log(MeetingInfoFragment::class.java)
    }

    // The window is neither resized nor panned when the soft keyboard opens.
    override fun getSoftInputMode(): Int {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
    }

    // The text is copied whatever it is; a toast appears only when it matches the room id or the
    // password.
    override fun onIconClicked(text: String) {
        copyText(text)

        // The id is checked first, so text equal to both the id string and the password shows only
        // the id toast.
        if (meetingRoom.id.toString() == text) {
            AndroidUtil.toast(true, R.string.chime_meeting_meeting_id_copied)
        } else if (meetingRoom.password == text) {
            AndroidUtil.toast(false, R.string.chime_meeting_password_copied)
        }
    }

    // The default callback does nothing, so cancel has no effect unless the creator supplied one.
    override fun onCancelClicked() {
        callback()
    }
}
