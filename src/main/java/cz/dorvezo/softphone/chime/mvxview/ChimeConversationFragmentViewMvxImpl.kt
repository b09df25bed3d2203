/*
 * Shows a chat conversation inside a bottom sheet, pages older messages in as the list scrolls,
 * and sends typed messages to listeners. A global layout listener compares the window height with
 * the visible frame to detect the soft keyboard and resizes the sheet to fit. updateSize must be
 * called once the root is attached to a CoordinatorLayout child with a BottomSheetBehavior, so
 * later resizes also set its peek height. updateDataChanged ends each page load by refreshing the
 * adapter, scrolling past the new items and releasing the scroll listener.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeConversationBinding
import cz.dorvezo.softphone.chime.adapter.ChimeBaseAdapter
import cz.dorvezo.softphone.chime.adapter.ChimeConversationAdapter
import cz.dorvezo.softphone.chime.data.ChimeChatMessage
import cz.dorvezo.softphone.chime.utils.ListItemDecoration
import cz.dorvezo.softphone.chime.utils.RecyclerViewScrollListener
import cz.dorvezo.softphone.chime.utils.getLayoutManager

class ChimeConversationFragmentViewMvxImpl(
    inflater: LayoutInflater,
    container: ViewGroup?,
    getAttendeeName: (Long) -> String?,
    private var nextPageAvailable: Boolean
):
    BaseObservableViewMvx<ChimeConversationFragmentViewMvx.Listener>(),
    ChimeConversationFragmentViewMvx,
    ChimeBaseAdapter.Listener {

    private val chimeConversationBinding = ChimeConversationBinding.inflate(inflater, container, false)
    /**
     * A height difference above this many pixels is treated as an open keyboard.
     */
    private val threshHold = AndroidUtil.getDimension(R.dimen.chime_meeting_keyboard_visible_thresh_hold)
    private val conversationAdapter: ChimeConversationAdapter
    private val scrollListener: RecyclerViewScrollListener
    /**
     * Starts at -1 so the first layout pass normally counts as a change and sizes the sheet.
     */
    private var oldDifference = -1

    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    init {
        rootView = chimeConversationBinding.root
        // Resize the sheet when the soft keyboard appears or disappears
        chimeConversationBinding.root.viewTreeObserver.addOnGlobalLayoutListener {
            val visibleFrame = Rect()
            rootView.getWindowVisibleDisplayFrame(visibleFrame)
            // For example, a 2000 px root over a 1200 px visible frame gives 800; above the
            // threshold the sheet becomes 1200 px tall, otherwise it returns to the default
            // height.
            val heightDiff = chimeConversationBinding.root.rootView.height - visibleFrame.height()
            if (heightDiff != oldDifference) {
                if (heightDiff > threshHold) {
                    // Until updateSize runs the behavior is null, so only the root view's height
                    // changes.
                    updateViewSize(bottomSheetBehavior, visibleFrame.height())
                } else {
                    updateViewSize(bottomSheetBehavior)
                }
            }
            oldDifference = heightDiff
        }
        // Scrolling loads older messages, so the callback asks listeners for the previous page.
        scrollListener = RecyclerViewScrollListener { loadPreviousPage() }
        conversationAdapter = ChimeConversationAdapter(context, getAttendeeName, this)
        chimeConversationBinding.conversationListView.addOnScrollListener(scrollListener)
        chimeConversationBinding.conversationListView.layoutManager = getLayoutManager(context, RecyclerView.VERTICAL)
        chimeConversationBinding.conversationListView.isNestedScrollingEnabled = false
        val itemTopMargin = AndroidUtil.getDimension(R.dimen.chime_meeting_chat_message_item_top_margin)
        chimeConversationBinding.conversationListView.addItemDecoration(ListItemDecoration(top = itemTopMargin))
        chimeConversationBinding.conversationListView.adapter = conversationAdapter
        chimeConversationBinding.cancelView.setOnClickListener {
            listeners.forEach { it.onBottomSheetCollapsed() }
        }
        chimeConversationBinding.sendMessageView.setOnClickListener {
            onSendMessageClicked()
        }
    }

    override fun updateSize() {
        val bottomSheetView = rootView.parent as View
        val layoutParams = bottomSheetView.layoutParams as CoordinatorLayout.LayoutParams
        // Throws if the root has no parent or the parent does not use
        // CoordinatorLayout.LayoutParams; a missing behavior is allowed and stays null.
        bottomSheetBehavior = layoutParams.behavior as BottomSheetBehavior<*>?
        updateViewSize(bottomSheetBehavior)
        // The sheet stays put once sized; the cancel view reports collapse to listeners instead.
        bottomSheetBehavior?.isDraggable = false
    }

    override fun updateDataChanged(messages: List<ChimeChatMessage>, nextPageAvailable: Boolean, newAddedItemSize: Int) {
        this.nextPageAvailable = nextPageAvailable
        conversationAdapter.refreshData(messages)
        // Run after refreshData so the adapter's item count already includes the new messages.
        scrollListToPosition(newAddedItemSize)
        scrollListener.loadingComplete()
    }

    override fun isNextPageAvailable(): Boolean = nextPageAvailable

    private fun updateViewSize(bottomSheetBehavior: BottomSheetBehavior<*>?, sheetHeight: Int = 0) {
        // A zero or negative height falls back to three quarters of the screen, e.g. 2400 px gives
        // 1800 px.
        val height = sheetHeight.takeIf { it > 0 } ?: AndroidUtil.getScreenHeight() * 3 / 4
        bottomSheetBehavior?.peekHeight = height
        updateViewSize(height)
    }

    private fun updateViewSize(height: Int) {
        val layoutParam = rootView.layoutParams
        layoutParam.height = height
        rootView.layoutParams = layoutParam
    }

    private fun onSendMessageClicked() {
        val message = chimeConversationBinding.composeMessageView.text.toString()
        // The text is read before the field is cleared; an empty field still sends an empty
        // string.
        chimeConversationBinding.composeMessageView.text.clear()
        listeners.forEach { it.onSendMessageClicked(message) }
    }

    private fun loadPreviousPage() {
        listeners.forEach { it.onLoadPreviousPage() }
    }

    private fun scrollListToPosition(scrollTo: Int) {
        val layoutManager = chimeConversationBinding.conversationListView.layoutManager as LinearLayoutManager
        // Returns -1 when no row is visible, which the next line turns into 0.
        val lastIndex = layoutManager.findLastVisibleItemPosition()
        val startIndex = lastIndex.takeIf { it >= 0 } ?: 0
        // For example, last visible row 5 with 10 added messages targets row 15.
        val lastIndexAfterItemsAdded = startIndex + scrollTo
        // Posted so scrolling happens after the adapter's new items are laid out. Without a loading
        // row that can be one past the last row (0 + 14 added of 14), so it stops at the last row.
        chimeConversationBinding.conversationListView.post {
            chimeConversationBinding.conversationListView.scrollToPosition(minOf(lastIndexAfterItemsAdded, conversationAdapter.itemCount - 1))
        }
    }
}
