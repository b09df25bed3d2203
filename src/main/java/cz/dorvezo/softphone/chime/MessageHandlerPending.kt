// Stands in for MessageHandler.java (messaging), which does not compile yet and stays out of the build, so that the
// meeting chat compiles. Delete this file when MessageHandler.java compiles.
package cz.dorvezo.softphone.message.handler

import cz.dorvezo.softphone.chime.data.ChimeChatMessage

class MessageHandler {
    fun showChimeMessageNotification(messages: List<ChimeChatMessage>, contactName: String) {
    }

    fun clearChimeMessageNotifications() {
    }

    companion object {
        private val instance = MessageHandler()

        @JvmStatic
        fun getInstance() = instance
    }
}
