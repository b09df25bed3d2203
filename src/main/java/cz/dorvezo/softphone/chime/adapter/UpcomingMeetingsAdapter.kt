/*
 * Lists five upcoming meetings from name, date and time arrays fixed in the code, so nothing is
 * loaded or changed at runtime. Each row is inflated from the schedule item layout and wrapped in
 * an UpcomingMeetingsHolder, whose binding the bind step fills.
 */
package cz.dorvezo.softphone.chime.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cz.dorvezo.gui.softphone.databinding.ChimeScheduleMeetingItemBinding

class UpcomingMeetingsAdapter(private val context: Context) :
    RecyclerView.Adapter<UpcomingMeetingsHolder>() {
    /**
     * The three arrays run in parallel: index i in each one describes the same meeting, so they
     * must stay the same length.
     */
    private val meetingNames: Array<String> = arrayOf("Sprint Planning",
        "Weekly Status",
        "Frontend Optimization",
        "Design",
        "Product Onboarding"
    )
    private val meetingDate: Array<String> = arrayOf("12 Feb",
        "12 Feb",
        "13 Feb",
        "15 Feb",
        "17 Feb"
    )
    private val meetingTime: Array<String> = arrayOf("13:00",
        "13:30",
        "14:00",
        "15:00",
        "15:00"
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpcomingMeetingsHolder {
        val binding: ChimeScheduleMeetingItemBinding =
            ChimeScheduleMeetingItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return UpcomingMeetingsHolder(binding)
    }

    override fun onBindViewHolder(holder: UpcomingMeetingsHolder, position: Int) {
        holder.upcomingMeetingBinding.titleView.setText(meetingNames[position])
        holder.upcomingMeetingBinding.timeView.setText(meetingTime[position])
        holder.upcomingMeetingBinding.dateView.setText(meetingDate[position])
    }

    override fun getItemCount(): Int {
        // Fixed at five to match the five entries in each array; the bind step uses position as an
        // index into all three.
        return 5
    }
}
