package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx
import cz.dorvezo.softphone.chime.data.ChimeChatMessage

interface ChimeConversationFragmentViewMvx : ObservableViewMvx<ChimeConversationFragmentViewMvx.Listener> {
    /**
     * Fits the sheet to the screen; called once the view sits in its bottom sheet.
     */
    fun updateSize()

    fun updateDataChanged(messages: List<ChimeChatMessage>, nextPageAvailable: Boolean, newAddedItemSize: Int)

    interface Listener {
        fun onSendMessageClicked(message: String)
        fun onLoadPreviousPage()
        fun onBottomSheetCollapsed()
    }
}
