/*
 * Converts attendee roles from their exact string names or from integer codes, falling back to
 * NONE when nothing matches.
 */
package cz.dorvezo.softphone.chime.role

enum class AttendeeRole(val role: String) {
    NONE("NONE"),
    OWNER("OWNER"),
    MODERATOR("MODERATOR"),
    AUTHORIZED_USER("AUTHORIZED_USER"),
    GUEST("GUEST"),
    PSTN_GUEST("PSTN_GUEST"),
    RECORDER("RECORDER");

    companion object {
        fun from(role: String) = values().find { it.role == role } ?: NONE

        /**
         * Codes 1 to 6 follow declaration order after NONE; null, 0, 7 or any other number gives
         * NONE.
         */
        fun from(role: Int?) = when(role) {
            1 -> OWNER
            2 -> MODERATOR
            3 -> AUTHORIZED_USER
            4 -> GUEST
            5 -> PSTN_GUEST
            6 -> RECORDER
            else -> NONE
        }
    }
}
