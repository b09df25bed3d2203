package cz.dorvezo.softphone.chime

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeetingActivityTest : MeetingTestBase() {
    @Test
    fun meetingRunsWithTheLocalAttendee() {
        startMeeting()
        assertEquals(true, controller.isInMeeting.value)
        assertEquals(1, controller.getCurrentRoster().size)
        assertTrue(controller.getSelfAttendee()!!.isSelf)
    }
}
