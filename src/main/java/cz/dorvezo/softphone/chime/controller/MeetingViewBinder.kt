package cz.dorvezo.softphone.chime.controller

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoRenderView

import cz.dorvezo.softphone.chime.data.VideoCollectionTile

/**
 * Binds render views to video tiles, addressed either by attendee and tile id or by a collection
 * tile.
 */
interface MeetingViewBinder {
  fun getVideoCollectionTile(attendeeId: String): VideoCollectionTile?
  fun unbindView(videoRenderView: VideoRenderView, tileId: Int)
  fun unbindView(videoRenderView: VideoRenderView, videoTile: VideoCollectionTile?)
  /**
   * Returns the id of the tile bound to the view, or -1 when the attendee has no video tile.
   */
  fun bindView(videoRenderView: VideoRenderView, attendeeId: String, tileId: Int): Int
  fun bindView(videoRenderView: VideoRenderView, videoCollectionTile: VideoCollectionTile)
}
