package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.ChimeChatMessage

/**
 * The meeting chat's messages, oldest first; states reads the same list.
 */
class ChatMessages {
    val internal: MutableList<ChimeChatMessage> = mutableListOf()

    /**
     * This returns internal itself, not a copy.
     */
    val states: List<ChimeChatMessage>
        get() = internal
}
