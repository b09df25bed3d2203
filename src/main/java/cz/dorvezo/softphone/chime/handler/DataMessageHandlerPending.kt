// Stands in for DataMessageHandler.kt (the meeting chat, issue 12), which does not compile yet and stays out of the
// build, so that ChimeMeetingHandler compiles for the conferencing tab; the chat is not reachable from the tab.
// Delete this file when DataMessageHandler.kt compiles.
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.ChimeChatMessage

class DataMessageHandler {
    fun getNextPageStart(): String = TODO("DataMessageHandler.kt, issue 12")

    fun getRecentMessageDate(): String = TODO("DataMessageHandler.kt, issue 12")

    fun onReceivedMessages(messages: Array<ChimeChatMessage>, nextPageStart: String, notBefore: String, recent: Boolean) {
        TODO("DataMessageHandler.kt, issue 12")
    }
}
