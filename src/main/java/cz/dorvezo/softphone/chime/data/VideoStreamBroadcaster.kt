package cz.dorvezo.softphone.chime.data

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoFrame
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoRenderView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl.EglCoreFactory
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl.EglVideoRenderView
import java.util.concurrent.CopyOnWriteArraySet

// This class represents a Video Stream Broadcaster which is a tool
// that handles rendering of the received video frames to multiple surfaces (VideoRenderView)
class VideoStreamBroadcaster (private val eglCoreFactory: EglCoreFactory) :
	VideoRenderView {

	/**
	 * Insertion order sets the order frames reach the renders; adding a view twice keeps one
	 * entry. Frames on the renderer thread iterate a snapshot while views change on the UI thread.
	 */
	private val videoRenderViews: MutableSet<VideoRenderView> = CopyOnWriteArraySet()
	private var boundToVideo = false

	// Broadcast the video frame to all renders
	override fun onVideoFrameReceived(frame: VideoFrame) {
		// The catch wraps the whole loop, so one failing render skips the remaining renders for
		// that frame.
		try {
			for (render in videoRenderViews) {
				render.onVideoFrameReceived(frame)
			}
		} catch (ignored: Exception) {
			// failures while broadcasting are ignored
		}
	}

	// Bind the view and request binding of the Chime Video Tile
	fun addVideoView(videoRenderView: VideoRenderView, bindTile: (firstBound:Boolean) -> Unit) {
		if (videoRenderView is EglVideoRenderView) {
			if (videoRenderView !in videoRenderViews) {
				videoRenderView.init(eglCoreFactory)
				videoRenderViews.add(videoRenderView)
			}
			// firstBound is true only for the first EGL view added since construction or since the
			// views were all removed.
			bindTile.invoke(!boundToVideo)
			boundToVideo = true
		} else {
			// Non-EGL views are never stored, so they receive no frames.
			bindTile.invoke(false)
		}
	}

	// Unbind the view and request unbinding of the Chime Video Tile
	fun removeVideoView(videoRenderView: VideoRenderView, unbindTile: (noMoreBound: Boolean) -> Unit) {
		releaseVideoView(videoRenderView)
		videoRenderViews.remove(videoRenderView)
		// The tile is unbound once no view is left, so the next view added binds it again.
		if (videoRenderViews.isEmpty()) boundToVideo = false
		// Also true when the removed view was never registered but the set is empty.
		unbindTile.invoke(videoRenderViews.size <= 0)
	}

	private fun releaseVideoView(videoRenderView: VideoRenderView) {
		if(videoRenderView is EglVideoRenderView) {
			videoRenderView.release()
		}
	}

	// Remove/release all surfaces
	fun removeAllViews() {
		for (render in videoRenderViews) {
			releaseVideoView(render)
		}
		videoRenderViews.clear()
		boundToVideo = false
	}

}
