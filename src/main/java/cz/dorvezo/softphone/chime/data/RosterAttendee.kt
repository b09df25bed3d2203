package cz.dorvezo.softphone.chime.data

import com.amazonaws.services.chime.sdk.meetings.audiovideo.SignalStrength
import com.amazonaws.services.chime.sdk.meetings.audiovideo.VolumeLevel
import cz.dorvezo.softphone.chime.role.AttendeeRole

// Chime attendee's data as represented for the UI rendering purposes.
// attendeeId      - attendee's id
// attendeeName    - attendee's name
// userId          - attendee's user id
// attendeeRole    - attendee's role
// volumeLevel     - attendee's volume level indicator
// signalStrength  - attendee's signal strength
// isActiveSpeaker - whether the attendee is the active speaker
// isMuted         - whether the attendee is muted
// isSelf          - whether the attendee is the local user
data class RosterAttendee(
    val attendeeId: String,
    val attendeeName: String,
    val userId: Long,
    val attendeeRole: AttendeeRole,
    val volumeLevel: VolumeLevel = VolumeLevel.NotSpeaking,
    val signalStrength: SignalStrength = SignalStrength.High,
    val isActiveSpeaker: Boolean = false,
    val isMuted: Boolean = false,
    val isSelf: Boolean,
)
