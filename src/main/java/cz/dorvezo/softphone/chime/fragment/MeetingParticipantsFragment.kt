/*
 * Shows the meeting's participants in a bottom sheet and turns taps on the list into meeting
 * actions. Changes to attendees and video tiles, observed on the shared MeetingController, reload
 * the whole list from that controller. Mute, video and kick taps send data messages through the
 * controller's message handler. Moderator taps rebuild the room's moderator ids and send them as a
 * "moderators" field change with the room's version. On success the returned room replaces the
 * controller's room, the attendee's role is toggled and a permission-changed message is sent; on
 * failure a toast is shown.
 */
package cz.dorvezo.softphone.chime.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.ali.Json
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.controller.AttendeesUpdateInfo
import cz.dorvezo.softphone.chime.controller.MeetingController
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.FieldChange
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler
import cz.dorvezo.softphone.chime.mvxview.MeetingParticipantsFragmentViewMvx
import cz.dorvezo.softphone.chime.mvxview.MeetingParticipantsFragmentViewMvxImpl

/**
 * Takes the room as a constructor argument, by default the controller's (so the framework can
 * re-create the sheet); the moderator actions below read moderators, id and version from the
 * controller's current room (updated by each change), else from this room.
 */
class MeetingParticipantsFragment(private val room: ChimeMeetingRoom = checkNotNull(MeetingController.instance.meetingRoom)) : BottomSheetDialogFragment(),
    MeetingParticipantsFragmentViewMvx.Listener {

    /**
     * Set in onCreateView; refreshData uses it, so list refreshes depend on the view having been
     * created.
     */
    private lateinit var meetingParticipantsFragmentViewMvx: MeetingParticipantsFragmentViewMvx
    private val meetingController = MeetingController.instance
    private var meetingRoom: ChimeMeetingRoom? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is built, which is why it is applied in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.ParticipantBottomSheetDialogTheme)
        meetingRoom =
            arguments?.getParcelable(EXTRA_MEETING_ROOM)
        // Both observers ignore the update they receive and re-read the full participant list from
        // the controller.
        meetingController.changedAttendees.observe(this) {
            refreshData(it)
        }
        meetingController.changedVideoTiles.observe(this) {
            refreshData(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        meetingParticipantsFragmentViewMvx = MeetingParticipantsFragmentViewMvxImpl(
            inflater,
            container,
            meetingController.videoTilesStates,
            room.personal,
        )
        meetingParticipantsFragmentViewMvx.registerListener(this)

        return meetingParticipantsFragmentViewMvx.rootView
    }

    private fun refreshData(updateInfo: AttendeesUpdateInfo) {
        meetingParticipantsFragmentViewMvx.refreshData(meetingController.getParticipantList())
    }

    override fun onCancelClicked() {
        dismiss()
    }

    override fun onMuteAllClicked() {
        meetingController.getDataMessageHandler().sendToggleMicMessage()
    }

    override fun onMicClicked(attendeeId: String) {
        meetingController.getDataMessageHandler().sendToggleMicMessage(attendeeId = attendeeId)
    }

    override fun onVideoClicked(attendeeId: String) {
        meetingController.getDataMessageHandler().sendToggleVideoMessage(attendeeId = attendeeId)
    }

    override fun onKickAttendeeClicked(attendeeId: String) {
        meetingController.getDataMessageHandler().sendKickAttendeeMessage(attendeeId = attendeeId)
        // The kick goes out twice: as a data message to the meeting, and as a request to
        // ChimeMeetingHandler for the controller's meeting id.
        ChimeMeetingHandler.instance
            .kickAttendee(attendeeId, meetingController.meetingId, {})
    }

    override fun onMakeModeratorClicked(attendeeId: String) {
        // The controller's room is replaced after each successful update, so it holds the latest
        // moderators and version. The constructor room is used only when the controller has no
        // room.
        assignModerator(meetingController.meetingRoom ?: room, attendeeId)
    }

    override fun onRevokeModeratorClicked(attendeeId: String) {
        unAssignModerator(meetingController.meetingRoom ?: room, attendeeId)
    }

    private fun assignModerator(meetingRoom: ChimeMeetingRoom, attendeeId: String) {
        updateModerators(meetingRoom, attendeeId, ::addModerator)
    }

    private fun unAssignModerator(meetingRoom: ChimeMeetingRoom, attendeeId: String) {
        updateModerators(meetingRoom, attendeeId, ::removeModerator)

    }

    /**
     * If the attendee is unknown or has no user id, nothing is sent. Otherwise the builder gets
     * the room's moderator ids and that user id. For example, moderators [5, 9] and user 7 become
     * [5, 9, 7] when added; removing 9 gives [5].
     */
    private fun updateModerators(
        meetingRoom: ChimeMeetingRoom,
        attendeeId: String,
        getModeratorsJsonArray: (List<Long>, Long) -> Json.Array
    ) {
        val userId = meetingController.getAttendeeById(attendeeId)?.userId
        if (userId != null) {
            updateMeeting(
                attendeeId, meetingRoom, arrayOf(
                    FieldChange(
                        fieldName = "moderators",
                        value = Json(
                            getModeratorsJsonArray(
                                meetingRoom.moderators.map { it.id },
                                userId
                            )
                        )
                    )
                ),
            )
        }
    }

    /**
     * Keeps the existing order and appends userId at the end.
     */
    private fun addModerator(moderators: List<Long>, userId: Long): Json.Array {
        val newModerators = arrayListOf<Long>()
        for (moderatorId in moderators) {
            newModerators.add(moderatorId)
        }
        newModerators.add(userId)
        val jsonArray = Json.Array()
        for (moderator in newModerators) {
            jsonArray.add(moderator)
        }
        return jsonArray
    }

    /**
     * Keeps the order and drops every entry equal to userId. If userId is absent, the result
     * equals the input.
     */
    private fun removeModerator(moderators: List<Long>, userId: Long): Json.Array {
        val newModerators = arrayListOf<Long>()
        for (moderatorId in moderators) {
            if (moderatorId != userId) {
                newModerators.add(moderatorId)
            }
        }
        val jsonArray = Json.Array()
        for (moderator in newModerators) {
            jsonArray.add(moderator)
        }
        return jsonArray
    }

    private fun updateMeeting(
        attendeeId: String,
        meetingRoom: ChimeMeetingRoom,
        fieldChanges: Array<FieldChange>
    ) {
        // The room's version is sent with the change. The success callback stores the returned
        // room first, so the next moderator tap reads the new moderators and version.
        ChimeMeetingHandler.instance.updateMeeting(
            meetingRoom.id,
            fieldChanges,
            meetingRoom.version,
            ::onError,
            {
                progressDialog(false)
                meetingController.meetingRoom = it
                meetingController.toggleModeratorRole(attendeeId)
                meetingController.getDataMessageHandler().sendPermissionChangedMessage(attendeeId)
            },
        )
    }

    /**
     * Shows the server's message when there is one, and otherwise the generic update-error string.
     */
    private fun onError(error: StatusInfo) {
        progressDialog(false)
        if (error.message.isNullOrEmpty()) {
            AndroidUtil.toast(true, R.string.chime_meeting_data_update_error)
        } else {
            AndroidUtil.toast(true, error.message)
        }
    }

    private fun progressDialog(show: Boolean) {
    }

    companion object {
        const val EXTRA_MEETING_ROOM = "extra_meeting_room"
        const val TAG = "MeetingParticipantsFragment"
    }
}
