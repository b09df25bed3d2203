/*
 * View of the meeting info; listeners receive the text behind a tapped icon, and cancel taps.
 */
package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx

interface MeetingInfoFragmentViewMvx : ObservableViewMvx<MeetingInfoFragmentViewMvx.Listener> {

    interface Listener {
        fun onIconClicked(text: String)
        fun onCancelClicked()
    }
}
