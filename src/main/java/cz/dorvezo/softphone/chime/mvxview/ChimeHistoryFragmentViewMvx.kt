/*
 * View of the meeting history list; its listener adds nothing to the shared meetings-list
 * callbacks.
 */
package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx

interface ChimeHistoryFragmentViewMvx : BaseMeetingsFragmentViewMvx,
    ObservableViewMvx<ChimeHistoryFragmentViewMvx.Listener> {
    interface Listener : BaseMeetingsFragmentViewMvx.Listener
}
