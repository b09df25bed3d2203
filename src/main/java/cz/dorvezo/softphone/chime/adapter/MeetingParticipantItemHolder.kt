package cz.dorvezo.softphone.chime.adapter

import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.gui.softphone.databinding.MeetingParticipantItemBinding

/**
 * Item view holder of a meeting participant.
 */
class MeetingParticipantItemHolder(val participantBinding: MeetingParticipantItemBinding) :
    RecyclerView.ViewHolder(participantBinding.root)
