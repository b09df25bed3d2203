/*
 * Keeps the schedule-item binding so the adapter can set the title, time and date views; the
 * binding's root becomes the row view.
 */
package cz.dorvezo.softphone.chime.adapter

import androidx.recyclerview.widget.RecyclerView

import cz.dorvezo.gui.softphone.databinding.ChimeScheduleMeetingItemBinding

class UpcomingMeetingsHolder(meetingBinding: ChimeScheduleMeetingItemBinding) :
    RecyclerView.ViewHolder(meetingBinding.root) {
    val upcomingMeetingBinding: ChimeScheduleMeetingItemBinding

    init {
        this.upcomingMeetingBinding = meetingBinding
    }
}
