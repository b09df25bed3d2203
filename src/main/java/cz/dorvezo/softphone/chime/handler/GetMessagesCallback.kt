/*
 * On success, sends a fetched message page to the shared data-message handler. On failure, it
 * passes the status to the error lambda instead.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.controller.MeetingController
import cz.dorvezo.softphone.chime.data.ChimeChatMessage
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

/**
 * notBefore and recent are not used here except to be passed along with the page to
 * onReceivedMessages.
 */
class GetMessagesCallback(private val notBefore: String, private val recent:Boolean, private val error: (StatusInfo) -> Unit): MeetingHandlerCallback {
    override fun onGetMessages(messages: Array<ChimeChatMessage>, pageStart: String, info: StatusInfo) {
        if(info.success){
            MeetingController.instance.getDataMessageHandler().onReceivedMessages(messages, pageStart, notBefore, recent)
        } else {
            error(info)
        }

    }
}
