/*
 * View of the conferencing tab, which reports bottom-navigation selections to its listeners by
 * menu item id.
 */
package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx

interface ChimeFragmentViewMvx : ChimeBaseFragmentViewMvx, ObservableViewMvx<ChimeFragmentViewMvx.Listener> {
    interface Listener : ChimeBaseFragmentViewMvx.Listener {
        fun onNavigationItemSelected(itemId: Int)
    }
}
