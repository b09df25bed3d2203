/*
 * Shows each meeting attendee as a RecyclerView row with a name, a role label, mic and video
 * buttons and a more-actions button, all judged from the local user's own role. refreshData
 * replaces the list and finds the self attendee, which every bind reads, so refreshData must run
 * before any row is bound. Clicks go back through Listener by attendee id, and Listener is also
 * asked whether an attendee has a video tile. Mic and video clicks reach the listener only when
 * the local user is an owner or moderator.
 */
package cz.dorvezo.softphone.chime.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.MeetingParticipantItemBinding
import cz.dorvezo.softphone.chime.data.RosterAttendee
import cz.dorvezo.softphone.chime.data.VideoCollectionTile
import cz.dorvezo.softphone.chime.role.AttendeeRole
import cz.dorvezo.softphone.graphics.drawable.DrawableUtil
import cz.dorvezo.softphone.util.Utils
import cz.dorvezo.softphone.widget.FloatActionButton

import java.util.ArrayList

class MeetingParticipantAdapter(private val context: Context, private val listener: Listener) :
    RecyclerView.Adapter<MeetingParticipantItemHolder>() {
    /**
     * Rows in display order; refreshData replaces them all at once and nothing else edits them.
     */
    private val items: MutableList<RosterAttendee> = ArrayList()
    /**
     * Only updateSelfAttendee sets this, and binding and the more-button click both read it, so
     * reading it before the first refreshData throws UninitializedPropertyAccessException.
     */
    private lateinit var selfAttendee: RosterAttendee
    private fun updateSelfAttendee() {
        // Takes the first attendee flagged isSelf; if there is none, the !! throws
        // NullPointerException, so every collection given to refreshData must contain the local
        // user.
        selfAttendee = items.firstOrNull { it.isSelf }!!
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeetingParticipantItemHolder {
        val binding: MeetingParticipantItemBinding =
            MeetingParticipantItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return MeetingParticipantItemHolder(binding)
    }

    override fun onBindViewHolder(holder: MeetingParticipantItemHolder, position: Int) {
        val attendee: RosterAttendee = items[position]
        val isModerator: Boolean = attendee.attendeeRole == AttendeeRole.MODERATOR
        val isSelfModerator: Boolean = selfAttendee.attendeeRole == AttendeeRole.MODERATOR
        // Owner and moderator rights come from the local user, not from this row's attendee; they
        // gate the mic and video clicks and the more button.
        val isOwnerOrModerator: Boolean = isSelfModerator || selfAttendee.attendeeRole == AttendeeRole.OWNER
        // Video counts as on whenever the listener returns any tile for this attendee id.
        val hasVideo: Boolean = (listener.getVideoCollectionTile(attendee.attendeeId) != null)
        val roleView: TextView = holder.participantBinding.roleView
        val nameView: TextView = holder.participantBinding.nameView
        val micView: FloatActionButton = holder.participantBinding.micView
        // The mic shows as on when the attendee is not muted.
        updateMicButton(micView, !attendee.isMuted)
        val videoView: FloatActionButton = holder.participantBinding.videoView
        updateVideoButton(videoView, hasVideo)
        updateRoleView(roleView, selfAttendee, attendee)
        // Click listeners are set again on every bind because holders are recycled; each lambda
        // captures this row's attendee and the rights worked out at bind time.
        holder.participantBinding.micView.setOnClickListener(View.OnClickListener {
            onMicClicked(attendee, isOwnerOrModerator)
        })
        holder.participantBinding.videoView.setOnClickListener(View.OnClickListener {
            onVideoClicked(attendee, isOwnerOrModerator)
        })
        holder.participantBinding.moreView.setOnClickListener(View.OnClickListener {
            onMoreClicked(attendee)
        })
        nameView.text = attendee.attendeeName
        // Only owners and moderators get the menu; it is hidden for the owner, for self and between moderators
        holder.participantBinding.moreView.visibility = if (isOwnerOrModerator) when {
            attendee.attendeeRole == AttendeeRole.OWNER || (isSelfModerator && isModerator) ||
                attendee.attendeeId == selfAttendee.attendeeId -> View.INVISIBLE
            else -> View.VISIBLE
        } else View.GONE
        val nameViewTextWidth: Int = Utils.getTextWidth(nameView.getPaint(), nameView.text.toString(), nameView.textSize)
        // This reads the visibility that updateRoleView set above, so the role text takes up room
        // only when a label is shown.
        val roleViewTextWidth: Int = if (holder.participantBinding.roleView.visibility == View.VISIBLE) Utils.getTextWidth(roleView.getPaint(), roleView.text.toString(), roleView.textSize) else 0
        // With a screen width of 1080, an occupied width of 400 and role text of 150, maxWidth is
        // 530, so a name 600 wide is fixed at 530 and a name 500 wide keeps WRAP_CONTENT.
        val maxWidth: Int = AndroidUtil.getScreenWidth() - AndroidUtil.getDimension(R.dimen.chime_meeting_participant_occupied_width) - roleViewTextWidth
        nameView.getLayoutParams().width = if (nameViewTextWidth <= maxWidth) ViewGroup.LayoutParams.WRAP_CONTENT else maxWidth
    }

    private fun onMicClicked(attendee: RosterAttendee, ownerOrModerator: Boolean) {
        if (ownerOrModerator) listener.onMicClicked(attendee.attendeeId)
    }

    private fun onVideoClicked(attendee: RosterAttendee, ownerOrModerator: Boolean) {
        if (ownerOrModerator) listener.onVideoClicked(attendee.attendeeId)
    }

    private fun onMoreClicked(attendee: RosterAttendee) {
        listener.onMoreClicked(attendee, selfAttendee.attendeeRole)
    }

    /**
     * Clears all rows, finds the self attendee again and redraws every row, because a change in
     * the local user's role can change the buttons on every row.
     */
    fun refreshData(attendees: Collection<RosterAttendee>) {
        items.clear()
        items.addAll(attendees)
        updateSelfAttendee()
        notifyDataSetChanged()
    }

    private fun updateRoleView(roleView: TextView, selfAttendee: RosterAttendee, attendee: RosterAttendee) {
        // Self is matched by id and checked first, so the local user always gets the "you" label
        // whatever their role.
        val isSelf: Boolean = selfAttendee.attendeeId == attendee.attendeeId
        if (isSelf) {
            updateRoleText(roleView, R.string.chime_meeting_participant_role_placeholder,
                R.string.chime_meeting_participant_you)
        } else if (!isSelf) {
            when (attendee.attendeeRole) {
                AttendeeRole.MODERATOR -> updateRoleText(roleView, R.string.chime_meeting_participant_role_placeholder,
                    R.string.chime_meeting_participant_moderator)

                AttendeeRole.OWNER -> updateRoleText(roleView, R.string.chime_meeting_participant_role_placeholder,
                    R.string.chime_meeting_participant_owner)

                else -> {
                    // Attendees with any other role get no label; a recycled row may still show an
                    // earlier label, so it is hidden here.
                    roleView.visibility = View.GONE
                }
            }
        }
    }

    private fun updateRoleText(roleView: TextView, placeHolder: Int, text: Int) {
        roleView.visibility = View.VISIBLE
        // The role word is looked up first and passed as an argument to the placeholder string.
        roleView.text = AndroidUtil.getString(placeHolder, AndroidUtil.getString(text))
    }

    private fun updateMicButton(button: FloatActionButton, micOn: Boolean) {
        updateButton(button, micOn, R.drawable.ic_mic_muted, R.drawable.ic_mic_unmuted_dark)
    }

    private fun updateVideoButton(button: FloatActionButton, videoOn: Boolean) {
        updateButton(button, videoOn, R.drawable.ic_video_off, R.drawable.ic_video_on_dark)
    }

    /**
     * normal is the icon for off and selected the icon for on; the item background is set again on
     * every bind and tinted white_alpha only when the state is on.
     */
    private fun updateButton(button: FloatActionButton, on: Boolean, normal: Int, selected: Int) {
        button.setBackground(
            AndroidUtil.getDrawable(R.drawable.chime_meeting_participant_item_btn_bg))
        if (on) DrawableUtil.setDrawableColor(button.getBackground(), AndroidUtil.getColor(R.color.white_alpha))
        FloatActionButton.setActionDrawable(button,
            AndroidUtil.getDrawable(getIconDrawable(on, normal, selected))!!)
    }

    private fun getIconDrawable(on: Boolean, normal: Int, selected: Int): Int {
        // For example, an unmuted mic picks ic_mic_unmuted_dark and a muted one picks
        // ic_mic_muted.
        return if (on) selected else normal
    }

    /**
     * Supplied by the host; when getVideoCollectionTile returns null, the attendee's video button
     * is drawn as off.
     */
    interface Listener {
        fun onMicClicked(attendeeId: String)
        fun onVideoClicked(attendeeId: String)
        fun onMoreClicked(attendee: RosterAttendee, role: AttendeeRole)
        fun getVideoCollectionTile(attendeeId: String): VideoCollectionTile?
    }
}
