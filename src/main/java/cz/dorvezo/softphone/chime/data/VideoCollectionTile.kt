package cz.dorvezo.softphone.chime.data

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState

// This class represents a video tile used for rendering of the video streams.
// This class is a data model combination of Chime's VideoTileState and own VideoStreamBroadcaster
// class.
data class VideoCollectionTile(
	val attendeeName: String,
	val videoTileState: VideoTileState,
	val videoStreamBroadcaster: VideoStreamBroadcaster
)
