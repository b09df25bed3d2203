/*
 * Shows a form for editing one meeting room, filled in from the room and region name given at
 * construction. User edits are stored in lateinit fields, and a field that was never touched stays
 * uninitialized. When the user joins or cancels, getChangedFields compares those edits and the
 * form widgets against the original room and sends listeners only the fields that changed. Region
 * and date choices are made outside this view: it asks listeners to open the pickers, and the
 * results come back through onRegionSelected and onDateSelected.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.ali.Json
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeMeetingSetupBinding
import cz.dorvezo.libsoftphone.event.Timestamp
import cz.dorvezo.softphone.chime.data.AskPasswordType
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.FieldChange
import cz.dorvezo.softphone.chime.data.MeetingType
import cz.dorvezo.softphone.chime.utils.getParsedDate
import cz.dorvezo.softphone.chime.utils.getStringDate
import cz.dorvezo.softphone.chime.widget.ChimeDualButton
import cz.dorvezo.softphone.chime.widget.ChimeEditText

import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date

class ChimeMeetingSetupFragmentViewMvxImpl(
    inflater: LayoutInflater,
    container: ViewGroup?,
    private val room: ChimeMeetingRoom,
    regionName: String
) : BaseObservableViewMvx<ChimeMeetingSetupFragmentViewMvx.Listener>(),
    ChimeMeetingSetupFragmentViewMvx, ChimeEditText.Listener {

    private val chimeMeetingSetupBinding = ChimeMeetingSetupBinding.inflate(inflater, container, false)
    private val userFormat = SimpleDateFormat(DATE_FORMAT_USER)

    /**
     * This listener is attached before isChecked is set from the room. A ModeratorRequired room
     * flips the checkbox to checked, which fires it, hides publicView and sets type. A Public room
     * leaves the checkbox unchanged, so type stays unset and no type change is reported unless the
     * user toggles it.
     */
    init {
        rootView = chimeMeetingSetupBinding.root
        chimeMeetingSetupBinding.dualButtonView.setListener(object : ChimeDualButton.Listener {
            override fun onLeftButtonClicked() {
                onShareLinkClicked(room.invitationLink)
            }

            override fun onRightButtonClicked() {
                onJoinClicked(room.id)
            }
        })
        chimeMeetingSetupBinding.cancelButton.setOnClickListener {
            onCancelClicked()
        }
        chimeMeetingSetupBinding.deleteButton.setOnClickListener {
            onDeleteClicked(room.id)
        }
        chimeMeetingSetupBinding.resetPasswordButton.setOnClickListener {
            // The number is turned into its decimal text. The field's change listener is attached
            // later in init, so this edit reaches password through onChange.
            val newPassword = generatePassword()
            chimeMeetingSetupBinding.securityPasswordView.setText(newPassword.toString())
        }
        chimeMeetingSetupBinding.moderatorCheckbox.setOnCheckedChangeListener { _, isChecked ->
            chimeMeetingSetupBinding.publicView.visibility = if (isChecked) View.GONE else View.VISIBLE
            type = if (isChecked) {
                MeetingType.ModeratorRequired
            } else {
                MeetingType.Public
            }
        }

        chimeMeetingSetupBinding.meetingIdView.text = AndroidUtil.getString(R.string.chime_meeting_id, room.id)
        chimeMeetingSetupBinding.hostRegionView.setText(regionName)
        chimeMeetingSetupBinding.roomNameView.setText(room.name)
        chimeMeetingSetupBinding.moderatorCheckbox.isChecked = room.type == MeetingType.ModeratorRequired
        chimeMeetingSetupBinding.securityPasswordView.setText(room.password)
        chimeMeetingSetupBinding.requiredAllRadioButton.isChecked = room.passwordRequired == AskPasswordType.All
        // An Unknown password requirement is shown as Guests. The listener comes after, so unless
        // the user picks a radio button, passwordType stays unset and nothing is reported.
        chimeMeetingSetupBinding.requiredGuestsRadioButton.isChecked =
            room.passwordRequired == AskPasswordType.Guests ||
                    room.passwordRequired == AskPasswordType.Unknown
        chimeMeetingSetupBinding.passwordChoiceRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            passwordType = if (checkedId == chimeMeetingSetupBinding.requiredGuestsRadioButton.id) {
                AskPasswordType.Guests
            } else {
                AskPasswordType.All
            }
        }
        chimeMeetingSetupBinding.enableHistoryCheckbox.isChecked = room.chatHistoryEnabled

        // Personal rooms hide the moderator option, info, delete button and expiry date, and their
        // expiry field is never filled.
        chimeMeetingSetupBinding.moderatorCheckbox.visibility = if (room.personal) View.GONE else View.VISIBLE
        chimeMeetingSetupBinding.infoView.visibility = if (room.personal) View.GONE else View.VISIBLE
        chimeMeetingSetupBinding.deleteButton.visibility = if (room.personal) View.GONE else View.VISIBLE
        if (room.personal) {
            chimeMeetingSetupBinding.expiryDateLayout.visibility = View.GONE
        } else if (!room.personal) {
            onDateSelected(Timestamp(room.expiresAt).toDate())
        }

        // The edit listeners are attached only after every field is filled, so the initial texts
        // written above are not meant to count as user edits.
        chimeMeetingSetupBinding.hostRegionView.setListener(this)
        chimeMeetingSetupBinding.securityPasswordView.setListener(this)
        chimeMeetingSetupBinding.roomNameView.setListener(this)
        chimeMeetingSetupBinding.expiryDateView.setListener(this)
    }

    /**
     * These have no initializer, so values written during init stay in place. getChangedFields
     * checks isInitialized before reading each one.
     */
    private lateinit var regionValue: String
    private lateinit var password: String
    private lateinit var expiresAt: String
    private lateinit var type: MeetingType
    private lateinit var passwordType: AskPasswordType

    /**
     * The name is what the user sees and the value is what gets reported. A region picked this way
     * is compared against room.mediaRegion.
     */
    override fun onRegionSelected(name: String, value: String) {
        regionValue = value
        chimeMeetingSetupBinding.hostRegionView.setText(name)
    }

    /**
     * Which picker or action to request is decided by which of this view's own fields was tapped.
     * A tap on the password field asks listeners to copy its current text.
     */
    override fun onTextClicked(editText: ChimeEditText) {
        if (editText == chimeMeetingSetupBinding.hostRegionView) {
            listeners.forEach { it.onRegionPickerClicked() }
        } else if (editText == chimeMeetingSetupBinding.expiryDateView) {
            listeners.forEach { it.onDatePickerClicked() }
        } else if (editText == chimeMeetingSetupBinding.securityPasswordView) {
            listeners.forEach { it.onCopyTextClicked(chimeMeetingSetupBinding.securityPasswordView.getText()) }
        }
    }

    /**
     * The expiry text is read back with the same user format that onDateSelected writes.
     * getStringDate then normalizes it, so it compares equal with the room's original date when
     * nothing changed.
     */
    override fun onChange(editText: ChimeEditText, text: String) {
        if (editText == chimeMeetingSetupBinding.securityPasswordView) {
            password = text
        } else if (editText == chimeMeetingSetupBinding.expiryDateView) {
            val parsedDate = userFormat.parse(text)
            expiresAt = getStringDate(parsedDate)
        }
    }

    // Six-digit number with a non-zero leading digit
    private fun generatePassword(): Int {
        val random = SecureRandom()
        return (random.nextInt(9) + 1) * 100000 + random.nextInt(100000)
    }

    /**
     * Converts a date string with getParsedDate and shows it through the Date overload.
     */
    private fun onDateSelected(expiryDate: String) {
        onDateSelected(getParsedDate(expiryDate))
    }

    /**
     * Returns an empty list when nothing differs. For example, renaming the room and leaving
     * everything else alone yields one FieldChange("name", ...). Name and chat history are always
     * compared, because they are read straight from widgets that init filled.
     */
    private fun getChangedFields(): List<FieldChange> {
        val fields = mutableListOf<FieldChange>()
        if (room.name != chimeMeetingSetupBinding.roomNameView.getText()) fields.add(
            FieldChange(
                "name",
                Json(chimeMeetingSetupBinding.roomNameView.getText())
            )
        )
        if (this::password.isInitialized && room.password != password) fields.add(
            FieldChange(
                "password",
                Json(password)
            )
        )
        if (this::regionValue.isInitialized && room.mediaRegion != regionValue) fields.add(
            FieldChange(
                "mediaRegion",
                Json(regionValue)
            )
        )
        // Both sides pass through getStringDate, so the room's timestamp and the edited date are
        // compared in one string format.
        if (this::expiresAt.isInitialized) {
            val oldDate = getStringDate(Timestamp(room.expiresAt).toDate())
            if (oldDate != expiresAt) fields.add(FieldChange("expiresAt", Json(expiresAt)))
        }
        if (this::type.isInitialized) {
            // The enum is sent by its display name, not by its Kotlin name.
            if (room.type != type) fields.add(FieldChange("type", Json(type.displayName())))
        }
        if (this::passwordType.isInitialized) {
            if (room.passwordRequired != passwordType) fields.add(
                FieldChange(
                    "passwordRequired",
                    Json(passwordType.displayName())
                )
            )
        }
        if (room.chatHistoryEnabled != chimeMeetingSetupBinding.enableHistoryCheckbox.isChecked) {
            fields.add(FieldChange("chatHistoryEnabled", Json(chimeMeetingSetupBinding.enableHistoryCheckbox.isChecked)))
        }

        return fields
    }

    /**
     * getChangedFields runs once per listener, so each listener gets its own list built from the
     * form's current state.
     */
    private fun onJoinClicked(meetingId: Long) {
        listeners.forEach { it.onJoinClicked(meetingId, getChangedFields()) }
    }

    override fun onDateSelected(date: Date) {
        chimeMeetingSetupBinding.expiryDateView.setText(userFormat.format(date))
    }

    private fun onCancelClicked() {
        listeners.forEach { it.onCancelClicked(getChangedFields()) }
    }

    private fun onDeleteClicked(meetingId: Long) {
        listeners.forEach { it.onDeleteClicked(meetingId) }
    }

    private fun onShareLinkClicked(invitationLink: String) {
        listeners.forEach { it.onShareLinkClicked(invitationLink) }
    }

    companion object {
        /**
         * Full month name, two-digit day and four-digit year, in the device's default locale
         * because no locale is passed to SimpleDateFormat.
         */
        const val DATE_FORMAT_USER = "MMMM dd, yyyy"
    }

}
