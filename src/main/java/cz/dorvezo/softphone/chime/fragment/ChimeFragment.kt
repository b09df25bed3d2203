package cz.dorvezo.softphone.chime.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.ali.Json
import cz.dorvezo.ali.Log
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeDisplayNameBinding
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.libsoftphone.mergeable.MergeableNodeAttributes
import cz.dorvezo.softphone.app.HomeFragment
import cz.dorvezo.softphone.chime.data.ChimeAccount
import cz.dorvezo.softphone.chime.data.ChimeJoinMeetingInfo
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.FieldChange
import cz.dorvezo.softphone.chime.interfaces.MeetingActionInterface
import cz.dorvezo.softphone.chime.mvxview.ChimeFragmentViewMvx
import cz.dorvezo.softphone.chime.mvxview.ChimeFragmentViewMvxImpl
import cz.dorvezo.util.ViewUtil

class ChimeFragment : ChimeBaseFragment(), ChimeFragmentViewMvx.Listener,
    MeetingActionInterface {

    companion object {
        val LOG = Log(ChimeFragment::class.java)

        /**
         * Display name key in account.
         */
        private const val DISPLAY_NAME = "chimeDisplayName"
    }

    private lateinit var chimeFragmentViewMvx: ChimeFragmentViewMvx

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        chimeFragmentViewMvx = ChimeFragmentViewMvxImpl(inflater, container)
        setBaseView(chimeFragmentViewMvx)
        chimeFragmentViewMvx.registerListener(this)
        return chimeFragmentViewMvx.rootView
    }

    override fun onSelected() {
        super.onSelected()

        getAndSaveDisplayName()
    }

    override fun onCancelClicked(): Boolean {
        // Nothing is shown in the overlay, so returning false lets the caller apply its own cancel
        // or back handling. Otherwise the tab content is reselected, which may start the
        // display-name check again, before the overlay is removed. A Meetings list under it is
        // redrawn, as a setup may have deleted or edited its rooms.
        return childFragmentManager.findFragmentById(R.id.fragment_view)?.let {
            onSelected()
            cancelRequest()

            childFragmentManager.beginTransaction().remove(it).commit()
            (childFragmentManager.findFragmentById(R.id.content_view) as? ChimeMeetingsFragment)?.onSetupClosed()

            true
        } ?: false
    }

    /**
     * Hide dialog if it is a [ModeratorPresenceRequiredFragment]
     */
    override fun hideDialog(): Boolean {
        return childFragmentManager.findFragmentById(R.id.fragment_view)?.let {
            // This only reports whether the shown overlay is the moderator notice. Nothing is
            // hidden or removed here.
            it is ModeratorPresenceRequiredFragment
        } ?: false
    }

    /**
     * Show [ModeratorPresenceRequiredFragment] to notify user that moderator is absent.
     *
     * If no fragment is shown, [ModeratorPresenceRequiredFragment] is shown. If it is already
     * shown, it waits and joins again. Any other shown fragment is left as it is.
     */
    override fun moderatorPresenceRequired(meetingId: Long) {
        // Only the overlay container is checked. An empty one gets the moderator notice, an
        // existing notice retries, and any other overlay such as meeting setup is left in place.
        childFragmentManager.findFragmentById(R.id.fragment_view).run {
            if (this == null) {
                doFragmentTransaction(ModeratorPresenceRequiredFragment(meetingId))
            } else if (this is ModeratorPresenceRequiredFragment) {
                this.waitAndJoinAgain()
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // Back reuses cancel, so back is consumed only while an overlay is shown.
        return onCancelClicked()
    }

    /**
     * Navigate to selected tabbed
     */
    override fun onNavigationItemSelected(itemId: Int) {
        val fragment = when (itemId) {
            R.id.home -> ChimeHomeFragment()
            R.id.meetings -> ChimeMeetingsFragment()
            R.id.history -> ChimeHistoryFragment()
            R.id.recordings -> ChimeRecordingsFragment()
            R.id.settings -> ChimeSettingsFragment()
            else -> ChimeHomeFragment()
        }

        // Tabs go into content_view and overlays into fragment_view, so switching tabs does not
        // touch an open overlay.
        childFragmentManager.beginTransaction().replace(R.id.content_view, fragment).commit()
    }

    override fun startMeeting(info: ChimeJoinMeetingInfo?, room: ChimeMeetingRoom?) {
        super.startMeeting(info, room)
        // Once the meeting has started, any open overlay such as setup or the moderator notice is
        // closed.
        onCancelClicked()
    }

    /**
     * Show or hide progress.
     */
    override fun onShowProgressDialog(show: Boolean) = progressDialog(show)

    /**
     * Join to given meeting by [meetingId].
     */
    override fun onJoinMeeting(meetingId: Long) {
        joinMeeting(meetingId)
    }

    /**
     * Share given link.
     */
    override fun onShareMeetingLink(invitationLink: String) {
        shareLink(invitationLink)
    }

    /**
     * Get setup data, show setup fragment with data.
     */
    override fun onMeetingSetup(room: ChimeMeetingRoom) {
        setupMeeting(room)
    }

    override fun getNavigationBarColor(): Int =
        AndroidUtil.getColor(R.color.chime_meeting_home_bottom_bar_bg_color)


    /**
     * Get display name from stored account
     *
     * @return null if a display name has never been set.
     */
    private fun getDisplayName(): String? {
        return Instance.Registration.getDefaultAccount()?.let {
            it.getString(DISPLAY_NAME)
        }
    }

    /**
     * Update account with [chimeAccount] and new [displayName].
     */
    private fun updateAccount(chimeAccount: ChimeAccount, displayName: String?) {
        // The server field is "displayName", which differs from the local key chimeDisplayName.
        updateAccount(chimeAccount, arrayOf(FieldChange("displayName", Json(displayName))))
    }


    /**
     * Save [displayName] to account.
     */
    private fun saveDisplayName(displayName: String?) {
        // The default account is cloned and the clone is merged and saved. Without a default
        // account, nothing is written.
        Instance.Registration.getDefaultAccount()?.clone().also {
            it?.mergeValue(
                DISPLAY_NAME,
                displayName,
                MergeableNodeAttributes.gui()
            )
        }?.let {
            Instance.Registration.saveAccount(it)
        }
    }

    /**
     * Start meeting setup fragment with given [room].
     */
    private fun setupMeeting(room: ChimeMeetingRoom) {
        // The progress shown while fetching setup data is hidden before the setup overlay replaces
        // fragment_view.
        progressDialog(false)
        val fragment = ChimeMeetingSetupFragment()
        val bundle = Bundle()
        bundle.putParcelable(ChimeMeetingSetupFragment.MEETING_DATA_KEY, room)
        fragment.arguments = bundle

        doFragmentTransaction(fragment)
    }

    /**
     * Do fragment transaction with given [fragment]
     */
    private fun doFragmentTransaction(fragment: HomeFragment) {
        childFragmentManager.beginTransaction().run {
            replace(R.id.fragment_view, fragment)
            commit()
        }
    }

    /**
     * Show a dialog to ask user for their display name.
     *
     * When user click button "Continue" in dialog, update account with both the [chimeAccount] and
     * the new display name given by user.
     */
    private fun showDisplayNameDialog(chimeAccount: ChimeAccount) {
        val bindingDisplayName = ChimeDisplayNameBinding.inflate(LayoutInflater.from(requireContext()))
        val dialog =
            AlertDialog.Builder(requireContext()).setTitle(R.string.chime_meeting_required_display_name)
                .setView(bindingDisplayName.root)
                .setPositiveButton(R.string.lbl_continue) { _, _ ->
                    updateAccount(chimeAccount, bindingDisplayName.displayNameView.text.toString())
                }.setCancelable(false).create()

        ViewUtil.setDialogShowListener(dialog)
        dialog.show()
    }

    /**
     * Get display name from account or by requesting Chime API.
     *
     * If there is a display name in account, nothing will happen. Otherwise,
     * API to get chime account will be called and user may be asked to provide
     * their details.
     *
     * Finally, display name will be saved into account.
     */
    private fun getAndSaveDisplayName() {
        val displayName = getDisplayName()
        // Both null and "" count as missing, so an empty stored name triggers the server lookup on
        // every selection.
        if (displayName.isNullOrEmpty()) {
            progressDialog(true)

            meetingHandler.getAccount { chimeAccount, info ->
                progressDialog()

                // A failed fetch is not retried here; the next selection of the tab asks again.
                if (!info.success) return@getAccount
                if (chimeAccount.displayName.isNullOrEmpty()) {
                    showDisplayNameDialog(chimeAccount)
                } else {
                    // API will return account display name, save display name to account anyway
                    saveDisplayName(chimeAccount.displayName)
                }
            }
        }
    }

    /**
     * Update account with given [fieldChanges].
     */
    private fun updateAccount(chimeAccount: ChimeAccount, fieldChanges: Array<FieldChange>) {
        // The version from the fetched account goes with the update. If the update fails, the
        // dialog reopens with the account returned by the failed call.
        progressDialog(true)

        meetingHandler.updateAccount(
            chimeAccount.id,
            fieldChanges,
            chimeAccount.version
        ) { account, info ->

            progressDialog()
            if (info.success) {
                saveDisplayName(account.displayName)
            } else {
                // The user is asked again, so a failing update keeps reprompting until it
                // succeeds.
                showDisplayNameDialog(account)
            }
        }
    }

    override fun getSoftInputMode(): Int {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
    }
}
