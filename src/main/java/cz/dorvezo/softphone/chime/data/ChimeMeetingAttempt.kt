package cz.dorvezo.softphone.chime.data

import cz.dorvezo.libsoftphone.event.Timestamp

/**
 * One joining of a meeting, as the meeting history lists it.
 */
class ChimeMeetingAttempt(
    val meetingId: Long,
    val meetingName: String?,
    val createdAt: Timestamp
)
