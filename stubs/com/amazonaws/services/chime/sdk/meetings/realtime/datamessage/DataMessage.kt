// Stand-in for the Amazon Chime SDK for Android (not served by any registry): a data message on a meeting topic
// and its observer.
package com.amazonaws.services.chime.sdk.meetings.realtime.datamessage

class DataMessage(val topic: String, private val data: String, val senderAttendeeId: String) {
    fun text(): String = data
}

interface DataMessageObserver {
    fun onDataMessageReceived(dataMessage: DataMessage)
}
