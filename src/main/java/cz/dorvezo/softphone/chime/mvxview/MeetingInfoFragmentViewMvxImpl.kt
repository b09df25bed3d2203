/*
 * Builds the meeting info screen for one meeting room, inflating the layout once in the
 * constructor and filling it from the room's name, id and password. The moderator list decides
 * whether a participant list is set up at all or the whole participant section is hidden. The two
 * icon views and the cancel view are the only inputs, and each forwards its click to every
 * registered listener; the class keeps no state besides the binding.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeMeetingInfoBinding
import cz.dorvezo.softphone.chime.adapter.AuthorizedParticipantAdapter
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.utils.ListItemDecoration
import cz.dorvezo.softphone.chime.utils.getLayoutManager

class MeetingInfoFragmentViewMvxImpl(inflater: LayoutInflater,
                                     container: ViewGroup?,
                                     meetingRoom: ChimeMeetingRoom,
                                     moderators: List<String>) : BaseObservableViewMvx<MeetingInfoFragmentViewMvx.Listener>(), MeetingInfoFragmentViewMvx {

    /**
     * Created once in init; every view is reached through this binding.
     */
    private val chimeMeetingInfoBinding: ChimeMeetingInfoBinding

    init {
        // Inflated with attachToRoot false, so the container only supplies layout params and
        // attaching the root is left to the caller.
        chimeMeetingInfoBinding = ChimeMeetingInfoBinding.inflate(inflater, container, false)
        rootView = chimeMeetingInfoBinding.root

        // Both icon views share one callback, so listeners receive the view's text and cannot tell
        // which of the two views was clicked.
        chimeMeetingInfoBinding.meetingIdView.setCallback(this::onIconClicked)
        chimeMeetingInfoBinding.passwordView.setCallback(this::onIconClicked)
        
        // With an empty name the name view keeps its layout visibility, since handleMeetingName is
        // the only place that shows it.
        if (meetingRoom.name.isNotEmpty()) {
            handleMeetingName(meetingRoom.name)
        }

        chimeMeetingInfoBinding.meetingIdView.setMainText(meetingRoom.id.toString())
        chimeMeetingInfoBinding.passwordView.setMainText(meetingRoom.password)
        chimeMeetingInfoBinding.cancelView.setOnClickListener { onCancelClicked() }
        // Layout manager, spacing decoration and adapter are set only when there is at least one
        // moderator.
        if (moderators.isNotEmpty()) {
            chimeMeetingInfoBinding.participantListView.layoutManager =
                getLayoutManager(context, RecyclerView.VERTICAL)
            chimeMeetingInfoBinding.participantListView.isNestedScrollingEnabled = false
            chimeMeetingInfoBinding.participantListView.addItemDecoration(ListItemDecoration(
                top = AndroidUtil.getDimension(R.dimen.chime_meeting_participant_item_top_margin)))
            chimeMeetingInfoBinding.participantListView.adapter =
                AuthorizedParticipantAdapter(context, moderators)
        } else {
            // An empty moderator list hides the entire participant section, not just the list.
            chimeMeetingInfoBinding.participantLayout.visibility = View.GONE
        }
    }

    private fun handleMeetingName(name: String) {
        chimeMeetingInfoBinding.nameView.visibility = View.VISIBLE
        chimeMeetingInfoBinding.nameView.text = name
    }

    private fun onIconClicked(text: String) {
        // Each listener is called in turn with the same text.
        for (l in listeners) {
            l.onIconClicked(text)
        }
    }

    private fun onCancelClicked() {
        for (l in listeners) {
            l.onCancelClicked()
        }
    }
}
