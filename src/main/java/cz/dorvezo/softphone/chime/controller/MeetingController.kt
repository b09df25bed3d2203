/*
 * Runs one Chime meeting for the softphone. It turns join info into a session configuration,
 * creates the session and camera capture source, and registers itself for realtime, audio/video,
 * tile, active-speaker, device and call-state callbacks. Those callbacks are turned into roster
 * changes and LiveData updates for the UI. The roster lives in meetingModel.currentRoster, keyed
 * by attendee id. The local tile and the remote camera tiles are merged by updateVideoStates into
 * meetingModel.videoTileStates, and the bind and unbind methods attach render views to those tiles
 * through per-tile broadcasters. initSession must run before anything that touches meetingModel or
 * the lateinit helpers, and endMeeting stops media before deInit resets state.
 */
package cz.dorvezo.softphone.chime.controller

import android.content.Context
import android.hardware.camera2.CameraManager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.SignalUpdate
import com.amazonaws.services.chime.sdk.meetings.audiovideo.VolumeUpdate
import com.amazonaws.services.chime.sdk.meetings.audiovideo.audio.activespeakerdetector.ActiveSpeakerObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.audio.activespeakerpolicy.DefaultActiveSpeakerPolicy
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoRenderView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoScalingType
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.capture.DefaultCameraCaptureSource
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.capture.DefaultSurfaceTextureCaptureSourceFactory
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.capture.VideoCaptureFormat
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl.SurfaceRenderView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl.TextureRenderView
import com.amazonaws.services.chime.sdk.meetings.device.DeviceChangeObserver
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice
import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType
import com.amazonaws.services.chime.sdk.meetings.realtime.RealtimeObserver
import com.amazonaws.services.chime.sdk.meetings.session.Attendee
import com.amazonaws.services.chime.sdk.meetings.session.CreateAttendeeResponse
import com.amazonaws.services.chime.sdk.meetings.session.CreateMeetingResponse
import com.amazonaws.services.chime.sdk.meetings.session.DefaultMeetingSession
import com.amazonaws.services.chime.sdk.meetings.session.MediaPlacement
import com.amazonaws.services.chime.sdk.meetings.session.Meeting
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatus
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatusCode
import com.amazonaws.services.chime.sdk.meetings.utils.logger.ConsoleLogger
import com.amazonaws.services.chime.sdk.meetings.utils.logger.LogLevel

import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.ali.Log
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.libsoftphone.data.Call
import cz.dorvezo.libsoftphone.event.CallEvent
import cz.dorvezo.libsoftphone.support.Listeners
import cz.dorvezo.softphone.app.SoftphoneApplication
import cz.dorvezo.softphone.chime.data.ChimeAttendeeInfo
import cz.dorvezo.softphone.chime.data.ChimeJoinMeetingInfo
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.RosterAttendee
import cz.dorvezo.softphone.chime.data.VideoCollectionTile
import cz.dorvezo.softphone.chime.data.VideoStreamBroadcaster
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler
import cz.dorvezo.softphone.chime.handler.DataMessageHandler
import cz.dorvezo.softphone.chime.model.MeetingModel
import cz.dorvezo.softphone.chime.role.AttendeeRole
import cz.dorvezo.softphone.chime.utils.AudioDeviceManager
import cz.dorvezo.softphone.chime.utils.MessageType
import cz.dorvezo.softphone.util.InternalLiveData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Receives every SDK observer callback and the app's call-state callback itself;
 * subscribeToAttendeeChangeHandlers adds it to each source and
 * unsubscribeFromAttendeeChangeHandlers removes it.
 */
class MeetingController private constructor(): RealtimeObserver, AudioVideoObserver, VideoTileObserver,
    ActiveSpeakerObserver, DeviceChangeObserver, Listeners.OnCallStateChanged, MeetingViewBinder {

    /**
     * Holder object whose INSTANCE is built once; with the private constructor, instance is the
     * only way to reach the controller.
     */
    private object SINGLETON {
        val INSTANCE = MeetingController()
    }

    companion object {
        val LOG = Log(MeetingController::class.java)
        /**
         * lazy reads the holder on first access, so every caller shares one controller across
         * meetings.
         */
        val instance: MeetingController by lazy { SINGLETON.INSTANCE }

        /**
         * Separator of the externalUserId fields: index 0 is the numeric user id, index 1 the
         * display name and index 2 the role code, as read in onAttendeesJoined and
         * getAttendeeName.
         */
        private const val DELIMITER = ";"
        /**
         * Capture formats taller than this are dropped before initSession picks the first
         * remaining one.
         */
        private const val MAX_VIDEO_FORMAT_HEIGHT = 800
        /**
         * Each chosen capture format is rebuilt with this frame rate, whatever the camera lists
         * for it.
         */
        private const val MAX_VIDEO_FORMAT_FPS = 15
        /**
         * Upper bound used by maxVideoTileReached; when a local tile exists, it takes one of these
         * slots.
         */
        private const val MAX_VIDEO_TILE_COUNT = 16
        /**
         * An attendee id ending with this mark gets CONTENT_NAME_SUFFIX appended to its display
         * name in getAttendeeName.
         */
        private const val CONTENT_DELIMITER = "#content"
        private const val CONTENT_NAME_SUFFIX = "<<Content>>"
    }

    /**
     * Asks for active-speaker score callbacks every 1000 ms; onActiveSpeakerScoreChanged ignores
     * them.
     */
    override val scoreCallbackIntervalMs: Int?
        get() = 1000

    /**
     * One DEBUG logger is shared by the session, the capture source factory, the camera capture
     * source and every render view set up in applyVideoParams.
     */
    private val logger = ConsoleLogger(LogLevel.DEBUG)

    /**
     * Replaced by a fresh MeetingModel on each initSession; meetingId checks isInitialized because
     * reading it earlier throws.
     */
    internal lateinit var meetingModel: MeetingModel

    /**
     * Local mic state read with !! in muteMic and toggleMute, which relies on it holding a
     * non-null value.
     */
    private var isMutedData = MutableLiveData(false) // Default to false as it is unmuted by default
    /**
     * Local camera state flipped by toggleVideo; it stays unchanged when the tile limit refuses to
     * start video.
     */
    private var isCameraOnData = MutableLiveData(false) // Default to false as camera is off by default
    /**
     * Work that touches the roster, tile lists or LiveData is launched here so it runs on the main
     * thread, where LiveData.setValue may be called.
     */
    private val mainDispatcher = CoroutineScope(Dispatchers.Main)
    /**
     * Attendee id the UI features, chosen by updateLastActiveAttendee.
     */
    private val lastActiveAttendeeIdData = MutableLiveData<String>()
    /**
     * Each roster event sets a new AttendeesUpdateInfo holding only that event's joined, left or
     * changed ids, so observers see one event at a time.
     */
    private val changedAttendeesData = InternalLiveData(AttendeesUpdateInfo())
    /**
     * Set by onVideoPageUpdated to the attendee whose tile was added or removed.
     */
    private val changedVideoTilesData = InternalLiveData(AttendeesUpdateInfo())
    /**
     * Holds only remote camera tiles; the local tile sits in meetingModel.localVideoTileState and
     * content tiles in meetingModel.currentScreenTiles.
     */
    internal val remoteVideoTileStatesData = InternalLiveData(VideoTileStatesInfo())
    /**
     * Guards subscription so observers are added and removed once each; also exposed as
     * isInMeeting.
     */
    private var isSubscribedData = MutableLiveData(false)

    /**
     * Built in initSession from the session's audioVideo; picks and reconfigures the active audio
     * output.
     */
    private lateinit var audioDeviceManager: AudioDeviceManager
    /**
     * Built in initSession with the roster, session ids and handleAction as its callback;
     * getDataMessageHandler before that throws.
     */
    private lateinit var dataMessageHandler: DataMessageHandler

    /**
     * While null, end-meeting requests and failed audio stops call endMeeting directly.
     */
    var listener: Listener? = null

    /**
     * Steps run in order. The session comes first and the method returns early if it cannot be
     * built. The data message handler and capture source follow, since they need audioVideo.
     * Camera and format are chosen next, and observers are added before audioVideo is started.
     */
    fun initSession(listener: Listener, info: ChimeJoinMeetingInfo) {
        this.listener = listener
        meetingModel = MeetingModel()
        meetingModel.meetingId = info.externalMeetingId
        // Derived from the external id; id 1234 gives "meeting-topic-1234".
        meetingModel.meetingTopic = "meeting-topic-${info.externalMeetingId}"

        // The Camera2 manager is used only to list cameras and their capture formats below.
        val cameraManager = AndroidUtil.getSystemService(Context.CAMERA_SERVICE) as CameraManager

        val meetingSessionConfiguration = createSessionConfiguration(info)
        val meetingSession = if (meetingSessionConfiguration != null) {
            LOG.info("Creating meeting session for meeting Id: ${meetingSessionConfiguration.meetingId}")
            // The same eglCoreFactory is later handed to the capture source factory and to each
            // tile's VideoStreamBroadcaster.
            DefaultMeetingSession(meetingSessionConfiguration, logger, AndroidUtil.getContext(), meetingModel.eglCoreFactory)
        } else {
            null
        }

        if (meetingSession != null) {
            meetingModel.setMeetingSession(meetingSession)
        } else {
            // A null configuration returns here, before the data message handler, capture source
            // or audio device manager exist, so only listener.onError runs.
            listener.onError()
            return
        }

        // Receives the roster values collection, the meeting topic and ids, and handleAction for
        // the actions that incoming messages request.
        dataMessageHandler = DataMessageHandler(
            getCurrentRoster(),
            meetingModel.audioVideo,
            meetingModel.meetingTopic,
            meetingModel.meetingId,
            ::handleAction
        )

        val videoCaptureSourceFactory = DefaultSurfaceTextureCaptureSourceFactory(
            logger,
            meetingModel.eglCoreFactory
        )

        meetingModel.cameraCaptureSource = DefaultCameraCaptureSource(AndroidUtil.getContext(), logger, videoCaptureSourceFactory)
        audioDeviceManager = AudioDeviceManager(meetingModel.audioVideo)

        val cameraDevices: MutableList<MediaDevice> = ArrayList()
        // Cameras of type OTHER are dropped and the rest sorted by MediaDeviceType order, so
        // firstOrNull takes the one whose type sorts first.
        val devices = MediaDevice.listVideoDevices(cameraManager).filter {
                mediaDevice -> mediaDevice.type != MediaDeviceType.OTHER
        }.sortedBy { it.type }
        cameraDevices.addAll(devices)
        // A device with no camera leaves the capture source without one; the meeting runs on audio.
        meetingModel.cameraCaptureSource.device = cameraDevices.firstOrNull()

        // Runs only when a camera was found. Formats above 800 px height are dropped, the rest are
        // rebuilt at 15 fps, and the first one in the camera's listed order is used. For example,
        // 1920x1080, 1280x720 and 640x480 yield 1280x720 at 15 fps.
        meetingModel.cameraCaptureSource.device?.let { device ->
            MediaDevice.listSupportedVideoCaptureFormats(cameraManager, device).filter { format ->
                format.height <= MAX_VIDEO_FORMAT_HEIGHT
            }.map { format ->
                VideoCaptureFormat(format.width, format.height, MAX_VIDEO_FORMAT_FPS)
            }.let {
                meetingModel.cameraCaptureSource.format = it[0]
            }
        }

        // Observers are registered before audioVideo.start(), so session callbacks from the start
        // reach this controller.
        subscribeToAttendeeChangeHandlers()
        meetingModel.audioVideo.start()
        // Remote video starts with the session; local video waits for toggleVideo.
        meetingModel.audioVideo.startRemoteVideo()
    }

    /**
     * Resets the model and LiveData to their starting values without stopping media; endMeeting
     * does that before calling here. meetingModel itself is kept, so meetingId still reports the
     * last meeting.
     */
    fun deInit() {

        // Must run while isSubscribedData is still true, because unsubscribing is skipped once the
        // flag is false.
        unsubscribeFromAttendeeChangeHandlers()
        meetingModel.currentRoster.clear()

        // Clear states
        meetingModel.videoTileStates.clear()
        meetingModel.currentScreenTiles.clear()
        meetingModel.localVideoTileState = null
        meetingModel.selfAttendeeId = null
        // Restores the defaults the next meeting starts from: camera capture as the video source,
        // local video off and speaker view off.
        meetingModel.isUsingCameraCaptureSource = true
        meetingModel.isLocalVideoStarted = false
        meetingModel.isSpeakerViewOn = false
        // The remote tile list is emptied in place inside updateValue instead of being replaced.
        remoteVideoTileStatesData.updateValue {
            it.internal.clear()
        }

        // Reset data
        lastActiveAttendeeIdData.value = null
        isMutedData.value = false
        isCameraOnData.value = false
        isSubscribedData.value = false
    }

    /**
     * Used for the remote DISABLE_MIC action; it only mutes when currently unmuted, since
     * toggleMute would otherwise unmute.
     */
    private fun muteMic() {
        if (!isMutedData.value!!) {
            toggleMute()
        }
    }

    /**
     * Picks realtimeLocalMute or realtimeLocalUnmute from the cached flag, then stores the
     * inverse.
     */
    fun toggleMute() {
        val isMuted = isMutedData.value!!
        if (isMuted) {
            meetingModel.audioVideo.realtimeLocalUnmute()
        } else {
            meetingModel.audioVideo.realtimeLocalMute()
        }
        isMutedData.value = !isMuted
    }

    /**
     * Refreshes meetingModel.currentMediaDevices with the non-OTHER audio devices; it does not
     * switch the active device.
     */
    private fun toggleSpeaker() {
        meetingModel.currentMediaDevices = meetingModel.audioVideo.listAudioDevices().filter {
            device -> device.type != MediaDeviceType.OTHER
        }
    }

    /**
     * Teardown order: unbind the local and remote camera views, stop local and remote video, stop
     * the session, stop the camera, then reset state through deInit.
     */
    fun endMeeting() {
        if (meetingModel.localVideoTileState != null) {
            meetingModel.audioVideo.unbindVideoView(meetingModel.localTileId)
        }

        // Iterates only the remote camera tiles; the local tile is unbound just above.
        remoteVideoTileStatesData.value?.internal?.forEach {
            meetingModel.audioVideo.unbindVideoView(it.videoTileState.tileId)
        }

        meetingModel.audioVideo.stopLocalVideo()
        meetingModel.audioVideo.stopRemoteVideo()
        meetingModel.audioVideo.stop()
        meetingModel.cameraCaptureSource.stop()
        deInit()
    }

    /**
     * Runs its body only while unsubscribed. The active-speaker observer is added with
     * DefaultActiveSpeakerPolicy, which decides who counts as speaking.
     */
    private fun subscribeToAttendeeChangeHandlers() {
        if (!isSubscribedData.value!!) {
            // Adds the app-wide call-state listener that feeds onCallStateChanged.
            SoftphoneApplication.listeners.register(this)

            isSubscribedData.value = true
            meetingModel.audioVideo.addAudioVideoObserver(this)
            meetingModel.audioVideo.addDeviceChangeObserver(this)
            meetingModel.audioVideo.addRealtimeObserver(this)
            meetingModel.audioVideo.addVideoTileObserver(this)
            meetingModel.audioVideo.addActiveSpeakerObserver(DefaultActiveSpeakerPolicy(), this)

            dataMessageHandler.subscribeToDataMessage()
        }
    }

    /**
     * Mirror of subscribe, except that the app's call-state listener is removed 100 ms later
     * through AndroidUtil.handler, while the SDK observers are removed at once.
     */
    private fun unsubscribeFromAttendeeChangeHandlers() {
        if (isSubscribedData.value!!) {
            AndroidUtil.handler.postDelayed({
                SoftphoneApplication.listeners.unregister(this)
            }, 100)

            isSubscribedData.value = false
            meetingModel.audioVideo.removeAudioVideoObserver(this)
            meetingModel.audioVideo.removeDeviceChangeObserver(this)
            meetingModel.audioVideo.removeRealtimeObserver(this)
            meetingModel.audioVideo.removeVideoTileObserver(this)
            meetingModel.audioVideo.removeActiveSpeakerObserver(this)

            dataMessageHandler.unsubscribeFromDataMessage()
        }
    }

    /**
     * Any exception thrown while building the two responses or the configuration is logged and
     * turned into null, which initSession reports through listener.onError.
     */
    private fun createSessionConfiguration(chimeJoinMeetingInfo: ChimeJoinMeetingInfo): MeetingSessionConfiguration? {
        return try {
            val createMeetingResponse = getCreateMeetingResponse(chimeJoinMeetingInfo)
            val createAttendeeResponse = getCreateAttendeeResponse(chimeJoinMeetingInfo.attendeeInfo)
            // urlRewriter returns each URL unchanged, so the media URLs are used as received.
            MeetingSessionConfiguration(createMeetingResponse, createAttendeeResponse, ::urlRewriter)
        } catch (e: Exception) {
            LOG.error("Error creating session configuration: ${e.localizedMessage}")
            null
        }
    }

    /**
     * Builds the SDK response from local data only: the external id as a string, four media
     * placement URLs, the media region and the Chime meeting id.
     */
    private fun getCreateMeetingResponse(chimeJoinMeetingInfo: ChimeJoinMeetingInfo): CreateMeetingResponse {
        return CreateMeetingResponse(
            Meeting(
                chimeJoinMeetingInfo.externalMeetingId.toString(),
                MediaPlacement(
                    chimeJoinMeetingInfo.mediaPlacementInfo.audioFallbackUrl,
                    chimeJoinMeetingInfo.mediaPlacementInfo.audioHostUrl,
                    chimeJoinMeetingInfo.mediaPlacementInfo.signalingUrl,
                    chimeJoinMeetingInfo.mediaPlacementInfo.turnControlUrl
                ),
                chimeJoinMeetingInfo.mediaRegion,
                chimeJoinMeetingInfo.chimeMeetingId
            )
        )
    }

    /**
     * Side effect: records selfAttendeeId, which later sets isSelf in the roster and excludes self
     * from speaker choices. It is stored even if the configuration step fails after it.
     */
    private fun getCreateAttendeeResponse(attendeeInfo: ChimeAttendeeInfo): CreateAttendeeResponse {
        val attendee = Attendee(attendeeInfo.attendeeId, attendeeInfo.externalUserId, attendeeInfo.joinToken)
        meetingModel.selfAttendeeId = attendeeInfo.attendeeId
        return CreateAttendeeResponse(attendee)
    }

    override fun onActiveSpeakerScoreChanged(scores: Map<AttendeeInfo, Double>) {
        // Empty implementation
    }

    /**
     * The name comes from the roster when the tile is created, so a tile that arrives before its
     * attendee is in the roster gets an empty name. Each tile gets its own broadcaster, which
     * bindView uses to attach views.
     */
    private fun createVideoCollectionTile(videoTileState: VideoTileState): VideoCollectionTile {
        val videoAttendeeId = videoTileState.attendeeId
        val attendeeDataName = meetingModel.currentRoster[videoAttendeeId]?.attendeeName ?: ""

        return VideoCollectionTile(attendeeDataName, videoTileState, VideoStreamBroadcaster(meetingModel.eglCoreFactory))
    }

    /**
     * Allows one content share at a time; a new content tile is accepted only while
     * currentScreenTiles is empty.
     */
    private fun canShowMoreRemoteScreenTile(): Boolean {
        return meetingModel.currentScreenTiles.isEmpty()
    }

    /**
     * With the camera source, the session gets the source first and capture starts after;
     * otherwise the session's own default local video is started.
     */
    private fun startLocalVideo() {
        meetingModel.isLocalVideoStarted = true
        if (meetingModel.isUsingCameraCaptureSource) {
            meetingModel.audioVideo.startLocalVideo(meetingModel.cameraCaptureSource)
            meetingModel.cameraCaptureSource.start()
        } else {
            meetingModel.audioVideo.startLocalVideo()
        }
    }

    /**
     * Reverses startLocalVideo: camera capture stops before the session's local video.
     */
    private fun stopLocalVideo() {
        meetingModel.isLocalVideoStarted = false
        if (meetingModel.isUsingCameraCaptureSource) {
            meetingModel.cameraCaptureSource.stop()
        }
        meetingModel.audioVideo.stopLocalVideo()
    }

    private fun stopCamera() {
        if (isCameraOnData.value!!) {
            toggleVideo()
        }
    }

    /**
     * Stopping always goes through. Starting is refused with a toast once the tile limit is
     * reached, and isCameraOnData then keeps its old value.
     */
    fun toggleVideo() {
        val isVideoOn = isCameraOnData.value!!
        if (isVideoOn) {
            stopLocalVideo()
        } else {
            if (maxVideoTileReached()) {
                AndroidUtil.toast(true, R.string.chime_meeting_max_video_count_reached)
                return
            }

            startLocalVideo()
        }
        isCameraOnData.value = !isVideoOn
    }

    private fun setVoiceFocusEnabled(enable: Boolean) {
        meetingModel.audioVideo.realtimeSetVoiceFocusEnabled(enable)
    }

    /**
     * Takes field 1 of externalUserId. For "42;Name;2", attendee id "a1#content" gives "Name
     * <<Content>>", while "a1" gives "Name".
     */
    private fun getAttendeeName(attendeeId: String, externalUserId: String): String {
        val name = externalUserId.split(DELIMITER)[1]
        return if (attendeeId.endsWith(CONTENT_DELIMITER)) "$name $CONTENT_NAME_SUFFIX" else name
    }

    /**
     * Routes a tile by kind. Content tiles are only appended to currentScreenTiles, with no
     * LiveData update. A local tile replaces localVideoTileState. Remote camera tiles are appended
     * to the remote list. For the last two, videoTileStates is rebuilt and changedVideoTiles is
     * signalled. Once the limit is reached, the tile is dropped without notice.
     */
    private fun showVideoTile(videoTileState: VideoTileState) {
        if (maxVideoTileReached()) return

        val videoCollectionTile = createVideoCollectionTile(videoTileState)
        if (videoTileState.isContent) {
            meetingModel.currentScreenTiles.add(videoCollectionTile)
            return
        }

        if (videoTileState.isLocalTile) {
            meetingModel.localVideoTileState = videoCollectionTile
            updateVideoStates()

            // The remote list is unchanged, but observers are notified so they pick up the rebuilt
            // merged list that now holds the local tile.
            remoteVideoTileStatesData.notifyObservers()
            onVideoPageUpdated(videoTileState.attendeeId)
        } else {
            remoteVideoTileStatesData.updateValue {
                it.internal.add(videoCollectionTile)
                // Rebuilt inside the same update, so videoTileStates already holds the new tile
                // when this update is applied.
                updateVideoStates()
            }

            onVideoPageUpdated(videoTileState.attendeeId)
        }
    }

    /**
     * Always sets a fresh AttendeesUpdateInfo whose changed set holds just this one id.
     */
    internal fun onVideoPageUpdated(attendeeId: String) {
        changedVideoTilesData.value = AttendeesUpdateInfo().apply {
            changed = setOf(attendeeId)
        }
    }

    // Interface implementation

    override fun onAudioSessionCancelledReconnect() {
        // Not yet used
    }

    override fun onAudioSessionDropped() {
        // Not yet used
    }

    override fun onAudioSessionStartedConnecting(reconnecting: Boolean) {
        // Not yet used
    }

    /**
     * Any softphone call reaching Established ends the meeting: through the listener, called with
     * all defaults, when one is set, otherwise directly.
     */
    override fun onCallStateChanged(call: CallEvent, state: Call.State) {
        if (state == Call.State.Established) {
            listener.let {
                if (it != null) {
                    it.onEndMeetingRequestReceived()
                } else {
                    endMeeting() // No listener to handle the request
                }
            }
        }
    }

    /**
     * Same steps as onAttendeesLeft: each id is removed from the roster, all ids are reported as
     * left, and the featured attendee is recomputed with attendeeLeft, so it is cleared when no
     * one else is speaking.
     */
    override fun onAttendeesDropped(attendeeInfo: Array<AttendeeInfo>) {
        mainDispatcher.launch {
            val attendeeIds = mutableSetOf<String>()
            attendeeInfo.forEach { (attendeeId) ->
                attendeeIds.add(attendeeId)
                meetingModel.currentRoster.remove(attendeeId)
            }

            triggerChangedAttendees(AttendeesUpdateInfo().apply {
                left = attendeeIds
            }, updateLastActiveAttendee = true, attendeeLeft = true)
        }
    }

    override fun onAttendeesJoined(attendeeInfo: Array<AttendeeInfo>) {
        mainDispatcher.launch {
            val attendeeIds = mutableSetOf<String>()
            // An existing roster entry is kept as it is, so a repeated join keeps its signal,
            // volume, mute and role state; only unknown ids are built from externalUserId.
            attendeeInfo.forEach { (attendeeId, externalUserId) ->
                attendeeIds.add(attendeeId)
                meetingModel.currentRoster[attendeeId] ?: run {
                    // Field 0 becomes the user id, or 0 when it is not a number. Field 2 goes to
                    // AttendeeRole.from as an Int, or null when it is not numeric. For example,
                    // "42;Name;2" gives userId 42 and role code 2.
                    val userId = externalUserId.split(DELIMITER)[0].toLongOrNull() ?: 0L
                    val userRole = AttendeeRole.from(externalUserId.split(DELIMITER)[2].toIntOrNull())
                    meetingModel.currentRoster[attendeeId] = RosterAttendee(
                        attendeeId = attendeeId,
                        attendeeName = getAttendeeName(attendeeId, externalUserId),
                        userId = userId,
                        attendeeRole = userRole,
                        isSelf = attendeeId == meetingModel.selfAttendeeId,
                    )
                }
            }

            // All ids in the callback are reported as joined, including ones that were already in
            // the roster.
            triggerChangedAttendees(AttendeesUpdateInfo().apply {
                joined = attendeeIds
            }, updateLastActiveAttendee = true)
        }
    }

    override fun onAttendeesLeft(attendeeInfo: Array<AttendeeInfo>) {
        mainDispatcher.launch {
            val attendeeIds = mutableSetOf<String>()
            attendeeInfo.forEach { (attendeeId) ->
                attendeeIds.add(attendeeId)
                meetingModel.currentRoster.remove(attendeeId)
            }

            triggerChangedAttendees(AttendeesUpdateInfo().apply {
                left = attendeeIds
            }, updateLastActiveAttendee = true, attendeeLeft = true)
        }
    }

    override fun onAttendeesMuted(attendeeInfo: Array<AttendeeInfo>) {
        onMute(attendeeInfo, true)
    }

    override fun onAttendeesUnmuted(attendeeInfo: Array<AttendeeInfo>) {
        onMute(attendeeInfo, false)
    }

    override fun onConnectionBecamePoor() {
        // Not yet used
    }

    override fun onConnectionRecovered() {
        // Not yet used
    }

    /**
     * Only attendees present in the roster are updated and reported; updates for unknown ids are
     * dropped, and no event fires when nothing matched.
     */
    override fun onSignalStrengthChanged(signalUpdates: Array<SignalUpdate>) {
        mainDispatcher.launch {
            val changedAttendees = mutableSetOf<String>()
            signalUpdates.forEach { (attendeeInfo, signalStrength) ->
                meetingModel.currentRoster[attendeeInfo.attendeeId]?.let { attendee ->
                    changedAttendees.add(attendeeInfo.attendeeId)
                    // The entry is replaced with a copy carrying the new strength, not changed in
                    // place.
                    meetingModel.currentRoster[attendeeInfo.attendeeId] = attendee.copy(signalStrength = signalStrength)
                }
            }
            if (changedAttendees.size > 0) {
                triggerChangedAttendees(AttendeesUpdateInfo().apply {
                    changed = changedAttendees
                })
            }
        }
    }

    /**
     * Same pattern as onSignalStrengthChanged, applied to volumeLevel.
     */
    override fun onVolumeChanged(volumeUpdates: Array<VolumeUpdate>) {
        mainDispatcher.launch {
            val changedAttendees = mutableSetOf<String>()
            volumeUpdates.forEach { (attendeeInfo, volumeLevel) ->
                meetingModel.currentRoster[attendeeInfo.attendeeId]?.let { attendee ->
                    changedAttendees.add(attendeeInfo.attendeeId)
                    meetingModel.currentRoster[attendeeInfo.attendeeId] = attendee.copy(volumeLevel = volumeLevel)
                }
            }
            if (changedAttendees.size > 0) {
                triggerChangedAttendees(AttendeesUpdateInfo().apply {
                    changed = changedAttendees
                })
            }
        }
    }

    /**
     * Turns voice focus on, then takes the first non-OTHER audio device in type order and gives it
     * to both the session and audioDeviceManager. Runs on the callback's thread, not through
     * mainDispatcher.
     */
    override fun onAudioSessionStarted(reconnecting: Boolean) {
        setVoiceFocusEnabled(true)

        val audioDevices: MutableList<MediaDevice> = ArrayList()
        val devices = meetingModel.audioVideo.listAudioDevices().filter {
                mediaDevice ->
                mediaDevice.type != MediaDeviceType.OTHER
        }.sortedBy { it.type }
        audioDevices.addAll(devices)
        audioDevices[0].let {
            meetingModel.audioVideo.chooseAudioDevice(it)
            audioDeviceManager.setActiveAudioDevice(it)
        }
    }

    /**
     * Only a non-OK status is acted on; a stop with status OK is ignored.
     */
    override fun onAudioSessionStopped(sessionStatus: MeetingSessionStatus) {
        if (sessionStatus.statusCode != MeetingSessionStatusCode.OK) {
            listener.let {
                if (it != null) {
                    it.onAudioSessionStopped()
                } else {
                    endMeeting() // No listener to handle the stop
                }
            }
        }
    }

    override fun onVideoSessionStarted(sessionStatus: MeetingSessionStatus) {
        // Not yet used
    }

    override fun onVideoSessionStartedConnecting() {
        // Not yet used
    }

    override fun onVideoSessionStopped(sessionStatus: MeetingSessionStatus) {
        // Not yet used
    }

    /**
     * Deduplicates by tileId. Content tiles are shown only when new and no share is showing. Local
     * tiles are always passed on. Remote camera tiles are shown only when their id is not already
     * in the remote list.
     */
    override fun onVideoTileAdded(tileState: VideoTileState) {
        mainDispatcher.launch {
            when {
                tileState.isContent -> {
                    val isNewScreenTile = meetingModel.currentScreenTiles.none { it.videoTileState.tileId == tileState.tileId }
                    if (isNewScreenTile && canShowMoreRemoteScreenTile()) {
                        showVideoTile(tileState)
                    }
                }
                tileState.isLocalTile -> showVideoTile(tileState)
                else -> {
                    val isNewCameraTile = remoteVideoTileStatesData.value?.internal?.none {
                            it.videoTileState.tileId == tileState.tileId
                        }
                    // The !! relies on remoteVideoTileStatesData holding a value, which it does
                    // from construction.
                    if (isNewCameraTile!!) {
                        showVideoTile(tileState)
                    }
                }
            }
        }
    }

    override fun onVideoTilePaused(tileState: VideoTileState) {
        // Not yet used
    }

    /**
     * Unbinds the tile's view in the session first, then drops the tile from the list for its
     * kind. Content removal ends there; camera tile removal also rebuilds videoTileStates and
     * signals observers.
     */
    override fun onVideoTileRemoved(tileState: VideoTileState) {
        mainDispatcher.launch {
            meetingModel.audioVideo.unbindVideoView(tileState.tileId)
            if (tileState.isContent) {
                // Stops at the first match; onVideoTileAdded keeps content tile ids unique in this
                // list.
                val itr = meetingModel.currentScreenTiles.iterator()
                while (itr.hasNext()) {
                    val collectionTile = itr.next()
                    if (collectionTile.videoTileState.tileId == tileState.tileId) {
                        itr.remove()
                        break
                    }
                }
            } else {
                if (tileState.isLocalTile) {
                    meetingModel.localVideoTileState = null
                } else {
                    remoteVideoTileStatesData.updateValue {
                        // Replaced by a filtered copy instead of being removed in place.
                        it.internal = it.internal.filter { collectionTile ->
                            collectionTile.videoTileState.tileId != tileState.tileId
                        }.toMutableList()
                    }
                }

                updateVideoStates()
                remoteVideoTileStatesData.notifyObservers()
                onVideoPageUpdated(tileState.attendeeId)
            }
        }
    }

    override fun onVideoTileResumed(tileState: VideoTileState) {
        // Not yet used
    }

    override fun onVideoTileSizeChanged(tileState: VideoTileState) {
        // Not yet used
    }

    /**
     * Compares every roster entry with the reported set and flips isActiveSpeaker only where it
     * differs. For example, with A active, B inactive and a report of [B], both are marked
     * changed: A turns off and B turns on.
     */
    override fun onActiveSpeakerDetected(attendeeInfo: Array<AttendeeInfo>) {
        mainDispatcher.launch {
            val activeSpeakerIds = attendeeInfo.map { it.attendeeId }.toSet()
            var hasChanges = false
            val changedIds = mutableSetOf<String>()

            meetingModel.currentRoster.values.forEach { attendee ->
                val isActive = attendee.attendeeId in activeSpeakerIds
                if (isActive != attendee.isActiveSpeaker) {
                    changedIds.add(attendee.attendeeId)
                    // isActive differs from the current flag here, so negating the flag sets it to
                    // isActive.
                    meetingModel.currentRoster[attendee.attendeeId] = attendee.copy(isActiveSpeaker = !attendee.isActiveSpeaker)
                    hasChanges = true
                }
            }

            if (hasChanges) {
                triggerChangedAttendees(AttendeesUpdateInfo().apply {
                    changed = changedIds
                }, updateLastActiveAttendee = true)
            }
        }
    }

    /**
     * Refreshes the device list and lets audioDeviceManager re-pick the active device; runs on the
     * callback's thread.
     */
    override fun onAudioDeviceChanged(freshAudioDeviceList: List<MediaDevice>) {
        meetingModel.currentMediaDevices = freshAudioDeviceList.filter {
            currentDevice -> currentDevice.type != MediaDeviceType.OTHER }
        audioDeviceManager.reconfigureActiveAudioDevice()
    }

    /**
     * Ids are deduplicated first. Ids not in the roster are skipped when updating, but once any id
     * matched, the full set is reported as changed.
     */
    private fun onMute(attendeeInfo: Array<AttendeeInfo>, isMuted: Boolean) {
        mainDispatcher.launch {
            var hasChanges = false
            val changedAttendees = attendeeInfo.map { it.attendeeId }.toSet()

            changedAttendees.forEach { attendeeId ->
                meetingModel.currentRoster[attendeeId]?.let { attendee ->
                    meetingModel.currentRoster[attendeeId] = attendee.copy(isMuted = isMuted)
                    hasChanges = true
                }
            }

            if (hasChanges) {
                triggerChangedAttendees(AttendeesUpdateInfo().apply {
                    changed = changedAttendees
                })
            }
        }
    }

    /**
     * The featured attendee is recomputed before changedAttendeesData is set, so observers of the
     * roster event already see the new speaker id.
     */
    private fun triggerChangedAttendees(attendeesUpdateInfo: AttendeesUpdateInfo, updateLastActiveAttendee: Boolean = false, attendeeLeft: Boolean = false) {
        if (updateLastActiveAttendee) {
            updateLastActiveAttendee(attendeeLeft = attendeeLeft)
        }

        changedAttendeesData.value = attendeesUpdateInfo
    }

    /**
     * Rebuilds the merged list: the local tile first when present, then remote camera tiles in
     * arrival order; content tiles never appear. The lookups in bindView, unbindView and
     * getVideoCollectionTile read this list, so it must be rebuilt after every local or remote
     * tile change.
     */
    fun updateVideoStates() {
        meetingModel.videoTileStates.clear()

        if (meetingModel.localVideoTileState?.videoTileState != null) {
            meetingModel.videoTileStates.add(meetingModel.localVideoTileState!!)
        }

        meetingModel.videoTileStates.addAll(remoteVideoTileStatesData.value?.internal!!)
    }

    /**
     * Counts only remote camera tiles and reserves one slot for the local tile: with a local tile,
     * 15 remote tiles block; without one, 16.
     */
    private fun maxVideoTileReached(): Boolean {
        val max = if (meetingModel.localVideoTileState != null) {
            MAX_VIDEO_TILE_COUNT - 1
        } else {
            MAX_VIDEO_TILE_COUNT
        }

        return remoteVideoTileStatesData.value?.internal?.size!! >= max
    }

    // In order to know when to give the SurfaceRenderView mirror effect
    private fun shouldUpdateLocalVideoMirror(): Boolean {
        // Uses the session's active camera type when there is one; only when the session reports
        // none does it fall back to the capture source's device.
        val activeCameraType: MediaDeviceType? = meetingModel.audioVideo.getActiveCamera()?.type

        // Check if publicAudioVideo has active camera
        val updateVideoMirror: Boolean
        if (activeCameraType == MediaDeviceType.VIDEO_FRONT_CAMERA) {
            updateVideoMirror = true
        } else {
            if (activeCameraType == null) {
                // if no active audioVideo camera, then check internal capture camera
                val deviceType: MediaDeviceType? = meetingModel.cameraCaptureSource?.device?.type
                updateVideoMirror = deviceType == MediaDeviceType.VIDEO_FRONT_CAMERA
            } else {
                // active camera is not a front camera
                updateVideoMirror = false
            }
        }
        return updateVideoMirror
    }

    /**
     * Same as the TextureRenderView variant below, except it also turns hardware scaling off.
     */
    private fun applyVideoParams(videoView: SurfaceRenderView, isLocal: Boolean) {
        videoView.run {
            logger = this@MeetingController.logger
            scalingType = VideoScalingType.AspectFill
            hardwareScaling = false
            if (isLocal) {
                // Mirror only preview of front camera
                mirror = shouldUpdateLocalVideoMirror()
            }
            else {
                // Never mirror remote video
                mirror = false
            }
        }
    }

    private fun applyVideoParams(videoView: TextureRenderView, isLocal: Boolean) {
        videoView.run {
            logger = this@MeetingController.logger
            scalingType = VideoScalingType.AspectFill
            if (isLocal) {
                // Mirror only preview of front camera
                mirror = shouldUpdateLocalVideoMirror()
            }
            else {
                // Never mirror remote video
                mirror = false
            }
        }
    }

    /**
     * singleOrNull returns null both when no tile matches and when more than one tile carries the
     * attendee id.
     */
    override fun getVideoCollectionTile(attendeeId: String): VideoCollectionTile? {
        return meetingModel.videoTileStates.singleOrNull { tile ->
            tile.videoTileState.attendeeId == attendeeId
        }
    }
    /**
     * Returns -1 when the attendee has no tile. Rebinds only when the caller's tileId differs from
     * the attendee's current tile, and returns the current id. For example, if the caller passes 3
     * and the tile is 5, the view is bound to tile 5 and 5 is returned.
     */
    override fun bindView(videoRenderView: VideoRenderView, attendeeId: String, tileId: Int): Int {
        val videoDataItem = getAttendeeVideoTile(attendeeId) ?: return -1
        if (videoDataItem.videoTileState.tileId != tileId) {
            bindView(videoRenderView, videoDataItem)
        }

        return videoDataItem.videoTileState.tileId
    }

    /**
     * A view bound to a different tile is detached from that tile first; a view already on this
     * tile keeps its map entry and is added to the broadcaster again.
     */
    override fun bindView(videoRenderView: VideoRenderView, videoCollectionTile: VideoCollectionTile) {
        meetingModel.renderViewToBoundVideoTileMap[videoRenderView]?.let { existingTile ->
            if (existingTile.videoTileState.tileId != videoCollectionTile.videoTileState.tileId) {
                unbindView(videoRenderView, existingTile)
                meetingModel.renderViewToBoundVideoTileMap.remove(videoRenderView)
            }
        }

        when(videoRenderView) {
            is TextureRenderView -> {
                applyVideoParams(videoRenderView, videoCollectionTile.videoTileState.isLocalTile)
            }
            is SurfaceRenderView -> {
                applyVideoParams(videoRenderView, videoCollectionTile.videoTileState.isLocalTile)
            }
        }

        // The view-to-tile entry is recorded whenever the callback runs, but the session binding
        // is made only when the broadcaster passes true.
        videoCollectionTile.videoStreamBroadcaster.addVideoView(videoRenderView) {
            // remember which tile is associated with this view
            // and bind the broadcaster to the tile when requested
            meetingModel.renderViewToBoundVideoTileMap[videoRenderView] = videoCollectionTile
            if (it) {
                meetingModel.audioVideo.bindVideoView(videoCollectionTile.videoStreamBroadcaster, videoCollectionTile.videoTileState.tileId)
            }
        }
    }

    /**
     * Looks the tile up in the merged list; an id that is not there gives null, and the call then
     * does nothing.
     */
    override fun unbindView(videoRenderView: VideoRenderView, tileId: Int) {
        val videoDataItem = meetingModel.videoTileStates.singleOrNull { tile -> tile.videoTileState.tileId == tileId }
        unbindView(videoRenderView, videoDataItem)
    }

    /**
     * The session binding is dropped only when the broadcaster's callback reports true.
     */
    override fun unbindView(videoRenderView: VideoRenderView, videoTile: VideoCollectionTile?) {
        videoTile?.videoStreamBroadcaster?.removeVideoView(videoRenderView) {
            if (it) {
                meetingModel.audioVideo.unbindVideoView(videoTile.videoTileState.tileId)
            }
        }
    }

    /**
     * Detaches views from every merged-list broadcaster and forgets all view-to-tile pairs; it
     * does not unbind tiles in the session.
     */
    fun removeAllViews() {
        for (videoDataItem in meetingModel.videoTileStates) {
            videoDataItem.videoStreamBroadcaster.removeAllViews()
        }

        meetingModel.renderViewToBoundVideoTileMap.clear()
    }

    private fun getActiveSpeakerAttendees(): List<RosterAttendee> {
        return meetingModel.currentRoster.values.filter { it.isActiveSpeaker && it.attendeeId != meetingModel.selfAttendeeId }
    }

    /**
     * Picks the first non-self active speaker. Otherwise the id is cleared if someone left.
     * Otherwise, when no id is set and the roster has more than one entry, the first non-self
     * entry is taken; if none of these hold, the current id is kept. For example, a roster of self
     * and B with no speakers and no id picks B.
     */
    private fun updateLastActiveAttendee(attendeeLeft: Boolean = false) {
        val activeSpeakers = getActiveSpeakerAttendees()
        if (activeSpeakers.isNotEmpty()) {
            lastActiveAttendeeIdData.value = activeSpeakers[0].attendeeId
        }
        else {
            if (attendeeLeft) {
                lastActiveAttendeeIdData.value = null
            }
            else if (lastActiveAttendeeIdData.value.isNullOrEmpty() && meetingModel.currentRoster.size > 1) {
                lastActiveAttendeeIdData.value = meetingModel.currentRoster.values.filter { it.attendeeId != meetingModel.selfAttendeeId }[0].attendeeId
            }
            else {
                // Setting the same value again still dispatches it to observers.
                lastActiveAttendeeIdData.value = lastActiveAttendeeIdData.value
            }
        }
    }

    /**
     * With a known id, returns that roster entry. With a null or unknown id, returns the only
     * entry if there is one, otherwise the first non-self entry.
     */
    fun getActiveAttendee(attendeeId: String?): RosterAttendee? {
        return attendeeId?.let {
            meetingModel.currentRoster[attendeeId]
        } ?: if (meetingModel.currentRoster.size == 1) {
            meetingModel.currentRoster.values.elementAt(0)
        }
        else {
            meetingModel.currentRoster.values.filter { it.attendeeId != meetingModel.selfAttendeeId }[0]
        }
    }

    /**
     * Called back by DataMessageHandler. KICK_OUT and TERMINATE_MEETING pass the sender's name and
     * role to the listener, with terminatedByModerator true only for TERMINATE_MEETING; with no
     * listener the meeting ends at once. Unlisted types are ignored.
     */
    fun handleAction(messageType: MessageType, attendee: RosterAttendee?, senderAttendee: RosterAttendee?) {
        when (messageType) {
            MessageType.DISABLE_MIC -> muteMic()
            MessageType.DISABLE_CAMERA -> stopCamera()
            MessageType.KICK_OUT -> {
                val role = senderAttendee?.attendeeRole?.role
                listener?.onEndMeetingRequestReceived(name = senderAttendee?.attendeeName, role = role) ?: endMeeting()
            }
            MessageType.TERMINATE_MEETING -> {
                val role = senderAttendee?.attendeeRole?.role
                listener?.onEndMeetingRequestReceived(senderAttendee?.attendeeName, role, true) ?: endMeeting()
            }
            MessageType.MEETING_PERMISSIONS_CHANGED -> meetingPermissionChanged(attendee)
            else -> {}
        }
    }

    /**
     * Fetches the room for the current meetingId. Only on success does it store the room, update
     * the rooms list and flip the target attendee's role locally.
     */
    private fun meetingPermissionChanged(attendee: RosterAttendee?) {
        ChimeMeetingHandler.instance.getMeeting(meetingId) { room, info ->
            if (info.success) {
                meetingRoom = room
                ChimeMeetingHandler.instance.updateRoomsList(room)
                toggleModeratorRole(attendee?.attendeeId)
            }
        }
    }

    /**
     * A non-null listener resumes every remote camera tile; a null one pauses them, and the
     * listener is replaced either way.
     */
    fun updateSession(listener: Listener? = null) {
        this.listener = listener
        if (listener != null) {
            remoteVideoTileStatesData.value?.internal?.forEach {
                meetingModel.audioVideo.resumeRemoteVideoTile(it.videoTileState.tileId)
            }
        } else {
            remoteVideoTileStatesData.value?.internal?.forEach {
                meetingModel.audioVideo.pauseRemoteVideoTile(it.videoTileState.tileId)
            }
        }
    }

    /**
     * Flips MODERATOR to AUTHORIZED_USER and any other role, OWNER included, to MODERATOR, then
     * reports that one id as changed. A null or unknown id does nothing.
     */
    fun toggleModeratorRole(attendeeId: String?) {
        val attendee = attendeeId?.let { meetingModel.currentRoster[attendeeId] }
            ?: return

        attendee.let {
            val remoteAttendeeRole = if (it.attendeeRole == AttendeeRole.MODERATOR) AttendeeRole.AUTHORIZED_USER else AttendeeRole.MODERATOR
            meetingModel.currentRoster[it.attendeeId] = it.copy(attendeeRole = remoteAttendeeRole)

            triggerChangedAttendees(AttendeesUpdateInfo().apply {
                changed = setOf(it.attendeeId)
            })
        }
    }

    /**
     * Reports 0 before the first initSession.
     */
    val meetingId: Long
        get() = if (this::meetingModel.isInitialized) meetingModel.meetingId else 0L

    private fun urlRewriter(url: String): String {
        return url
    }

    fun updateSpeakerViewState(speakerView: Boolean) {
        meetingModel.isSpeakerViewOn = speakerView
    }

    val isSpeakerViewOn: Boolean
        get() = meetingModel.isSpeakerViewOn

    val isMicMuted: LiveData<Boolean>
        get() = isMutedData

    val isVideoOn: LiveData<Boolean>
        get() = isCameraOnData

    val changedAttendees: LiveData<AttendeesUpdateInfo>
        get() = changedAttendeesData

    val changedVideoTiles: LiveData<AttendeesUpdateInfo>
        get() = changedVideoTilesData

    val videoTileStatesInfo: LiveData<VideoTileStatesInfo>
        get() = remoteVideoTileStatesData

    val lastActiveAttendeeId: LiveData<String>
        get() = lastActiveAttendeeIdData

    /**
     * True from subscription until unsubscription.
     */
    val isInMeeting: LiveData<Boolean>
        get() = isSubscribedData

    fun getDataMessageHandler(): DataMessageHandler {
        return dataMessageHandler
    }

    private fun getAttendeeByRole(attendeeRole: AttendeeRole) =
        meetingModel.currentRoster.values.filter { it.attendeeRole == attendeeRole }

    fun getModerators(): List<RosterAttendee> =
        getAttendeeByRole(AttendeeRole.MODERATOR)

    fun getModeratorsNameList(): List<String> =
        getModerators().map { it.attendeeName }.toList()

    fun getAttendeeVideoTile(attendeeId: String): VideoCollectionTile? =
        meetingModel.videoTileStates.singleOrNull { tile -> tile.videoTileState.attendeeId == attendeeId }

    fun getCurrentRoster() = meetingModel.currentRoster.values

    fun getAttendeeById(attendeeId: String): RosterAttendee? = meetingModel.currentRoster[attendeeId]

    /**
     * Throws when selfAttendeeId is null, which is the case before configuration and after deInit.
     */
    fun getSelfAttendee() = getAttendeeById(meetingModel.selfAttendeeId!!)

    fun getAttendeeByUserId(userId: Long) = getCurrentRoster().find { it.userId == userId }

    fun getAttendeeNameByUserId(userId: Long) = getAttendeeByUserId(userId)?.attendeeName

    /**
     * Builds the order self, then owners, then moderators by name, then everyone else by name.
     * isSelf keeps self out of the later groups, and self must already be in the roster.
     */
    fun getParticipantList(): List<RosterAttendee> {
        val list: MutableList<RosterAttendee> = ArrayList()

        val self = getSelfAttendee()!!
        val owner = getAttendeeByRole(AttendeeRole.OWNER).filter {
                attendee -> !attendee.isSelf
        }
        val moderators = getAttendeeByRole(AttendeeRole.MODERATOR).filter {
                attendee -> !attendee.isSelf
        }.sortedBy { it.attendeeName }

        val moderatorIds = moderators.map { it.attendeeId }
        val ownerIds = owner.map { it.attendeeId }

        val authorizedUsers = meetingModel.currentRoster.values.filter {
                attendee -> !attendee.isSelf && attendee.attendeeId !in moderatorIds && attendee.attendeeId !in ownerIds
        }.sortedBy { it.attendeeName }

        list.add(self)
        list.addAll(owner)
        list.addAll(moderators)
        list.addAll(authorizedUsers)

        return list
    }

    /**
     * The merged local and remote camera tiles, as rebuilt by updateVideoStates.
     */
    val videoTilesStates: Collection<VideoCollectionTile>
        get() = meetingModel.videoTileStates

    var meetingRoom: ChimeMeetingRoom?
        get() = meetingModel.meetingRoom
        set(value) { meetingModel.meetingRoom = value }

    /**
     * Callbacks to the UI; onEndMeetingRequestReceived gets a sender name and role only from data
     * messages.
     */
    interface Listener {
        fun onEndMeetingRequestReceived(name: String? = null, role: String? = null, terminatedByModerator: Boolean = false)
        fun onAudioSessionStopped()
        fun onError()
    }
}
