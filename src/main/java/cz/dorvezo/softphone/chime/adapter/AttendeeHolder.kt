/*
 * Holds the binding for one attendee tile and connects a video tile to its video view. It also
 * sets the view's accessibility description, choosing screen-share or camera wording from the tile
 * state. The adapter reads chimeTileItemBinding directly and calls bindVideoTile only when the
 * attendee has a video tile.
 */
package cz.dorvezo.softphone.chime.adapter

import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.ali.AndroidUtil.getString
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeTileItemBinding
import cz.dorvezo.softphone.chime.controller.MeetingViewBinder
import cz.dorvezo.softphone.chime.data.VideoCollectionTile

class AttendeeHolder(tileItemBinding: ChimeTileItemBinding) : RecyclerView.ViewHolder(tileItemBinding.root) {
    val chimeTileItemBinding: ChimeTileItemBinding = tileItemBinding

    fun bindVideoTile(
        viewBinder: MeetingViewBinder,
        videoCollectionTile: VideoCollectionTile,
    ) {
        // The actual rendering hookup is delegated to MeetingViewBinder; the description is set
        // after it.
        viewBinder.bindView(chimeTileItemBinding.videoTileView, videoCollectionTile)
        // isContent marks shared-screen content; any other tile gets the camera-video description.
        when (videoCollectionTile.videoTileState.isContent) {
            true -> {
                chimeTileItemBinding.videoTileView.contentDescription = getString(R.string.chime_screen_share_cd)
            }
            false -> {
                chimeTileItemBinding.videoTileView.contentDescription = getString(R.string.chime_video_view_cd)
            }
        }
    }
}
