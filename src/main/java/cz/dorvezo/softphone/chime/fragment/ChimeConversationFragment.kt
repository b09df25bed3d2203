/*
 * Shows a meeting's chat in a bottom sheet and keeps it in step with the shared chat message
 * store. onCreate takes the handlers and starts observing the store. onCreateView builds the view,
 * asks for the first page only when the store is empty, and clears unread messages and
 * notifications. A sent message is added to the store at once under a local id, then sent through
 * the meeting handler. Each store update goes to the view with a count of how many messages were
 * added since the last update.
 */
package cz.dorvezo.softphone.chime.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.libsoftphone.event.Timestamp
import cz.dorvezo.softphone.chime.controller.MeetingController
import cz.dorvezo.softphone.chime.data.ChimeChatMessage
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.ChatMessages
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler
import cz.dorvezo.softphone.chime.handler.DataMessageHandler
import cz.dorvezo.softphone.chime.mvxview.ChimeConversationFragmentViewMvx
import cz.dorvezo.softphone.chime.mvxview.ChimeConversationFragmentViewMvxImpl
import cz.dorvezo.softphone.chime.utils.getMessageId
import cz.dorvezo.softphone.message.handler.MessageHandler
import java.util.Date

/**
 * The meeting id defaults to the running meeting's, so the framework can re-create the sheet.
 */
class ChimeConversationFragment(private val meetingId: Long = MeetingController.instance.meetingId) : BottomSheetDialogFragment(),
    ChimeConversationFragmentViewMvx.Listener {

    private lateinit var chimeConversationFragmentViewMvx: ChimeConversationFragmentViewMvx

    /**
     * Message count at the previous update, used to work out how many were added: going from 20 to
     * 30 gives 10. Starting at 0 makes the first update count every message as new.
     */
    private var receivedMessagesSize: Int = 0
    private lateinit var meetingHandler: ChimeMeetingHandler
    private lateinit var messageHandler: DataMessageHandler

    companion object {
        const val TAG = "ChimeConversationFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ParticipantBottomSheetDialogTheme)
        meetingHandler = ChimeMeetingHandler.instance
        messageHandler = MeetingController.instance.getDataMessageHandler()

        // The fragment is the lifecycle owner, so updates arrive only once it is started, after
        // onCreateView has set the view that onMessagesReceived writes to.
        messageHandler.getChatMessages().observe(this, ::onMessagesReceived)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View {
        // Read once here so the view starts out knowing whether it can offer an older page.
        val hasNextPage = messageHandler.isNextPageAvailable
        val controller = MeetingController.instance
        chimeConversationFragmentViewMvx = ChimeConversationFragmentViewMvxImpl(inflater,
            container,
            { userId: Long ->
                controller.getAttendeeNameByUserId(userId)
            },
            hasNextPage).also {
            it.registerListener(this)
        }
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // The `!!` requires that the store already holds a value. The fetch runs only when no
        // messages are held, so reopening the sheet reuses what is loaded.
        if (messageHandler.getChatMessages().value!!.states.isEmpty()) {
            meetingHandler.getMessages(meetingId) { statusInfo ->
                onError(statusInfo)
            }
        }

        // Opening the chat counts as reading it, so unread state and chat notifications are
        // cleared together.
        messageHandler.clearUnreadMessages()
        MessageHandler.getInstance().clearChimeMessageNotifications()
        return chimeConversationFragmentViewMvx.rootView
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        chimeConversationFragmentViewMvx.updateSize()
    }

    /**
     * Blank input, including whitespace only, is refused with a toast and nothing is stored or
     * sent.
     */
    override fun onSendMessageClicked(message: String) {
        if (message.isBlank()) {
            AndroidUtil.toast(true, R.string.chime_alert_enter_message_first)
            return
        }
        // The `!!` assumes the user has joined as an attendee, since the local copy is labelled
        // with their own id and name.
        val selfAttendee = MeetingController.instance.getSelfAttendee()!!
        val messageId = getMessageId()
        messageHandler.addMessage(
            ChimeChatMessage(
                id = messageId,
                senderAccountId = selfAttendee.userId,
                displayName = selfAttendee.attendeeName,
                content = message,
                createdAt = Timestamp.fromDate(Date()),
            )
        )
        meetingHandler.sendChatMessage(meetingId, message) { inMessageId: String, statusInfo: StatusInfo ->
            if (statusInfo.success) {
                // On success the local id is passed together with the id returned by the send, so
                // the shown copy can be matched to the sent one. On failure only a toast is shown.
                messageHandler.updateAndSendMessage(inMessageId, messageId)
            } else {
                if (statusInfo.message?.isNotEmpty() == true) {
                    AndroidUtil.toast(true, statusInfo.message)
                } else {
                    AndroidUtil.toast(true, R.string.chime_meeting_cant_send_message)
                }
            }
        }
    }

    override fun onLoadPreviousPage() {
        // Makes the same request as the first fetch. Which page comes back is decided by the
        // meeting handler.
        meetingHandler.getMessages(meetingId) { statusInfo ->
            onError(statusInfo)
        }
    }

    override fun onBottomSheetCollapsed() {
        dismiss()
    }

    private fun onError(statusInfo: StatusInfo) {
        // A non-empty message from the status is shown first, and the generic fetch error only
        // when there is none.
        if (statusInfo.message?.isNotEmpty() == true) {
            AndroidUtil.toast(true, statusInfo.message)
        } else {
            AndroidUtil.toast(true, R.string.chime_meeting_cant_fetch_messages)
        }
    }

    private fun onMessagesReceived(messages: ChatMessages) {
        val hasNextPage = messageHandler.isNextPageAvailable
        updateDataChanged(
            messages.states, hasNextPage, messages.states.size - receivedMessagesSize
        )
        receivedMessagesSize = messages.states.size
    }

    private fun updateDataChanged(
        messages: List<ChimeChatMessage>, hasNextPage: Boolean, newAddedItemSize: Int
    ) {
        chimeConversationFragmentViewMvx.updateDataChanged(
            messages, hasNextPage, newAddedItemSize
        )
    }
}
