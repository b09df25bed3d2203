// Stands in for MeetingController.kt (the meeting screen, issue 12), which does not compile yet and stays out of the
// build, so that ChimeMeetingHandler compiles for the conferencing tab. Delete this file when MeetingController.kt
// compiles.
package cz.dorvezo.softphone.chime.controller

import cz.dorvezo.softphone.chime.handler.DataMessageHandler

class MeetingController {
    companion object {
        val instance: MeetingController by lazy { MeetingController() }
    }

    private val dataMessageHandler = DataMessageHandler()

    fun getDataMessageHandler(): DataMessageHandler = dataMessageHandler
}
