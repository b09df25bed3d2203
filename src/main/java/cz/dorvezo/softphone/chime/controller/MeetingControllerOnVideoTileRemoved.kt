package cz.dorvezo.softphone.chime.controller

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState

/**
 * Unbinds the view first so nothing renders into it while the tile is dropped from the model.
 */
internal fun MeetingController.onVideoTileRemoved(tileState: VideoTileState) {
  val tileId = tileState.tileId
  meetingModel.audioVideo.unbindVideoView(tileId)
  // Content tiles only leave the screen-share list and never touch the video page.
  if (tileState.isContent) {
    meetingModel.currentScreenTiles.removeAll { it.videoTileState.tileId == tileId }
  } else {
    val localVideoTileState = meetingModel.localVideoTileState
    val localVideoTile = localVideoTileState?.videoTileState
    // The removed tile is either the local one or one of the remote tiles
    if (localVideoTileState != null && localVideoTile?.tileId == tileId) {
      meetingModel.localVideoTileState = null
      // The local tile lives outside the remote list, so observers are notified explicitly after
      // clearing it.
      updateVideoStates()
      remoteVideoTileStatesData.notifyObservers()
    } else {
      // Removal and state recompute run inside one update so observers see both together.
      remoteVideoTileStatesData.updateValue {
        it.internal.removeAll { tileState -> tileState.videoTileState.tileId == tileId }
        updateVideoStates()
      }
    }
    onVideoPageUpdated(tileState.attendeeId)
  }
}
