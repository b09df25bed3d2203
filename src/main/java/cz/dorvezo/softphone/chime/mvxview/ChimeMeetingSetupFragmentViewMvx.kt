/*
 * Defines the contract between the meeting setup screen and whoever listens to it. The listener
 * receives picker, share, copy, cancel, delete and join actions, and cancel and join also carry
 * the list of field changes. The view methods let the caller push a picked date or region back
 * into the screen.
 */
package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx
import cz.dorvezo.softphone.chime.data.FieldChange

import java.util.Date

interface ChimeMeetingSetupFragmentViewMvx : ObservableViewMvx<ChimeMeetingSetupFragmentViewMvx.Listener> {

    interface Listener {
        fun onRegionPickerClicked()

        fun onDatePickerClicked()

        fun onShareLinkClicked(invitationLink: String): Unit?

        fun onCopyTextClicked(text: String)

        fun onCancelClicked(fieldChanges: List<FieldChange>)

        fun onDeleteClicked(meetingId: Long)

        fun onJoinClicked(meetingId: Long, fieldChanges: List<FieldChange>)
    }

    fun onDateSelected(date: Date)

    fun onRegionSelected(name: String, value: String)

}
