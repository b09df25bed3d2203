package cz.dorvezo.softphone.chime.adapter

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.ViewGroup
import cz.dorvezo.gui.softphone.databinding.ChimeItemProgressBinding
import java.text.SimpleDateFormat

/**
 * Base class for meeting adapters.
 *
 * It inflates a progress-bar at the bottom of the list to indicate if there is more data to be loaded.
 */
abstract class ChimeBaseMeetingAdapter(
    private val context: Context,
    private val listener: Listener
) : ChimeBaseAdapter<ChimeBaseMeetingViewHolder>() {

    interface Listener : ChimeBaseAdapter.Listener {
        /**
         * Join meeting with given id.
         * @param meetingId ID of the selected meeting.
         */
        fun onJoinMeetingClicked(meetingId: Long)

        /**
         * Has an empty default so listeners without a setup action need not override it.
         */
        fun onMeetingSetupClicked(position: Int) {}
    }

    companion object {
        /**
         * VIEW_TYPE_LOADING must differ from every item view type, since onCreateViewHolder sends
         * only this value to the progress row.
         */
        const val VIEW_TYPE_LOADING = 0
        const val VIEW_TYPE_COMMON_ITEM = 1

        /**
         * Format of Meeting Attempt created date-time.
         */
        const val DATE_TIME_FORMAT = "dd MMM - %s"
    }

    /**
     * The pattern is built once per adapter, so a change to the 24-hour setting shows only in
     * adapters created afterwards; in 24-hour mode "HH" runs 0..23, so midnight reads 00:05.
     */
    protected val dateTimeFormat: SimpleDateFormat =
        SimpleDateFormat(
            String.format(
                DATE_TIME_FORMAT,
                if (DateFormat.is24HourFormat(context)) "HH:mm" else "hh:mm a"
            )
        )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChimeBaseMeetingViewHolder {
        return if (viewType == VIEW_TYPE_LOADING) {
            createLoadingViewHolder(parent)
        } else {
            createItemViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: ChimeBaseMeetingViewHolder, position: Int) {
        // The loading row carries no data, so binding it is skipped; item positions start at 0
        // because the spinner comes last.
        if (holder !is ProgressViewHolder) bindItemViewHolder(holder, position)
    }

    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): ChimeBaseMeetingViewHolder

    abstract fun bindItemViewHolder(holder: ChimeBaseMeetingViewHolder, position: Int)

    private fun createLoadingViewHolder(parent: ViewGroup): ProgressViewHolder {
        val binding = ChimeItemProgressBinding.inflate(
            LayoutInflater.from(context), parent, false
        )
        return ProgressViewHolder(binding)
    }

    /**
     * Positions at or past the data size are the loading row, so the spinner always sits after the
     * last meeting.
     */
    override fun itemViewCondition(position: Int): Boolean = position >= size

    override fun isNextPageAvailable(): Boolean {
        return listener.isNextPageAvailable()
    }
}
