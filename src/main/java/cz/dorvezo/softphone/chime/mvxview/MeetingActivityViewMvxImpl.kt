/*
 * Shows the in-meeting screen: it inflates a binding, wires the top and bottom control bars back
 * to itself, and lists attendees in a RecyclerView that switches between a two-column grid and a
 * horizontal strip. Control clicks are passed on to registered listeners, and the grid and
 * speaker-view clicks first rebuild the list layout. In speaker view the active speaker's video is
 * bound through the MeetingViewBinder. lastActiveSpeakerTileId keeps the bound tile so it can be
 * unbound when the speaker has no video or the grid is chosen.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.app.ProgressDialog
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeMeetingBinding
import cz.dorvezo.softphone.chime.adapter.AttendeeAdapter
import cz.dorvezo.softphone.chime.controller.MeetingViewBinder
import cz.dorvezo.softphone.chime.data.RosterAttendee
import cz.dorvezo.softphone.chime.utils.showLargeViewAtPosition
import cz.dorvezo.softphone.chime.utils.ViewType
import cz.dorvezo.softphone.chime.utils.ViewType.GALLERY_VIEW
import cz.dorvezo.softphone.chime.utils.ViewType.SPEAKER_VIEW
import cz.dorvezo.softphone.chime.widget.MeetingBottomControls
import cz.dorvezo.softphone.chime.widget.MeetingTopControls

class MeetingActivityViewMvxImpl(
    inflater: LayoutInflater,
    container: ViewGroup?,
    private val meetingViewBinder: MeetingViewBinder
) : BaseObservableViewMvx<MeetingActivityViewMvx.Listener>(),
    MeetingActivityViewMvx,
    MeetingBottomControls.Listener,
    MeetingTopControls.Listener,
    ViewGroup.OnHierarchyChangeListener {

    private val chimeMeetingBinding: ChimeMeetingBinding =
        ChimeMeetingBinding.inflate(inflater, container, false)
    /**
     * -1 means no tile is bound; updateActiveSpeaker stores bindView's result here and hands it
     * back to bindView on the next call.
     */
    private var lastActiveSpeakerTileId: Int = -1
    private lateinit var attendeeAdapter: AttendeeAdapter
    private lateinit var attendeeItemDecoration: AttendeeItemDecoration
    private var currentViewType = ViewType.GALLERY_VIEW
    private val progressDialog: ProgressDialog

    init {
        rootView = chimeMeetingBinding.root
        chimeMeetingBinding.meetingTopControlsView.updateGridIcon()
        chimeMeetingBinding.meetingTopControlsView.listener = this
        chimeMeetingBinding.meetingBottomControlsView.listener = this
        // The span lookup reads attendeeAdapter only when layout runs, by which time init has
        // assigned it below.
        chimeMeetingBinding.attendeesView.layoutManager = getLayoutManager()
        // With no animator, updateItem and notifyDataSetChanged redraw tiles without change
        // animations.
        chimeMeetingBinding.attendeesView.itemAnimator = null
        attendeeAdapter = AttendeeAdapter(meetingViewBinder, context, currentViewType)
        attendeeItemDecoration = AttendeeItemDecoration(
            AndroidUtil.getDimension(R.dimen.chime_meeting_tile_margin),
            currentViewType
        )
        chimeMeetingBinding.attendeesView.addItemDecoration(attendeeItemDecoration)
        chimeMeetingBinding.attendeesView.adapter = attendeeAdapter
        // onChildViewAdded and onChildViewRemoved toggle this view's visibility as children come
        // and go; each removal hides it, whatever children remain.
        chimeMeetingBinding.meetingInfoView.setOnHierarchyChangeListener(this)

        // Non-cancelable and indeterminate; only progressDialog(show) opens or closes it.
        progressDialog = ProgressDialog(context).apply {
            setMessage(getString(R.string.please_wait))
            setCancelable(false)
            isIndeterminate = true
        }
    }

    private fun getLayoutManager(
        viewType: ViewType = ViewType.GALLERY_VIEW
    ): RecyclerView.LayoutManager = when (viewType) {
        GALLERY_VIEW -> {
            // Two spans per row; showLargeViewAtPosition decides, from the item count and
            // position, whether a tile takes both spans.
            val gridLayoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val isFullWidth =
                        showLargeViewAtPosition(attendeeAdapter.itemCount, position)
                    return if (isFullWidth) 2 else 1
                }
            }
            gridLayoutManager
        }

        else -> LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

    /**
     * Passing false does nothing, so this never switches back to the gallery.
     */
    override fun updateSpeakerView(isSpeakerViewOn: Boolean) {
        if (isSpeakerViewOn) {
            chimeMeetingBinding.meetingTopControlsView.onSpeakerViewClicked()
        }
    }

    override fun onChildViewAdded(parent: View?, child: View?) {
        chimeMeetingBinding.meetingInfoView.visibility = VISIBLE
    }

    override fun onChildViewRemoved(parent: View?, child: View?) {
        chimeMeetingBinding.meetingInfoView.visibility = GONE
    }

    private fun unbindLastVideoTile() {
        meetingViewBinder.unbindView(
            chimeMeetingBinding.activeSpeakerVideoView, lastActiveSpeakerTileId
        )
    }

    /**
     * The decoration, layout rules, adapter and layout manager all switch to the new type before
     * notifyDataSetChanged rebinds every tile in the new style. In gallery the list fills the
     * space below the top controls; in speaker view it wraps its height above the bottom controls.
     */
    private fun updateAttendeeList(viewType: ViewType) {
        currentViewType = viewType
        attendeeItemDecoration.viewType = currentViewType
        val layoutParams =
            chimeMeetingBinding.attendeesView.layoutParams as RelativeLayout.LayoutParams
        if (viewType == GALLERY_VIEW) {
            layoutParams.removeRule(RelativeLayout.ABOVE)
            layoutParams.addRule(RelativeLayout.BELOW, chimeMeetingBinding.meetingTopControlsView.id)
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT
        } else {
            layoutParams.removeRule(RelativeLayout.BELOW)
            layoutParams.addRule(RelativeLayout.ABOVE, chimeMeetingBinding.meetingBottomControlsView.id)
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
        }
        // Reassigning the params makes the view request layout with the changed rules.
        chimeMeetingBinding.attendeesView.layoutParams = layoutParams
        attendeeAdapter.setViewType(currentViewType)
        chimeMeetingBinding.attendeesView.layoutManager = getLayoutManager(currentViewType)
        attendeeAdapter.notifyDataSetChanged()
    }

    private fun updateActiveSpeakerVisibility(
        activeSpeakerVisibility: Int = GONE,
        activeSpeakerVideoVisibility: Int = GONE
    ) {
        chimeMeetingBinding.activeSpeakerView.visibility = activeSpeakerVisibility
        chimeMeetingBinding.activeSpeakerVideoView.visibility = activeSpeakerVideoVisibility
    }

    override fun updateActiveSpeaker(attendee: RosterAttendee) {
        // Only speaker view binds video; in gallery the result is -1, so any earlier tile is
        // unbound. Example: bindView returns 5, so the video is shown and 5 is stored; the next
        // speaker has no video, gets -1, their name is shown, and tile 5 is unbound.
        val boundTileId = if (currentViewType == SPEAKER_VIEW) {
            val tileId = meetingViewBinder.bindView(
                chimeMeetingBinding.activeSpeakerVideoView,
                attendee.attendeeId,
                lastActiveSpeakerTileId
            )
            if (tileId != -1) {
                updateActiveSpeakerVisibility(GONE, VISIBLE)
            } else {
                updateActiveSpeakerVisibility(VISIBLE, GONE)
                chimeMeetingBinding.speakerNameView.text = attendee.attendeeName
            }
            tileId
        } else {
            -1
        }

        // Unbinds the previous tile when no video tile is bound for the new active speaker
        if (boundTileId < 0) {
            unbindLastVideoTile()
        }

        // Stored even when -1, so the next bindView call gets no stale tile id.
        lastActiveSpeakerTileId = boundTileId
    }

    /**
     * isShowing is checked so repeated calls with the same flag neither show twice nor dismiss a
     * closed dialog.
     */
    override fun progressDialog(show: Boolean) {
        if (show) {
            if (progressDialog.isShowing.not()) {
                progressDialog.show()
            }
        } else {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        }
    }

    override fun updateAttendee(position: Int, attendee: RosterAttendee) {
        attendeeAdapter.updateItem(position, attendee)
    }

    override fun showAttendees(attendees: Collection<RosterAttendee>) {
        attendeeAdapter.refreshData(attendees)
    }

    /**
     * The speaker tile is unbound and cleared before the switch, so no video stays bound to
     * activeSpeakerVideoView; the active speaker views' visibility is left as it is.
     */
    override fun onGridClicked() {
        unbindLastVideoTile()
        lastActiveSpeakerTileId = -1
        updateAttendeeList(GALLERY_VIEW)
        listeners.forEach { it.onGridClicked() }
    }

    /**
     * No video is bound here; that waits for the next updateActiveSpeaker call.
     */
    override fun onSpeakerViewClicked() {
        updateAttendeeList(SPEAKER_VIEW)
        listeners.forEach { it.onSpeakerViewClicked() }
    }

    override fun hideActiveSpeaker() {
        updateActiveSpeakerVisibility(GONE, GONE)
    }

    override fun updateMicIcon(muted: Boolean) {
        chimeMeetingBinding.meetingBottomControlsView.updateMicIcon(muted)
    }

    override fun updateVideoIcon(videoStarted: Boolean) {
        chimeMeetingBinding.meetingBottomControlsView.updateVideoIcon(videoStarted)
    }

    override fun onGroupClicked() {
        listeners.forEach { it.onGroupClicked() }
    }

    override fun onInfoClicked() {
        listeners.forEach { it.onInfoClicked() }
    }

    override fun onChatClicked() {
        listeners.forEach { it.onChatClicked() }
    }

    override fun onMicClicked() {
        listeners.forEach { it.onMicClicked() }
    }

    override fun onVideoClicked() {
        listeners.forEach { it.onVideoClicked() }
    }

    override fun onEndMeetingClicked() {
        listeners.forEach { it.onEndMeetingClicked() }
    }

    /**
     * Forwarded under the listener's own name, onScreenShareClick.
     */
    override fun onScreenShareClicked() {
        listeners.forEach { it.onScreenShareClick() }
    }

    override fun onRecordMeetingClicked() {
        listeners.forEach { it.onRecordMeetingClicked() }
    }

    /**
     * Spaces tiles by view type; updateAttendeeList changes viewType before it sets the matching
     * layout manager.
     */
    class AttendeeItemDecoration(
        private val margin: Int,
        var viewType: ViewType
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            rect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)

            // Strip layout: only the first tile gets a left margin, each gets a right margin and
            // none gets vertical margins. With margin 16, item 0 gets left 16, right 16, and item
            // 1 gets left 0, right 16.
            if (viewType == SPEAKER_VIEW) {
                rect.left = getMargin(position == 0)
                rect.right = margin
                rect.top = 0
                rect.bottom = 0
            } else {
                // Checked at position 0, this says whether the first tile spans the full width,
                // and that shifts the row parity of every later tile.
                val isFullWidth = showLargeViewAtPosition(parent.adapter?.itemCount ?: 0, 0)

                // With a large first tile only position 0 gets a top margin; otherwise positions 0
                // and 1, the first grid row, do.
                rect.top = getMargin(
                    getCondition(
                        isFullWidth,
                        position == 0,
                        position == 0 || position == 1
                    )
                )

                // Full left margin goes to the tile that starts a row: position 0 and odd
                // positions after a large first tile, even positions otherwise. With margin 16 and
                // no large tile, position 2 gets left 16 and position 3 gets left 8.
                val isLeft = getCondition(
                    isFullWidth,
                    position == 0 || (position % 2 == 1),
                    (position % 2 == 0)
                )
                rect.left = if (isLeft) margin else margin / 2

                // Right and bottom margins are the same for every grid tile.
                rect.right = margin
                rect.bottom = margin
            }
        }

        /**
         * Picks isTrue for the large-first-tile layout and isOtherwise for the plain grid.
         */
        private fun getCondition(
            largeView: Boolean,
            isTrue: Boolean,
            isOtherwise: Boolean
        ): Boolean {
            return if (largeView) isTrue else isOtherwise
        }

        /**
         * Turns a condition into the full margin or zero.
         */
        private fun getMargin(condition: Boolean): Int {
            return if (condition) margin else 0
        }
    }
}
