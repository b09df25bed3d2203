package cz.dorvezo.softphone.chime.data

import cz.dorvezo.libsoftphone.event.Timestamp

/**
 * A past attempt to join a meeting.
 */
class ChimeMeetingAttempt(val meetingId: Long, val meetingName: String?, val createdAt: Timestamp)
