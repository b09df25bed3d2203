/*
 * A row of five meeting view buttons that highlights one as selected and forwards clicks to an
 * optional Listener. currentSelected records the chosen view, and each click handler ignores a tap
 * on the view already selected. Grid and speaker clicks update the highlight and the state
 * themselves before notifying the listener. Group, chat and info clicks only notify, so the owner
 * must call updateGroupIcon or updateChatIcon if the selection should move; info has no such
 * method. All highlighting goes through updateIconsBackground, which clears the other buttons
 * before tinting the chosen one.
 */
package cz.dorvezo.softphone.chime.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.google.android.material.button.MaterialButton

import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeMeetingTopControlsBinding

class MeetingTopControls @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val topControlsBinding = ChimeMeetingTopControlsBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    interface Listener {
        fun onGroupClicked()
        fun onGridClicked()
        fun onSpeakerViewClicked()
        fun onChatClicked()
        fun onInfoClicked()
    }

    var listener: Listener? = null
    /**
     * Starts as GRID while init highlights no button, so grid taps are ignored until another view
     * is selected; the owner shows the grid highlight by calling updateGridIcon.
     */
    private var currentSelected: SelectedView = SelectedView.GRID

    enum class SelectedView {
        GROUP,
        INFO,
        GRID,
        SPEAKER,
        CHAT
    }

    private val meetingGroupView = topControlsBinding.groupButton
    private val meetingGridView = topControlsBinding.gridButton
    private val meetingSpeakerView = topControlsBinding.speakerViewButton
    private val meetingChatView = topControlsBinding.chatButton
    private val meetingInfoView = topControlsBinding.infoButton

    init {
        meetingGroupView.setIcon(AndroidUtil.getDrawable(R.drawable.ic_meeting_group)!!)
        meetingGridView.setIcon(AndroidUtil.getDrawable(R.drawable.ic_meeting_grid)!!)
        meetingSpeakerView.setIcon(AndroidUtil.getDrawable(R.drawable.ic_speaker_view)!!)
        meetingChatView.setIcon(AndroidUtil.getDrawable(R.drawable.ic_meeting_chat)!!)
        meetingInfoView.setIcon(AndroidUtil.getDrawable(R.drawable.ic_chime_info_filled)!!)

        // A null selection with all five buttons reset leaves every button transparent and removes
        // every stateListAnimator once, so the later update calls, which never pass the selected
        // button for reset, need not remove it again.
        updateIconsBackground(
            null,
            meetingGridView,
            meetingInfoView,
            meetingGroupView,
            meetingSpeakerView,
            meetingChatView
        )

        meetingGroupView.setOnClickListener {
            onGroupClicked()
        }

        meetingGridView.setOnClickListener {
            onGridClicked()
        }

        meetingSpeakerView.setOnClickListener {
            onSpeakerViewClicked()
        }

        meetingChatView.setOnClickListener {
            onChatClicked()
        }

        meetingInfoView.setOnClickListener {
            onInfoClicked()
        }
    }

    /**
     * Updates icons background
     *
     * [btn] - Button to highlight as selected, or null for none
     * [buttonsToReset] - Buttons whose background is reset
     * */
    private fun updateIconsBackground(btn: MaterialButton?, vararg buttonsToReset: MaterialButton) {
        buttonsToReset.forEach { buttonToChange ->
            buttonToChange.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
            // Removing the state list animator drops the button's default elevation changes on
            // press.
            buttonToChange.stateListAnimator = null
        }
        // Applied after the reset, so the selected button is never left transparent, as long as it
        // is not also passed in buttonsToReset.
        btn?.backgroundTintList = ColorStateList.valueOf(
            AndroidUtil.getColor(R.color.chime_meeting_top_btn_selected_color)
        )
    }

    /**
     * Like the other update methods, this tints its own button and resets the remaining four, info
     * included; for example, updateChatIcon tints chat and clears group, info, speaker and grid.
     */
    fun updateGridIcon() {
        currentSelected = SelectedView.GRID
        updateIconsBackground(
            meetingGridView,
            meetingGroupView,
            meetingInfoView,
            meetingSpeakerView,
            meetingChatView
        )
    }

    fun updateSpeakerIcon() {
        currentSelected = SelectedView.SPEAKER
        updateIconsBackground(
            meetingSpeakerView,
            meetingGroupView,
            meetingInfoView,
            meetingGridView,
            meetingChatView
        )
    }

    fun updateGroupIcon() {
        currentSelected = SelectedView.GROUP
        updateIconsBackground(
            meetingGroupView,
            meetingInfoView,
            meetingSpeakerView,
            meetingGridView,
            meetingChatView
        )
    }

    fun updateChatIcon() {
        currentSelected = SelectedView.CHAT
        updateIconsBackground(
            meetingChatView,
            meetingInfoView,
            meetingSpeakerView,
            meetingGridView,
            meetingGroupView
        )
    }

    /*
    Meeting Top Control Click Methods
     */

    private fun onGroupClicked() {
        // Group does not update the highlight or currentSelected here; that waits for
        // updateGroupIcon, so a second tap is not ignored until then.
        if (currentSelected == SelectedView.GROUP) return

        listener?.onGroupClicked()
    }

    /**
     * The highlight moves before the listener runs, so the listener already sees grid as selected.
     */
    private fun onGridClicked() {
        if (currentSelected == SelectedView.GRID) return
        updateGridIcon()

        listener?.onGridClicked()
    }

    /**
     * Public, so code can select speaker view as if tapped; this notifies the listener too, unless
     * speaker is already selected.
     */
    fun onSpeakerViewClicked() {
        if (currentSelected == SelectedView.SPEAKER) return
        updateSpeakerIcon()

        listener?.onSpeakerViewClicked()
    }

    /**
     * Like group, chat changes the selection only when the owner calls updateChatIcon.
     */
    private fun onChatClicked() {
        if (currentSelected == SelectedView.CHAT) return

        listener?.onChatClicked()
    }

    /**
     * No method here sets INFO, so info taps always reach the listener and leave the current
     * highlight unchanged.
     */
    private fun onInfoClicked() {
        if (currentSelected == SelectedView.INFO) return

        listener?.onInfoClicked()
    }
}
