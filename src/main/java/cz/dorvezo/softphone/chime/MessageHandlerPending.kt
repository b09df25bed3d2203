// Stands in for MessageHandler.java (messaging), which does not compile yet and stays out of the build, so that the
// meeting chat and the history tab compile. Delete this file when MessageHandler.java compiles.
package cz.dorvezo.softphone.message.handler

import cz.dorvezo.libsoftphone.event.EventStream
import cz.dorvezo.softphone.chime.data.ChimeChatMessage

class MessageHandler {
    fun showChimeMessageNotification(messages: List<ChimeChatMessage>, contactName: String) {
    }

    fun clearChimeMessageNotifications() {
    }

    /** Marks the stream seen up to now when it has unread events. */
    fun markMessagesRead(streamKey: String) {
        val stream = EventStream.load(streamKey) ?: return
        if (stream.unreadCount > 0) {
            stream.setLastSeenNow()
            stream.save()
        }
    }

    companion object {
        private val instance = MessageHandler()

        @JvmStatic
        fun getInstance() = instance
    }
}
