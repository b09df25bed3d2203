// Stand-in for the Amazon Chime SDK for Android (not served by any registry): the audio/video client of a meeting
// session. There is no media and no server: it tells its observers what the local attendee's own actions cause,
// at once on the calling (main) thread: starting tells that the audio session started, the device list, and that
// the local attendee joined; mute/unmute tell the attendee's mute state; local video adds and removes the local
// video tile; stopping tells that the audio session stopped. Data messages sent are kept in sentDataMessages,
// and receiveDataMessage delivers one from another attendee (tests use both through AudioVideoFacade.current).
package com.amazonaws.services.chime.sdk.meetings.audiovideo

import android.os.Handler
import android.os.Looper
import com.amazonaws.services.chime.sdk.meetings.audiovideo.audio.activespeakerdetector.ActiveSpeakerObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.audio.activespeakerpolicy.ActiveSpeakerPolicy
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoRenderView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.capture.CameraCaptureSource
import com.amazonaws.services.chime.sdk.meetings.device.DeviceChangeObserver
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice
import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType
import com.amazonaws.services.chime.sdk.meetings.realtime.RealtimeObserver
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessage
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessageObserver
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionCredentials
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatus
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatusCode

class AudioVideoFacade(credentials: MeetingSessionCredentials) {
    private val self = AttendeeInfo(credentials.attendeeId, credentials.externalUserId)
    private val attendees = mutableSetOf<String>()
    private val audioVideoObservers = mutableSetOf<AudioVideoObserver>()
    private val deviceChangeObservers = mutableSetOf<DeviceChangeObserver>()
    private val realtimeObservers = mutableSetOf<RealtimeObserver>()
    private val videoTileObservers = mutableSetOf<VideoTileObserver>()
    private val dataMessageObservers = mutableMapOf<String, MutableSet<DataMessageObserver>>()
    private var started = false
    private var muted = false
    private var localTile: VideoTileState? = null
    private var activeCamera: MediaDevice? = null
    private var nextTileId = 1

    /** The data messages this client sent, oldest first. */
    val sentDataMessages = mutableListOf<DataMessage>()

    init {
        current = this
    }

    companion object {
        /** The client of the meeting session created last. */
        var current: AudioVideoFacade? = null
            private set
    }

    fun start() {
        if (started) return
        started = true
        audioVideoObservers.toList().forEach { it.onAudioSessionStartedConnecting(false) }
        audioVideoObservers.toList().forEach { it.onAudioSessionStarted(false) }
        deviceChangeObservers.toList().forEach { it.onAudioDeviceChanged(listAudioDevices()) }
        attendees.add(self.attendeeId)
        realtimeObservers.toList().forEach { it.onAttendeesJoined(arrayOf(self)) }
    }

    fun stop() {
        if (!started) return
        stopLocalVideo()
        started = false
        attendees.clear()
        audioVideoObservers.toList().forEach { it.onAudioSessionStopped(MeetingSessionStatus(MeetingSessionStatusCode.OK)) }
    }

    fun startRemoteVideo() {
        // No other attendee sends video here.
    }

    fun stopRemoteVideo() {
    }

    fun pauseRemoteVideoTile(tileId: Int) {
    }

    fun resumeRemoteVideoTile(tileId: Int) {
    }

    /** Local video from the device's own front camera. */
    fun startLocalVideo() {
        activeCamera = MediaDevice(MediaDeviceType.VIDEO_FRONT_CAMERA)
        addLocalTile()
    }

    fun startLocalVideo(source: CameraCaptureSource) {
        activeCamera = null
        addLocalTile()
    }

    private fun addLocalTile() {
        if (localTile != null) return
        val tile = VideoTileState(nextTileId++, self.attendeeId, isContent = false, isLocalTile = true)
        localTile = tile
        videoTileObservers.toList().forEach { it.onVideoTileAdded(tile) }
    }

    fun stopLocalVideo() {
        activeCamera = null
        val tile = localTile ?: return
        localTile = null
        videoTileObservers.toList().forEach { it.onVideoTileRemoved(tile) }
    }

    fun getActiveCamera(): MediaDevice? = activeCamera

    fun bindVideoView(videoView: VideoRenderView, tileId: Int) {
        // No frames are rendered.
    }

    fun unbindVideoView(tileId: Int) {
    }

    fun realtimeLocalMute(): Boolean = setMuted(true)

    fun realtimeLocalUnmute(): Boolean = setMuted(false)

    private fun setMuted(mute: Boolean): Boolean {
        if (!started) return false
        if (muted != mute) {
            muted = mute
            realtimeObservers.toList().forEach {
                if (mute) it.onAttendeesMuted(arrayOf(self)) else it.onAttendeesUnmuted(arrayOf(self))
            }
        }
        return true
    }

    fun realtimeSetVoiceFocusEnabled(enabled: Boolean): Boolean = started

    fun listAudioDevices(): List<MediaDevice> =
        listOf(MediaDevice(MediaDeviceType.AUDIO_BUILTIN_SPEAKER), MediaDevice(MediaDeviceType.AUDIO_HANDSET))

    fun chooseAudioDevice(mediaDevice: MediaDevice) {
        // Audio is not routed anywhere.
    }

    fun addAudioVideoObserver(observer: AudioVideoObserver) {
        audioVideoObservers.add(observer)
    }

    fun removeAudioVideoObserver(observer: AudioVideoObserver) {
        audioVideoObservers.remove(observer)
    }

    fun addDeviceChangeObserver(observer: DeviceChangeObserver) {
        deviceChangeObservers.add(observer)
    }

    fun removeDeviceChangeObserver(observer: DeviceChangeObserver) {
        deviceChangeObservers.remove(observer)
    }

    fun addRealtimeObserver(observer: RealtimeObserver) {
        realtimeObservers.add(observer)
    }

    fun removeRealtimeObserver(observer: RealtimeObserver) {
        realtimeObservers.remove(observer)
    }

    fun addVideoTileObserver(observer: VideoTileObserver) {
        videoTileObservers.add(observer)
    }

    fun removeVideoTileObserver(observer: VideoTileObserver) {
        videoTileObservers.remove(observer)
    }

    fun addActiveSpeakerObserver(policy: ActiveSpeakerPolicy, observer: ActiveSpeakerObserver) {
        // Nobody speaks, so no active speaker is ever detected.
    }

    fun removeActiveSpeakerObserver(observer: ActiveSpeakerObserver) {
    }

    fun addRealtimeDataMessageObserver(topic: String, observer: DataMessageObserver) {
        dataMessageObservers.getOrPut(topic) { mutableSetOf() }.add(observer)
    }

    fun removeRealtimeDataMessageObserverFromTopic(topic: String) {
        dataMessageObservers.remove(topic)
    }

    fun realtimeSendDataMessage(topic: String, data: String, lifetimeMs: Int) {
        // lifetimeMs is ignored and nothing is checked here, whereas the SDK throws for an invalid
        // topic, oversized data or a negative lifetime.
        sentDataMessages.add(DataMessage(topic, data, self.attendeeId))
    }

    /**
     * Delivers a data message that another attendee sent on the topic. An attendee not met before is first
     * told as joined, and the message is posted to the main thread, so it arrives after that.
     */
    fun receiveDataMessage(topic: String, text: String, sender: AttendeeInfo) {
        if (attendees.add(sender.attendeeId)) {
            realtimeObservers.toList().forEach { it.onAttendeesJoined(arrayOf(sender)) }
        }
        val message = DataMessage(topic, text, sender.attendeeId)
        Handler(Looper.getMainLooper()).post {
            dataMessageObservers[topic]?.toList()?.forEach { it.onDataMessageReceived(message) }
        }
    }
}

interface AudioVideoObserver {
    fun onAudioSessionStartedConnecting(reconnecting: Boolean)
    fun onAudioSessionStarted(reconnecting: Boolean)
    fun onAudioSessionDropped()
    fun onAudioSessionStopped(sessionStatus: MeetingSessionStatus)
    fun onAudioSessionCancelledReconnect()
    fun onConnectionRecovered()
    fun onConnectionBecamePoor()
    fun onVideoSessionStartedConnecting()
    fun onVideoSessionStarted(sessionStatus: MeetingSessionStatus)
    fun onVideoSessionStopped(sessionStatus: MeetingSessionStatus)
}

data class AttendeeInfo(val attendeeId: String, val externalUserId: String)

data class SignalUpdate(val attendeeInfo: AttendeeInfo, val signalStrength: SignalStrength)

data class VolumeUpdate(val attendeeInfo: AttendeeInfo, val volumeLevel: VolumeLevel)

enum class SignalStrength {
    High
}

enum class VolumeLevel {
    NotSpeaking
}
