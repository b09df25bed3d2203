// Stand-in for the Amazon Chime SDK for Android (not served by any registry): video tiles, their observer and the
// render view interface. No frames are ever produced.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video

interface VideoRenderView {
    fun onVideoFrameReceived(frame: VideoFrame)
}

class VideoFrame

data class VideoTileState(val tileId: Int, val attendeeId: String, val isContent: Boolean, val isLocalTile: Boolean)

interface VideoTileObserver {
    fun onVideoTileAdded(tileState: VideoTileState)
    fun onVideoTileRemoved(tileState: VideoTileState)
    fun onVideoTilePaused(tileState: VideoTileState)
    fun onVideoTileResumed(tileState: VideoTileState)
    fun onVideoTileSizeChanged(tileState: VideoTileState)
}

enum class VideoScalingType {
    AspectFill
}
