// Stand-in for the Amazon Chime SDK for Android (not served by any registry): the meeting session and the
// service responses it is configured from. Only the members the app calls.
package com.amazonaws.services.chime.sdk.meetings.session

import android.content.Context
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl.EglCoreFactory
import com.amazonaws.services.chime.sdk.meetings.utils.logger.Logger

interface MeetingSession {
    val configuration: MeetingSessionConfiguration
    val audioVideo: AudioVideoFacade
}

/**
 * Logger, context and EGL factory are ignored and no media is set up, unlike the SDK's session.
 */
class DefaultMeetingSession(
    override val configuration: MeetingSessionConfiguration,
    logger: Logger,
    context: Context,
    eglCoreFactory: EglCoreFactory
) : MeetingSession {
    override val audioVideo = AudioVideoFacade(configuration.credentials)
}

/**
 * The urlRewriter is ignored, whereas the SDK's configuration applies it to the media placement
 * URLs.
 */
class MeetingSessionConfiguration(
    createMeetingResponse: CreateMeetingResponse,
    createAttendeeResponse: CreateAttendeeResponse,
    urlRewriter: (String) -> String
) {
    val meetingId: String = createMeetingResponse.Meeting.MeetingId
    val credentials = createAttendeeResponse.Attendee.let {
        MeetingSessionCredentials(it.AttendeeId, it.ExternalUserId, it.JoinToken)
    }
}

/** The local attendee the session joins as. */
class MeetingSessionCredentials(val attendeeId: String, val externalUserId: String, val joinToken: String)

data class CreateMeetingResponse(val Meeting: Meeting)

data class Meeting(
    val ExternalMeetingId: String?,
    val MediaPlacement: MediaPlacement,
    val MediaRegion: String,
    val MeetingId: String
)

data class MediaPlacement(
    val AudioFallbackUrl: String,
    val AudioHostUrl: String,
    val SignalingUrl: String,
    val TurnControlUrl: String
)

data class CreateAttendeeResponse(val Attendee: Attendee)

data class Attendee(val AttendeeId: String, val ExternalUserId: String, val JoinToken: String)

class MeetingSessionStatus(val statusCode: MeetingSessionStatusCode?)

enum class MeetingSessionStatusCode {
    OK
}
