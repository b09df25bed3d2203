package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

/**
 * SendChatMessageCallback.
 *
 * Meeting handler callback that reports the result of sending a chat message.
 *
 * @param messageSentResultCallback Callback invoked with the message id and the resulting StatusInfo
 */
class SendChatMessageCallback(private val messageSentResultCallback: (messageId: String, statusInfo: StatusInfo) -> Unit): MeetingHandlerCallback {
    /**
     * Only this event is forwarded; the message id is passed through unchanged so the caller can
     * match results to sends.
     */
    override fun onMessageSentResult(messageId: String, info: StatusInfo) {
        messageSentResultCallback(messageId, info)
    }
}
