/*
 * Plain read-only record of an account's identity fields; calenderIds is a constructor parameter
 * only, not stored.
 */
package cz.dorvezo.softphone.chime.data

class ChimeAccount(
    val id: Long,
    val personalMeetingId: Long,
    val username: String,
    val displayName: String,
    val email: String,
    val cloudUsername: String,
    calenderIds: Array<String>,
    val version: Long
)
