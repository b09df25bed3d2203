/*
 * Builds the meeting participants screen, a vertical list whose adapter calls back into this class
 * for mic, video and more-options clicks and for video tile lookups. refreshData is the entry
 * point for roster updates: it records the self attendee, shows the mute-all button only to an
 * owner and hands the attendees to the adapter. A more-options click opens a fresh dialog for one
 * attendee whose moderator and kick buttons relay the attendee id to listeners and then close it.
 * Every user action ends as a call on each registered listener.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeParticipantsMoreOptionsBinding
import cz.dorvezo.gui.softphone.databinding.MeetingParticipantBinding
import cz.dorvezo.softphone.chime.adapter.MeetingParticipantAdapter
import cz.dorvezo.softphone.chime.data.RosterAttendee
import cz.dorvezo.softphone.chime.data.VideoCollectionTile
import cz.dorvezo.softphone.chime.role.AttendeeRole
import cz.dorvezo.softphone.chime.utils.getLayoutManager
import cz.dorvezo.util.ViewUtil

class MeetingParticipantsFragmentViewMvxImpl(inflater: LayoutInflater,
                                             container: ViewGroup?,
                                             private val videoCollectionTiles: Collection<VideoCollectionTile>,
                                             private val personalMeeting: Boolean) :
    BaseObservableViewMvx<MeetingParticipantsFragmentViewMvx.Listener>(),
    MeetingParticipantsFragmentViewMvx,
    MeetingParticipantAdapter.Listener{

    private val meetingParticipantBinding: MeetingParticipantBinding
    private val adapter: MeetingParticipantAdapter
    /**
     * Null until refreshData first runs, and null again whenever the given attendees contain none
     * marked isSelf.
     */
    private var selfAttendee: RosterAttendee? = null

    init {
        meetingParticipantBinding = MeetingParticipantBinding.inflate(inflater, container, false)
        rootView = meetingParticipantBinding.root
        
        meetingParticipantBinding.cancelView.setOnClickListener { onCancelClicked() }
        meetingParticipantBinding.muteAllButton.setOnClickListener { onMuteAllClicked() }

        meetingParticipantBinding.participantListView.layoutManager =
            getLayoutManager(context, RecyclerView.VERTICAL)
        meetingParticipantBinding.participantListView.isNestedScrollingEnabled = false
        // The adapter receives this view as its listener, so its clicks and tile lookups land in
        // the overrides below.
        adapter = MeetingParticipantAdapter(context, this)
        meetingParticipantBinding.participantListView.adapter = adapter
    }

    /**
     * attendee.attendeeRole decides whether make-moderator is offered, while role must be OWNER
     * for revoke to appear.
     */
    override fun onMoreClicked(attendee: RosterAttendee, role: AttendeeRole) {
        val participantMoreOptionsBinding =
            ChimeParticipantsMoreOptionsBinding.inflate(LayoutInflater.from(context))

        participantMoreOptionsBinding.titleView.text = attendee.attendeeName
        participantMoreOptionsBinding.roleView.text = attendee.attendeeRole.toString()
        val isAttendeeModerator = attendee.attendeeRole === AttendeeRole.MODERATOR

        // Personal meetings hide both moderator actions; the kick view's visibility is never
        // changed here, so it keeps its layout value. For example, in a non-personal meeting with
        // a MODERATOR attendee and role OWNER, make-moderator is GONE and revoke is VISIBLE; a
        // non-moderator attendee gets make-moderator VISIBLE and revoke GONE.
        if (personalMeeting) {
            handleViewsVisibility(participantMoreOptionsBinding, View.GONE, View.GONE)
        } else if (!personalMeeting) {
            // if the attendee is already a moderator, then hide the 'make moderator' button
            // owner can revoke moderators
            handleViewsVisibility(participantMoreOptionsBinding,
                if (isAttendeeModerator) View.GONE else View.VISIBLE,
                if (role === AttendeeRole.OWNER && isAttendeeModerator) View.VISIBLE else View.GONE)
        }

        // A new binding and dialog are built on every click, so nothing from an earlier dialog
        // carries over.
        val dialog = AlertDialog.Builder(context, R.style.ChimeMeetingOptionsDialogTheme)
            .setView(participantMoreOptionsBinding.root)
            .create()
        ViewUtil.setDialogShowListener(dialog)

        participantMoreOptionsBinding.cancelButton.setOnClickListener { dialog.dismiss() }
        // Each action relays the attendee id before dismissing the dialog.
        participantMoreOptionsBinding.makeModeratorView.setOnClickListener {
            onMakeModeratorClicked(attendee.attendeeId)
            dialog.dismiss()
        }
        participantMoreOptionsBinding.revokeModeratorView.setOnClickListener {
            onRevokeModeratorClicked(attendee.attendeeId)
            dialog.dismiss()
        }
        participantMoreOptionsBinding.kickUserView.setOnClickListener {
            onKickAttendeeClicked(attendee.attendeeId)
            dialog.dismiss()
        }
        
        dialog.show()
    }

    private fun handleViewsVisibility(viewBinding: ChimeParticipantsMoreOptionsBinding,
                                      modViewVisibility: Int,
                                      revokeModViewVisibility: Int) {
        viewBinding.makeModeratorView.visibility = modViewVisibility
        viewBinding.revokeModeratorView.visibility = revokeModViewVisibility
    }

    override fun refreshData(attendees: Collection<RosterAttendee>) {
        // check self role to display 'mute all' button
        selfAttendee = attendees.firstOrNull { it.isSelf }
        // With no self attendee, or one whose role is not OWNER, the button is hidden.
        meetingParticipantBinding.muteAllButton.visibility = if(selfAttendee?.attendeeRole === AttendeeRole.OWNER) View.VISIBLE else View.GONE

        // The adapter always receives the full collection, after the button visibility has been
        // set.
        adapter.refreshData(attendees)
    }

    override fun getVideoCollectionTile(attendeeId: String): VideoCollectionTile? {
        // Returns the first tile whose state carries the attendee id, or null when no tile
        // matches.
        return videoCollectionTiles.firstOrNull { it.videoTileState.attendeeId == attendeeId }
    }

    override fun onMicClicked(attendeeId: String) {
        // Relays to every listener in iteration order.
        for (l in listeners) {
            l.onMicClicked(attendeeId)
        }
    }

    override fun onVideoClicked(attendeeId: String) {
        for (l in listeners) {
            l.onVideoClicked(attendeeId)
        }
    }

    private fun onCancelClicked() {
        // Each listener is notified; the view does not close itself.
        for (l in listeners) {
            l.onCancelClicked()
        }
    }

    private fun onMuteAllClicked() {
        // Only reachable while the button is visible, that is when the self attendee's role is
        // OWNER.
        for (l in listeners) {
            l.onMuteAllClicked()
        }
    }

    private fun onKickAttendeeClicked(attendeeId: String) {
        for (l in listeners) {
            l.onKickAttendeeClicked(attendeeId)
        }
    }

    private fun onMakeModeratorClicked(attendeeId: String) {
        for (l in listeners) {
            l.onMakeModeratorClicked(attendeeId)
        }
    }

    private fun onRevokeModeratorClicked(attendeeId: String) {
        for (l in listeners) {
            l.onRevokeModeratorClicked(attendeeId)
        }
    }
}
