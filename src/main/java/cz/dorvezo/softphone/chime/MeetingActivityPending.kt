// Stands in for MeetingActivity.kt (the meeting screen, issue 12), which does not compile yet and stays out of the
// build, so that the conferencing tab can start it. Delete this file when MeetingActivity.kt compiles.
package cz.dorvezo.softphone.chime

class MeetingActivity : cz.dorvezo.app.Activity()
