/*
 * A bar of meeting call buttons that forwards each click to an optional Listener and keeps no
 * meeting state of its own. Clicking a button changes no icon. After acting on onMicClicked or
 * onVideoClicked, the owner must call updateMicIcon or updateVideoIcon, or the icons fall out of
 * step with the call.
 */
package cz.dorvezo.softphone.chime.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeMeetingBottomControlsBinding

class MeetingBottomControls @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Inflated and attached at once, so the binding's buttons are children of this FrameLayout
     * from construction.
     */
    private val bottomControlsBinding = ChimeMeetingBottomControlsBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    interface Listener {
        fun onMicClicked()
        fun onVideoClicked()
        fun onEndMeetingClicked()
        fun onScreenShareClicked()
        fun onRecordMeetingClicked()
    }

    /**
     * Each forwarder calls the listener through a null check, so clicks made before it is set are
     * dropped.
     */
    var listener: Listener? = null

    init {
        // The starting icons assume a live mic and video off; a meeting that starts otherwise
        // needs the update methods called after construction.
        bottomControlsBinding.micButton.setIcon(AndroidUtil.getDrawable(R.drawable.ic_mic_unmute_chime))
        bottomControlsBinding.videoButton.setIcon(AndroidUtil.getDrawable(R.drawable.ic_video_off_chime))
        bottomControlsBinding.recordButton.setIcon(AndroidUtil.getDrawable(R.drawable.ic_record_meeting))
        bottomControlsBinding.endMeetingButton.setImageDrawable(AndroidUtil.getDrawable(R.drawable.ic_end_meeting))
        bottomControlsBinding.endMeetingButton.backgroundTintList = ColorStateList.valueOf(AndroidUtil.getColor(R.color.chime_end_meeting_bg_color))

        // Every click goes through a private forwarder that only calls the listener.
        bottomControlsBinding.micButton.setOnClickListener {
            onMicClicked()
        }

        bottomControlsBinding.videoButton.setOnClickListener {
            onVideoClicked()
        }

        bottomControlsBinding.endMeetingButton.setOnClickListener {
            onEndMeetingClicked()
        }

        bottomControlsBinding.recordButton.setOnClickListener {
            onRecordMeetingClicked()
        }
    }

    /*
    Meeting CLick Methods
     */

    private fun onMicClicked() {
        listener?.onMicClicked()
    }

    private fun onVideoClicked() {
        listener?.onVideoClicked()
    }

    private fun onEndMeetingClicked() {
        listener?.onEndMeetingClicked()
    }

    private fun onScreenShareClicked() {
        listener?.onScreenShareClicked()
    }

    private fun onRecordMeetingClicked() {
        listener?.onRecordMeetingClicked()
    }

    /**
     * Swaps only the icon: true shows the muted mic and false the unmuted one, with no listener
     * call.
     */
    fun updateMicIcon(muted: Boolean) {
        bottomControlsBinding.micButton.setIcon(
            if (muted) {
                AndroidUtil.getDrawable(R.drawable.ic_mic_muted_chime)
            } else {
                AndroidUtil.getDrawable(R.drawable.ic_mic_unmute_chime)
            }
        )
    }

    /**
     * True shows the video-on icon and false the video-off one; like updateMicIcon, it never
     * notifies the listener.
     */
    fun updateVideoIcon(videoStarted: Boolean) {
        bottomControlsBinding.videoButton.setIcon(
            if (videoStarted) {
                AndroidUtil.getDrawable(R.drawable.ic_video_on_chime)
            } else {
                AndroidUtil.getDrawable(R.drawable.ic_video_off_chime)
            }
        )
    }
}
