/*
 * Lists moderator name strings, one text row per entry. The list is taken in the constructor and
 * read on each count and bind, and this class never changes it or notifies. Rows show each string
 * exactly as given.
 */
package cz.dorvezo.softphone.chime.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.gui.softphone.databinding.MeetingAuthorizedParticipantBinding

class AuthorizedParticipantAdapter(
    private val context: Context,
    private val moderators: List<String>
) : RecyclerView.Adapter<MeetingAuthorizedParticipantItemHolder>() {
    override fun getItemCount(): Int {
        return moderators.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeetingAuthorizedParticipantItemHolder {
        val inflater = LayoutInflater.from(context)
        val participantBinding = MeetingAuthorizedParticipantBinding.inflate(inflater, parent, false)
        return MeetingAuthorizedParticipantItemHolder(participantBinding)
    }

    override fun onBindViewHolder(holder: MeetingAuthorizedParticipantItemHolder, position: Int) {
        // The position indexes the list directly, so row order matches the list order.
        val moderator = moderators[position]
        holder.participantBinding.participantView.text = moderator
    }
}
