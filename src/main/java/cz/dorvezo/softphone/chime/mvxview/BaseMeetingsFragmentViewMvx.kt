/*
 * Declares a meeting list view that is told when a refresh ends, and the paging, refresh and join
 * events it reports.
 */
package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ViewMvx

interface BaseMeetingsFragmentViewMvx : ViewMvx {
    fun onRefreshed(nextPageAvailable: Boolean)

    interface Listener {
        fun onLoadNextPage()
        fun onSwipeRefresh()
        fun onJoinMeetingClicked(meetingId: Long)
    }
}
