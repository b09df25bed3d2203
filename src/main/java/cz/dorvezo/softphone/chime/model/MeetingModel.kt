/*
 * Holds the mutable state of one meeting: the session, roster, video tile lists, render-view
 * bindings and media devices. The credentials and audioVideo getters read through the session
 * passed to setMeetingSession, so that call must come first; before it, both throw
 * UninitializedPropertyAccessException.
 */
package cz.dorvezo.softphone.chime.model

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoRenderView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.capture.CameraCaptureSource
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl.DefaultEglCoreFactory
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl.EglCoreFactory
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSession
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionCredentials

import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.RosterAttendee
import cz.dorvezo.softphone.chime.data.VideoCollectionTile

class MeetingModel {
    private lateinit var meetingSession: MeetingSession
    var selfAttendeeId: String? = null
    /**
     * The local video tile's id, while that tile is shown; else 0.
     */
    val localTileId: Int
        get() = localVideoTileState?.videoTileState?.tileId ?: 0
    /**
     * Has no initial value, so reading it before assignment throws
     * UninitializedPropertyAccessException; the same holds for cameraCaptureSource.
     */
    lateinit var meetingTopic: String
    var isSpeakerViewOn: Boolean = false
    lateinit var cameraCaptureSource: CameraCaptureSource
    var localVideoTileState: VideoCollectionTile? = null
    var isLocalVideoStarted: Boolean = false

    val currentRoster = mutableMapOf<String, RosterAttendee>()
    val videoTileStates = mutableListOf<VideoCollectionTile>()
    val currentScreenTiles = mutableListOf<VideoCollectionTile>()
    var currentMediaDevices = listOf<MediaDevice>()

    // Render views mapped to the video tiles bound to them
    val renderViewToBoundVideoTileMap = mutableMapOf<VideoRenderView, VideoCollectionTile>()

    // Whether the camera capture source is in use
    var isUsingCameraCaptureSource: Boolean = true

    /**
     * Created once with the model and never reassigned, so every reader gets the same factory
     * instance.
     */
    val eglCoreFactory: EglCoreFactory = DefaultEglCoreFactory()

    var meetingRoom: ChimeMeetingRoom? = null
    /**
     * Stays 0 until assigned.
     */
    var meetingId: Long = 0L

    /**
     * Replaces any earlier session, but does not clear the roster, tile lists or other state.
     */
    fun setMeetingSession(meetingSession: MeetingSession) {
        this.meetingSession = meetingSession
    }

    /**
     * Both getters reread the session on each access, so calling setMeetingSession again switches
     * them to the new session.
     */
    val credentials: MeetingSessionCredentials
        get() = meetingSession.configuration.credentials
    val audioVideo: AudioVideoFacade
        get() = meetingSession.audioVideo
}
