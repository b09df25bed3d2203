/*
 * Lists the message types carried in internal messages; from matches the exact type string and
 * falls back to NONE for anything unknown.
 */
package cz.dorvezo.softphone.chime.utils

enum class MessageType(val type: String) {

    NONE("NONE"),
    NEW_CHAT_MESSAGE("NEW_CHAT_MESSAGE"),
    MEETING_PERMISSIONS_CHANGED("MEETING_PERMISSIONS_CHANGED"),

    // SELF MESSAGES
    DISABLE_MIC("DISABLE_MIC"),
    DISABLE_CAMERA("DISABLE_CAMERA"),
    KICK_OUT("KICK_OUT"),
    TERMINATE_MEETING("TERMINATE_MEETING");

    companion object {
        fun from(type: String) = values().firstOrNull { it.type == type } ?: NONE
    }
}
