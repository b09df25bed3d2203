/*
 * Lists meeting rooms in two layouts: rooms flagged personal get the personal item layout, and all
 * others get the common item layout. getItemViewType picks the layout for each position, and
 * createItemViewHolder inflates the matching binding. bindItemViewHolder then fills whichever
 * binding the holder carries. It sends join clicks with the room id and setup clicks with the list
 * position.
 */
package cz.dorvezo.softphone.chime.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import cz.dorvezo.gui.softphone.databinding.ChimeMeetingItemBinding
import cz.dorvezo.gui.softphone.databinding.ChimeMeetingPersonalItemBinding
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom

/**
 * Adapter for meeting items list.
 */
class ChimeMeetingAdapter(
    private val context: Context, private val meetings: List<ChimeMeetingRoom>,
    private val listener: ChimeBaseMeetingAdapter.Listener
) : ChimeBaseMeetingAdapter(context, listener) {

    override fun getSize(): Int {
        return meetings.size
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int):
        ChimeBaseMeetingViewHolder {
        return if (viewType == VIEW_TYPE_PERSONAL_ITEM) {
            ChimeMeetingPersonalItemBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            ).run { ChimeBaseMeetingViewHolder(this) }
        } else {
            ChimeMeetingItemBinding.inflate(
                LayoutInflater.from(context), parent, false
            ).run { ChimeBaseMeetingViewHolder(this) }
        }
    }

    override fun bindItemViewHolder(
        holder: ChimeBaseMeetingViewHolder,
        position: Int
    ) {
        val room = meetings[position]
        val name = if (room.name.isNullOrEmpty()) {
            room.id.toString()
        } else {
            room.name
        }
        // Holders are recycled, so each bind of the common layout sets the secondary text hidden
        // and the right container visible.
        when (val binding = holder.viewBinding) {
            is ChimeMeetingItemBinding -> {
                binding.mainTextView.text = name
                binding.joinMeetingView.setOnClickListener { listener.onJoinMeetingClicked(room.id) }
                // Setup reports the position captured at bind time, not the room id as join does.
                binding.setupMeetingView.setOnClickListener {
                    listener.onMeetingSetupClicked(
                        position
                    )
                }
                binding.secondaryTextView.isVisible = false
                binding.rightContainerView.isVisible = true
            }

            is ChimeMeetingPersonalItemBinding -> {
                binding.titleTextView.text = name
                binding.joinMeetingView.setOnClickListener { listener.onJoinMeetingClicked(room.id) }
                binding.setupMeetingView.setOnClickListener {
                    listener.onMeetingSetupClicked(
                        position
                    )
                }
            }
        }
    }

    /**
     * The position < size check keeps the trailing loading row from indexing past the end of
     * meetings; that row and non-personal rooms take the base view type.
     */
    override fun getItemViewType(position: Int): Int = if (position < size && meetings[position].personal) {
        VIEW_TYPE_PERSONAL_ITEM
    } else {
        super.getItemViewType(position)
    }

    companion object {
        /**
         * Differs from VIEW_TYPE_LOADING (0) and VIEW_TYPE_COMMON_ITEM (1), so the base
         * onCreateViewHolder passes it on to createItemViewHolder.
         */
        const val VIEW_TYPE_PERSONAL_ITEM = 2
    }
}
