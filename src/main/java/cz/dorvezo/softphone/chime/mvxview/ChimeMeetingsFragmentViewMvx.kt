/*
 * View of the meetings list; besides the shared meetings-list callbacks, its listener hears when a
 * room's settings control is tapped.
 */
package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom

interface ChimeMeetingsFragmentViewMvx : BaseMeetingsFragmentViewMvx,
    ObservableViewMvx<ChimeMeetingsFragmentViewMvx.Listener> {
    interface Listener : BaseMeetingsFragmentViewMvx.Listener {
        fun onMeetingSettingClicked(room: ChimeMeetingRoom): Unit?
    }
}
