/*
 * Shows meeting history on the shared paged list, with ChimeMeetingAttempt items held in a mutable
 * list supplied by the caller. A swipe refresh empties that list before the base class redraws and
 * asks listeners for fresh data.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.view.LayoutInflater
import android.view.ViewGroup
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeMeetingsBinding
import cz.dorvezo.softphone.chime.adapter.ChimeBaseMeetingAdapter
import cz.dorvezo.softphone.chime.adapter.ChimeHistoryAdapter
import cz.dorvezo.softphone.chime.data.ChimeMeetingAttempt

class ChimeHistoryFragmentViewMvxImpl(
    inflater: LayoutInflater,
    container: ViewGroup?,
    private val meetingAttempts: MutableList<ChimeMeetingAttempt>,
    nextPageAvailable: Boolean
) :
    BaseMeetingsFragmentViewMvxImpl<ChimeHistoryFragmentViewMvx.Listener>(
        ChimeMeetingsBinding.inflate(inflater, container, false),
        nextPageAvailable,
        AndroidUtil.getDimension(R.dimen.chime_meeting_history_item_top_margin),
        R.string.chime_meeting_history_title
    ),
    ChimeHistoryFragmentViewMvx {

    init {
        // By this point meetingAttempts is assigned, so the createAdapter call inside initialize
        // can use it.
        initialize()
    }

    override fun createAdapter(): ChimeBaseMeetingAdapter {
        // This view serves as the adapter listener, so join clicks reach onJoinMeetingClicked in
        // the base class.
        return ChimeHistoryAdapter(context, meetingAttempts, this)
    }

    override fun onSwipeRefresh() {
        // Cleared before the refresh request so stale attempts are not merged with the first new
        // page; the base redraws the list.
        meetingAttempts.clear()
        super.onSwipeRefresh()
    }
}
