/*
 * Contract the conferencing views share: showing or hiding a progress dialog.
 */
package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ViewMvx

interface ChimeBaseFragmentViewMvx : ViewMvx {
    fun progressDialog(show: Boolean)

    interface Listener
}
