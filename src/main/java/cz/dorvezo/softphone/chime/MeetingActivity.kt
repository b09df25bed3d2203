/*
 * Runs the screen for a live meeting whose session lives in the shared MeetingController: on a
 * fresh start it either joins from the intent extras or reattaches to a meeting already running,
 * then builds the MVX view and registers itself as its listener. Controller LiveData for mute,
 * video, attendee and tile changes and the active speaker are observed so the view follows the
 * session. Every session-ending path (remote termination, lost audio, leaving, ending for all)
 * goes through endMeeting, which ends the controller session before finishing. The info panel sits
 * in a container that back press clears first, while chat, participants and leave dialogs are
 * opened with show and a tag.
 */
package cz.dorvezo.softphone.chime

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.ali.Log
import cz.dorvezo.app.Activity
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.libsoftphone.permission.Permission
import cz.dorvezo.softphone.chime.controller.AttendeesUpdateInfo
import cz.dorvezo.softphone.chime.controller.MeetingController
import cz.dorvezo.softphone.chime.data.ChimeJoinMeetingInfo
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.fragment.ChimeConversationFragment
import cz.dorvezo.softphone.chime.fragment.LeaveMeetingFragment
import cz.dorvezo.softphone.chime.fragment.MeetingInfoFragment
import cz.dorvezo.softphone.chime.fragment.MeetingParticipantsFragment
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler
import cz.dorvezo.softphone.chime.mvxview.MeetingActivityViewMvx
import cz.dorvezo.softphone.chime.mvxview.MeetingActivityViewMvxImpl
import cz.dorvezo.softphone.chime.role.AttendeeRole
import cz.dorvezo.softphone.util.Utils
import cz.dorvezo.util.Permissions

/**
 * Activity in charge of all meeting session operations.
 */
class MeetingActivity: Activity(),
                        MeetingActivityViewMvx.Listener,
                        MeetingController.Listener,
                        LeaveMeetingFragment.Listener{

    private lateinit var meetingActivityViewMvx: MeetingActivityViewMvx
    /**
     * A shared instance rather than per-activity state, so the session and isInMeeting survive
     * this activity being destroyed and re-created.
     */
    private val meetingController = MeetingController.instance


    /**
     * Acts only in speaker view with at least one attendee; the id, possibly null, is resolved to
     * an attendee by the controller and handed to the view.
     */
    private fun updateActiveSpeaker(activeAttendeeId: String?) {
        if (meetingController.isSpeakerViewOn && meetingController.getCurrentRoster().isNotEmpty()) {
            val audioActiveSpeaker = meetingController.getActiveAttendee(activeAttendeeId)
            meetingActivityViewMvx.updateActiveSpeaker(audioActiveSpeaker!!)
        }
    }

    companion object {

        const val EXTRA_MEETING_JOIN_RESPONSE = "extra_meeting_join_response"
        const val EXTRA_MEETING_DATA_INFO = "extra_meeting_data_info"
        const val ACTION_CHIME_MESSAGE = "cz.dorvezo.softphone.CHIME_MESSAGE"

        val LOG = Log(MeetingActivity::class.java)
    }

    override fun onCreate(savedState: Bundle?) {
        // Re-created with no meeting running (the process was restarted, or the meeting ended
        // meanwhile), the screen restores none of its panels and closes.
        val restoredWithoutMeeting = savedState != null && meetingController.isInMeeting.value != true
        // Passing null instead of the saved bundle keeps the base class from restoring fragments
        // that belonged to a meeting no longer running.
        super.onCreate(if (restoredWithoutMeeting) null else savedState)
        if (restoredWithoutMeeting) {
            finish()
            return
        }

        // Only a fresh launch joins or reattaches here; a re-created activity with a running
        // meeting skips this and relies on updateSession in onResume.
        if(savedState == null) {
            val isInMeeting = meetingController.isInMeeting.value ?: false
            if(isInMeeting.not()) {
                initSession()
            }else{
                meetingController.updateSession(this)
            }
        }

        // Built with a null parent and wired to this activity as listener before it becomes the
        // content view, so clicks reach the overrides below.
        meetingActivityViewMvx = MeetingActivityViewMvxImpl(layoutInflater, null, meetingController).apply {
            registerListener(this@MeetingActivity)
        }
        setContentView(meetingActivityViewMvx.getRootView())
        // An info panel open when the activity was re-created is shown again as this activity's own.
        if (supportFragmentManager.findFragmentById(R.id.meeting_info_view) != null) onInfoClicked()


        // Draws the current roster and layout mode once; everything after this comes from the
        // observers below.
        meetingActivityViewMvx.showAttendees(meetingController.getCurrentRoster())
        meetingActivityViewMvx.updateSpeakerView(meetingController.isSpeakerViewOn)

        meetingController.apply {
            // Each observer is tied to this activity's lifecycle, so callbacks arrive only while
            // it is started and stop when it is destroyed.
            isMicMuted.observe(this@MeetingActivity) {
                onMicMuted(it)
            }

            isVideoOn.observe(this@MeetingActivity) {
                onVideoStarted(it)
            }

            changedAttendees.observe(this@MeetingActivity) {
                updateAttendeesDisplay(it)
            }

            changedVideoTiles.observe(this@MeetingActivity) {
                updateAttendeesDisplay(it)
            }

            // Tile-state updates carry no speaker id, so the last known active attendee id is
            // reused to redraw the speaker.
            videoTileStatesInfo.observe(this@MeetingActivity) {
                updateActiveSpeaker(meetingController.lastActiveAttendeeId.value)
            }

            lastActiveAttendeeId.observe(this@MeetingActivity) {
                updateActiveSpeaker(it)
            }
        }



        Utils.setExcludeFromRecents(this, false)
        window.setNavigationBarColor(AndroidUtil.getColor(R.color.chime_home_bg_color))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A null action compares unequal here, so only the chat-message action opens the chat.
        if(intent.action.equals(ACTION_CHIME_MESSAGE)){
            showChatView()
        }
    }

    private fun initSession() {
        // Throws IllegalStateException when the join extra is absent; the room extra may be null,
        // which later makes the info and participants handlers fail their checkNotNull.
        val meetingResponse = checkNotNull(intent.getParcelableExtra<ChimeJoinMeetingInfo>(EXTRA_MEETING_JOIN_RESPONSE))
        meetingController.initSession(this, meetingResponse)
        val meetingData = intent.getParcelableExtra<ChimeMeetingRoom>(EXTRA_MEETING_DATA_INFO)
        meetingController.meetingRoom = meetingData

    }

    /**
     * The controller session is ended before the screen closes.
     */
    private fun endMeeting() {
        meetingController.endMeeting()
        finish()
    }

    override fun onEndMeetingRequestReceived(
        name: String?,
        role: String?,
        terminatedByModerator: Boolean
    ) {

        // The toast needs both name and role; the meeting ends either way.
        if(name != null && role != null){
            val toast = if(terminatedByModerator) {
                getString(
                    R.string.chime_meeting_moderator_terminated,
                    name,
                    getString(R.string.chime_meeting_participant_role_placeholder, role)
                )
            } else {
                getString(
                    R.string.chime_meeting_moderator_dropped_attendee,
                    name,
                    getString(R.string.chime_meeting_participant_role_placeholder, role)
                )
            }
            AndroidUtil.toast(true, toast)
        }
        endMeeting()
    }

    override fun onAudioSessionStopped() {
        AndroidUtil.toast(true, R.string.chime_meeting_audio_session_dropped)
        endMeeting()
    }

    override fun onBackPressed() {
        // Back first closes an open info panel; only when none was open does default back handling
        // run.
        if(onCancelClicked().not()){
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reattaches the session to this activity each time it comes to the foreground.
        meetingController.updateSession(this)
    }

    override fun onStop() {
        super.onStop()
        // The no-argument form is called once the activity is no longer visible.
        meetingController.updateSession()
    }

    override fun onError() {
        AndroidUtil.toast(true, R.string.chime_meeting_start_error)
        finish()
    }

    override fun onThemed() {
        setStatusBarColor(AndroidUtil.getColor(R.color.chime_home_bg_color))
    }

    private fun onMicMuted(isMuted: Boolean) {
        meetingActivityViewMvx.updateMicIcon(isMuted)
    }

    private fun onVideoStarted(isVideoOn: Boolean) {
        meetingActivityViewMvx.updateVideoIcon(isVideoOn)
    }


    /**
     * Changed attendees are redrawn in place at their roster index, e.g. roster [A, B, C] with
     * changed {C} calls updateAttendee(2, C); joins or leaves redraw the whole list, and an update
     * with both does the in-place pass first and the full redraw after.
     */
    private fun updateAttendeesDisplay(attendeesUpdateInfo: AttendeesUpdateInfo){

        if(attendeesUpdateInfo.hasChanged()){
            meetingController.getCurrentRoster().withIndex().filter { (_, attendee) ->
                attendeesUpdateInfo.getChanged().contains(attendee.attendeeId)
            }.forEach {
                meetingActivityViewMvx.updateAttendee(it.index, it.value)
            }
        }

        if(attendeesUpdateInfo.hasJoined() || attendeesUpdateInfo.hasLeft()) {
            meetingActivityViewMvx.showAttendees(meetingController.getCurrentRoster())
        }
    }

    override fun onGroupClicked() {
        showParticipantsListView(checkNotNull(meetingController.meetingRoom))
    }

    override fun onInfoClicked() {
        showInfoView(checkNotNull(meetingController.meetingRoom))
    }

    override fun onScreenShareClick() {
    }

    override fun onGridClicked() {
        // Leaving speaker view clears all rendered views and hides the speaker panel.
        meetingController.updateSpeakerViewState(speakerView = false)
        meetingController.removeAllViews()
        meetingActivityViewMvx.hideActiveSpeaker()
    }

    override fun onSpeakerViewClicked() {
        meetingController.updateSpeakerViewState(speakerView = true)
        // After clearing views the speaker panel is filled at once from the last known active
        // attendee rather than waiting for the next speaker change.
        meetingController.removeAllViews()
        updateActiveSpeaker(meetingController.lastActiveAttendeeId.value)
    }

    override fun onChatClicked() {
        showChatView()
    }

    override fun onMicClicked() {
        meetingController.toggleMute()
    }

    override fun onVideoClicked() {
        // The camera permission is requested on every click; video toggles only on Granted, and
        // any other status leaves it unchanged.
        Permissions.CAMERA.request(object : Permission.OnResult {
            override fun onPermission(permission: String?, status: Permission.Status?) {
                if (status == Permission.Status.Granted) {
                    meetingController.toggleVideo()
                }
            }
        })
    }

    override fun onEndMeetingClicked() {
        val selfAttendee = meetingController.getSelfAttendee()
        // The dialog is told whether self is a moderator or owner; a null self attendee yields
        // false.
        LeaveMeetingFragment(selfAttendee?.attendeeRole == AttendeeRole.MODERATOR || selfAttendee?.attendeeRole == AttendeeRole.OWNER)
            .show(supportFragmentManager, "LeaveMeetingFragment")
    }

    override fun onRecordMeetingClicked() {
    }

    /**
     * Removes the meeting info fragment if shown; returns whether one was removed.
     */
    fun onCancelClicked(): Boolean {
        var dismissed = false
        val fragment = supportFragmentManager.findFragmentById(R.id.meeting_info_view)
        if(fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
            dismissed = true
        }
        return dismissed
    }

    override fun onLeaveMeetingClicked() {
        endMeeting()
    }

    override fun onEndMeetingForAllClicked() {
        // A terminate message goes to the other attendees over the data channel, then termination
        // is requested from the handler with an ignored result, and the local session ends right
        // away.
        meetingController.getDataMessageHandler().sendTerminateMeetingMessage()
        ChimeMeetingHandler.instance.terminateMeeting(
            meetingController.meetingId
        ) { }
        endMeeting()
    }

    private fun showInfoView(meetingRoom: ChimeMeetingRoom) {
        // The fragment's close callback removes it again through onCancelClicked; replace keeps at
        // most one info fragment in the container.
        val infoFragment = MeetingInfoFragment({
            onCancelClicked()
        }, meetingRoom)
        val fragmentTransaction: FragmentTransaction =
            supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.meeting_info_view, infoFragment)
        fragmentTransaction.commit()
    }

    private fun showChatView() {
        // A new chat fragment is created for the current meeting id on each call.
        ChimeConversationFragment(meetingController.meetingId)
            .show(supportFragmentManager, "ChimeConversationFragment")
    }

    private fun showParticipantsListView(meetingRoom: ChimeMeetingRoom) {
        // Nothing opens while the roster is empty.
        if (meetingController.getCurrentRoster().isNotEmpty()) {
            MeetingParticipantsFragment(meetingRoom)
                .show(supportFragmentManager, "MeetingParticipantsFragment")
        }
    }

}
