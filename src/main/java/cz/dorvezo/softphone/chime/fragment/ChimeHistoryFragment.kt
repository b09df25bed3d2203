/*
 * Shows meeting history. The view is built from the handler's cached meeting attempts and its
 * next-page flag. Page 0 is fetched when that cache is empty and again on swipe refresh, and later
 * pages are loaded when the view asks for them. Each response is passed on to onRefreshed, and
 * failures go to error.
 */
package cz.dorvezo.softphone.chime.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.mvxview.ChimeHistoryFragmentViewMvx
import cz.dorvezo.softphone.chime.mvxview.ChimeHistoryFragmentViewMvxImpl

class ChimeHistoryFragment : BaseMeetingsFragment() {

    private lateinit var chimeHistoryFragmentViewMvx: ChimeHistoryFragmentViewMvx

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        chimeHistoryFragmentViewMvx = ChimeHistoryFragmentViewMvxImpl(
            inflater,
            container,
            meetingHandler.meetingAttempts,
            meetingHandler.nextHistoryPageAvailable
        )
        setBaseView(chimeHistoryFragmentViewMvx)
        chimeHistoryFragmentViewMvx.registerListener(this)
        // Only an empty cache starts the first request; cached attempts are shown without fetching
        // until the user refreshes.
        if (meetingHandler.meetingAttempts.isEmpty()) {
            meetingHandler.getHistory(0, this::onGetHistoryResponse, this::error)
        }
        return chimeHistoryFragmentViewMvx.rootView
    }

    override fun onSwipeRefresh() {
        // Page 0 restarts the history from the beginning, while loadNextPage lets the handler pick
        // the next page itself.
        meetingHandler.getHistory(0, this::onGetHistoryResponse, this::error)
    }

    override fun loadNextPage() {
        meetingHandler.loadHistoryNextPage(this::onGetHistoryResponse, this::error)
    }

    override fun getErrorRes(): Int {
        return R.string.chime_meeting_cant_fetch_history
    }

    /**
     * Passes the handler's success flag to the base refresh handling.
     */
    private fun onGetHistoryResponse(result: Boolean) = onRefreshed(result)
}
