/*
 * Lists meeting rooms kept by the shared meeting handler that BaseMeetingsFragment provides. The
 * view is built from the handler's cached rooms and next-page flag, and a fetch starts only when
 * that cache is empty. Swipe refresh and paging call the handler with the same success callback,
 * which redraws through onRefreshed, while failures go to error. A settings click passes the room
 * to the parent to open its setup screen.
 */
package cz.dorvezo.softphone.chime.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.mvxview.ChimeMeetingsFragmentViewMvx
import cz.dorvezo.softphone.chime.mvxview.ChimeMeetingsFragmentViewMvxImpl

class ChimeMeetingsFragment :
    BaseMeetingsFragment(),
    ChimeMeetingsFragmentViewMvx.Listener {

    private lateinit var chimeMeetingsFragmentViewMvx: ChimeMeetingsFragmentViewMvx

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        chimeMeetingsFragmentViewMvx = ChimeMeetingsFragmentViewMvxImpl(
            inflater,
            container,
            meetingHandler.meetingRooms,
            meetingHandler.nextMeetingPageAvailable
        ).apply {
            // The base class receives this view before the listener is registered.
            setBaseView(this)
            registerListener(this@ChimeMeetingsFragment)
        }

        // Rooms left in the handler from an earlier visit are shown as they are, without a new
        // request.
        if (meetingHandler.meetingRooms.isEmpty()) {
            meetingHandler.getMeetings(::onGetMeetingsResponse, ::error)
        }

        return chimeMeetingsFragmentViewMvx.getRootView()
    }

    override fun onMeetingSettingClicked(room: ChimeMeetingRoom): Unit? {
        return getParentInterface()?.onMeetingSetup(room)
    }

    override fun onSwipeRefresh() {
        // Starts a full reload from the handler, not a next-page request.
        meetingHandler.getMeetings(::onGetMeetingsResponse, ::error)
    }

    override fun loadNextPage() {
        meetingHandler.loadMeetingsNextPage(::onGetMeetingsResponse, ::error)
    }

    /**
     * Redraws the list from the handler's rooms, which the closed setup may have changed.
     */
    fun onSetupClosed() = onRefreshed(meetingHandler.nextMeetingPageAvailable)

    override fun getErrorRes(): Int {
        return R.string.chime_meeting_cant_fetch_meetings
    }

    private fun onGetMeetingsResponse(nextPageAvailable: Boolean) {
        // Redraws the list and passes on whether a further page can be loaded.
        onRefreshed(nextPageAvailable)
    }
}
