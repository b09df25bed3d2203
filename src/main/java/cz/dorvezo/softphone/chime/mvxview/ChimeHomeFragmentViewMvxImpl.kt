/*
 * Builds the home screen view from the ChimeHome layout binding and turns its clicks into listener
 * calls. The join button, the two halves of the dual button and the create-meeting button each go
 * to a private handler, which forwards the event to every registered listener. It also sets up the
 * upcoming meetings list as a horizontal, spaced row. The root view is taken from the binding
 * during construction.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeHomeBinding
import cz.dorvezo.softphone.chime.adapter.UpcomingMeetingsAdapter
import cz.dorvezo.softphone.chime.utils.getLayoutManager
import cz.dorvezo.softphone.chime.widget.ChimeDualButton
import cz.dorvezo.theme.Theme

class ChimeHomeFragmentViewMvxImpl(
    inflater: LayoutInflater,
    container: ViewGroup?
) : BaseObservableViewMvx<ChimeHomeFragmentViewMvx.Listener>(), ChimeHomeFragmentViewMvx {

    private val chimeHomeBinding: ChimeHomeBinding

    private val upcomingMeetingsAdapter: UpcomingMeetingsAdapter

    init {
        // Inflated with attachToRoot false, so the binding's root is returned unattached and the
        // container is only used for layout parameters.
        chimeHomeBinding = ChimeHomeBinding.inflate(inflater, container, false)
        this.rootView = chimeHomeBinding.root

        with(chimeHomeBinding) {
            chimeJoinButton.setOnClickListener {
                onJoinBtnClicked()
            }

            dualButtonView.setListener(object : ChimeDualButton.Listener {
                override fun onLeftButtonClicked() {
                    onPersonalMeetingClicked()
                }

                override fun onRightButtonClicked() {
                    onShareMeetingClicked()
                }

            })

            // If the theme has no colour for this key, the tint falls back to 0.
            meetingIdView.setBackgroundTint(Theme.getColor("@input_background_a") ?: 0)

            upcomingMeetingsAdapter = UpcomingMeetingsAdapter(context)

            upcomingMeetingsView.layoutManager = getLayoutManager(context, LinearLayoutManager.HORIZONTAL)

            // Disabling nested scrolling keeps this horizontal list from taking part in the
            // scrolling of the views around it.
            upcomingMeetingsView.isNestedScrollingEnabled = false

            upcomingMeetingsView.addItemDecoration(
                    MeetingScheduleItemDecoration(
                            AndroidUtil.getDimension(R.dimen.chime_schedule_meeting_lr_margin)
                    )
            )

            upcomingMeetingsView.adapter = upcomingMeetingsAdapter

            createMeetingSetupButton.setOnClickListener {
                onCreateMeetingSetupClicked()
            }
        }

    }

    /**
     * Sets a left offset of margin on every item except the one at adapter position 0, with the
     * other sides at zero. For example, items 0, 1 and 2 get left offsets of 0, margin and margin,
     * so space appears only between items, not before the first.
     */
    class MeetingScheduleItemDecoration(private val margin: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
        ) {

            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.left = margin;
                outRect.top = 0;
                outRect.bottom = 0;
                outRect.right = 0;
            }
        }
    }

    private fun onJoinBtnClicked() {
        // The text is read before the field is cleared, so the listeners receive what was typed
        // while the input is emptied for the next entry.
        val meetingId = chimeHomeBinding.meetingIdView.getText()
        chimeHomeBinding.meetingIdView.clear()
        listeners.forEach { it.onJoinMeetingClicked(meetingId) }
    }

    private fun onCreateMeetingSetupClicked() {
        listeners.forEach { it.onCreateMeetingSetupClicked() }
    }

    private fun onPersonalMeetingClicked() {
        listeners.forEach { it.onPersonalMeetingClicked() }
    }

    private fun onShareMeetingClicked() {
        listeners.forEach { it.onShareMeetingClicked() }
    }

}
