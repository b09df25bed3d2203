/*
 * Lists past meeting attempts. Each row shows the meeting name, or the meeting id when the name is
 * null or empty, and the creation time in the base adapter's format. Its join button reports the
 * meeting id to the listener.
 */
package cz.dorvezo.softphone.chime.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import cz.dorvezo.gui.softphone.databinding.ChimeMeetingItemBinding
import cz.dorvezo.softphone.chime.data.ChimeMeetingAttempt

/**
 * Adapter for meeting history list.
 */
class ChimeHistoryAdapter(
    private val context: Context,
    private val attempts: List<ChimeMeetingAttempt>,
    private val listener: ChimeBaseMeetingAdapter.Listener
) : ChimeBaseMeetingAdapter(context, listener) {

    override fun getSize(): Int {
        return attempts.size
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): ChimeBaseMeetingViewHolder {
        val binding = ChimeMeetingItemBinding.inflate(
            LayoutInflater.from(context), parent, false
        )
        return ChimeBaseMeetingViewHolder(binding)
    }

    override fun bindItemViewHolder(holder: ChimeBaseMeetingViewHolder, position: Int) {
        // Indexing directly is fine because the base itemViewCondition treats positions at or past
        // size as the loading row.
        val attempt = attempts[position]
        val name = if (attempt.meetingName.isNullOrEmpty()) {
            attempt.meetingId.toString()
        } else {
            attempt.meetingName
        }
        // The cast holds because createItemViewHolder only inflates ChimeMeetingItemBinding.
        val binding = holder.viewBinding as ChimeMeetingItemBinding

        binding.mainTextView.text = name
        // For example "05 Mar - 14:30" when the 24-hour setting is on.
        binding.secondaryTextView.text = dateTimeFormat.format(attempt.createdAt.toDate())
        binding.joinMeetingView.setOnClickListener { listener.onJoinMeetingClicked(attempt.meetingId) }
    }

}
