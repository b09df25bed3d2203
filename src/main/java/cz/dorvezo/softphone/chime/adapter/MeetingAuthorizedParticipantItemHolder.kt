package cz.dorvezo.softphone.chime.adapter

import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.gui.softphone.databinding.MeetingAuthorizedParticipantBinding

/**
 * Item view holder of meeting authorized participant.
 */
class MeetingAuthorizedParticipantItemHolder(val participantBinding: MeetingAuthorizedParticipantBinding) :
    RecyclerView.ViewHolder(participantBinding.root)
