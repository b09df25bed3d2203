/*
 * Relays meeting control commands and chat messages over one realtime data-message topic, and
 * keeps the meeting's chat history as observable live data. Outgoing commands go through
 * sendInternalMessage, which resolves the self attendee and the receiver user ids from the roster.
 * Incoming messages arrive in onDataMessageReceived. There they are parsed, filtered by receiver
 * and routed either to chat storage or to the handleAction callback. Chat history is merged from
 * live chat messages and from fetched pages, and is sorted by creation time after each merge.
 * Unread messages are queued for a notification when nothing observes the live data.
 */
package cz.dorvezo.softphone.chime.handler

import androidx.lifecycle.LiveData
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessage
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessageObserver
import cz.dorvezo.ali.Json
import cz.dorvezo.ali.Log
import cz.dorvezo.libsoftphone.event.Timestamp
import cz.dorvezo.softphone.chime.data.ChimeChatMessage
import cz.dorvezo.softphone.chime.data.RosterAttendee
import cz.dorvezo.softphone.chime.utils.getInternalMessage
import cz.dorvezo.softphone.chime.utils.getParsedDate
import cz.dorvezo.softphone.chime.utils.getStringDate
import cz.dorvezo.softphone.chime.utils.MessageType
import cz.dorvezo.softphone.message.handler.MessageHandler
import cz.dorvezo.softphone.util.InternalLiveData

/**
 * The roster is searched again on every send and receive, so the results depend on its contents at
 * call time.
 */
class DataMessageHandler(
    private val currentRoster: Collection<RosterAttendee>,
    private val audioVideo: AudioVideoFacade,
    private val meetingTopic: String,
    private val meetingId: Long,
    private val handleAction: (MessageType, RosterAttendee?, RosterAttendee?) -> Unit
) :
    DataMessageObserver {
    /**
     * Pending chat messages. The whole list is passed to each notification, so earlier unread
     * messages reappear until something clears the list.
     */
    private val unreadMessages = mutableListOf<ChimeChatMessage>()
    private val internalChatMessages = InternalLiveData(ChatMessages())

    /**
     * Turns false only when a page arrives without notBefore and with an empty pageStart.
     * clearMessageData sets it back to true.
     */
    var isNextPageAvailable = true
        private set

    /**
     * An empty string means no paging cursor yet, and getNextPageStart returns null as an empty
     * string too.
     */
    private var nextMessagesPageStart: String? = ""

    fun sendToggleMicMessage(attendeeId: String? = null) {
        // With no attendeeId, the receiver list passed on is null rather than empty.
        sendInternalMessage(MessageType.DISABLE_MIC, attendeeId?.let { mutableListOf(it) })
    }

    fun sendToggleVideoMessage(attendeeId: String) {
        sendInternalMessage(MessageType.DISABLE_CAMERA, mutableListOf(attendeeId))
    }

    fun sendKickAttendeeMessage(attendeeId: String) {
        sendInternalMessage(MessageType.KICK_OUT, mutableListOf(attendeeId))
    }

    fun sendPermissionChangedMessage(attendeeId: String) {
        sendInternalMessage(MessageType.MEETING_PERMISSIONS_CHANGED, mutableListOf(attendeeId))
    }

    private fun sendChatMessage(chatMessage: ChimeChatMessage) {
        sendInternalMessage(MessageType.NEW_CHAT_MESSAGE, chatMessage = chatMessage)
    }

    fun sendTerminateMeetingMessage() {
        sendInternalMessage(MessageType.TERMINATE_MEETING)
    }

    private fun showMessageNotification(messages: List<ChimeChatMessage>) {
        MessageHandler.getInstance().showChimeMessageNotification(messages, meetingId.toString())
    }

    fun subscribeToDataMessage() {
        audioVideo.addRealtimeDataMessageObserver(meetingTopic, this)
    }

    fun unsubscribeFromDataMessage() {
        internalChatMessages.value?.internal?.clear()
        clearMessageData()
        audioVideo.removeRealtimeDataMessageObserverFromTopic(meetingTopic)
    }

    private fun sendInternalMessage(
        messageType: MessageType,
        attendeeIds: MutableList<String>? = null,
        chatMessage: ChimeChatMessage? = null
    ) {
        // Nothing is sent if the roster has no self entry. Ids missing from the roster are dropped
        // silently. For example, two ids where one is unknown give a single receiver.
        currentRoster.firstOrNull { it.isSelf }?.let { sender ->
            val receivers = mutableListOf<Long>()
            attendeeIds?.let { ids ->
                for (attendeeId in ids) {
                    currentRoster.firstOrNull { it.attendeeId == attendeeId }
                        ?.let { receivers.add(it.userId) }
                }
            }

            val message = getInternalMessage(messageType, sender.userId, receivers, chatMessage)
            // A blank serialized message is not sent.
            if (message.isBlank()) return

            // The message is sent with the 20000 ms lifetime from the companion object.
            audioVideo.realtimeSendDataMessage(meetingTopic, message, DATA_MESSAGE_LIFETIME_MS)
        }
    }

    private fun onMessageReceived(
        userId: Long,
        body: Json.Dict?
    ) {
        if (body != null) {
            // A body that lacks any of these fields throws on the non-null assertion.
            val chatMessage = ChimeChatMessage(
                body["chatMessageId"]?.asString()!!,
                userId,
                body["displayName"]?.asString()!!,
                body["content"]?.asString()!!,
                Timestamp.fromDate(getParsedDate(body["createdAt"]?.asString()!!))
            )
            unreadMessages.add(chatMessage)
            internalChatMessages.updateValue {
                it.internal.add(chatMessage)
                // The list is re-sorted by creation time so that out-of-order arrivals land in
                // place.
                if (it.internal.size > 1) {
                    it.internal.sortBy { it.createdAt.value }
                }
            }

            // When the live data has an observer, pending messages are dropped. Otherwise every
            // pending message is handed to the notification again.
            if (internalChatMessages.hasObservers())
                unreadMessages.clear()
            else
                showMessageNotification(unreadMessages)
        }
    }

    private fun handleMessage(
        messageType: MessageType,
        receiverAttendee: RosterAttendee?,
        adminAttendee: RosterAttendee?,
        body: Json.Dict?,
        senderAccountId: Long
    ) {
        when (messageType) {
            MessageType.NEW_CHAT_MESSAGE -> {
                // The sender's account id comes with the message, also from one not in the roster.
                onMessageReceived(
                    senderAccountId,
                    body
                )
            }
            else -> {
                handleAction(messageType, receiverAttendee, adminAttendee)
            }
        }
    }

    override fun onDataMessageReceived(dataMessage: DataMessage) {
        val currentAttendee = currentRoster.firstOrNull { it.isSelf }

        // Text that is not a JSON object, or that has no messageType or senderAccountId, throws
        // here, because nothing catches it.
        val data = Json.parse(dataMessage.text())!!.asDict()!!
        val messageType = MessageType.from(data["messageType"]?.asString()!!)

        val senderAccountId = data["senderAccountId"]?.asLong()!!
        // The sender counts as admin only when both its attendee id and its account id match the
        // same roster entry. Otherwise the value is null.
        val adminAttendee = currentRoster.firstOrNull {
            it.attendeeId == dataMessage.senderAttendeeId && it.userId == senderAccountId
        }
        val body = data["body"]?.asDict()
        val receivers = data["receivers"]?.asArray()

        // A message with no receivers array is handled once, with the self attendee as the
        // receiver.
        if (receivers == null) {
            handleMessage(messageType, currentAttendee, adminAttendee, body, senderAccountId)
            return
        }
        for (receiverId in receivers) {
            val receiver = currentRoster.firstOrNull {
                receiverId.asLong() == it.userId
            }
            receiver ?: continue
            // Permission changes are handled for every listed receiver found in the roster, while
            // other types are handled only for the self entry. With receivers [5, 7] and self user
            // id 5, KICK_OUT is handled once and MEETING_PERMISSIONS_CHANGED twice.
            if (receiver.attendeeId == currentAttendee?.attendeeId || messageType == MessageType.MEETING_PERMISSIONS_CHANGED) {
                handleMessage(messageType, receiver, adminAttendee, body, senderAccountId)
            }
        }
    }

    fun getRecentMessageDate(): String {
        val msgList = internalChatMessages.value?.internal!!
        // The last element is taken as the newest, which relies on the list being sorted. An empty
        // list yields an empty string.
        return if (msgList.size > 0)
            getStringDate(msgList[msgList.size - 1].createdAt.toDate())
        else
            ""
    }

    fun getNextPageStart(): String {
        return nextMessagesPageStart ?: ""
    }

    fun addMessage(message: ChimeChatMessage) {
        // The message is appended without sorting or checking for duplicate ids.
        internalChatMessages.updateValue {
            it.internal.add(message)
        }
    }

    fun updateAndSendMessage(messageId: String, localMessageId: String) {
        // Every entry carrying localMessageId is replaced by a copy with the server id, keeping
        // the other fields, and that copy is broadcast as a new chat message.
        internalChatMessages.value?.internal?.let {
            for ((index, chatMessage) in it.withIndex()) {
                if (chatMessage.id == localMessageId) {
                    val msg = ChimeChatMessage(
                        messageId,
                        chatMessage.senderAccountId,
                        chatMessage.displayName,
                        chatMessage.content,
                        chatMessage.createdAt,
                    )
                    it[index] = msg
                    sendChatMessage(msg)
                }
            }
        }
    }

    fun onReceivedMessages(
        messages: Array<ChimeChatMessage>,
        pageStart: String,
        notBefore: String,
        recent: Boolean,
    ) {
        val newMessages = mutableListOf<ChimeChatMessage>()
        for (chatMessage in messages) {
            // Duplicates are checked only against the stored list, so repeats within one batch are
            // all added.
            if (internalChatMessages.value?.internal!!.none { it.id == chatMessage.id }) {
                // Recent messages are queued as unread here, but no notification is shown from
                // this path.
                if (recent)
                    unreadMessages.add(chatMessage)
                newMessages.add(chatMessage)
            }
        }
        // Only requests without notBefore move the paging cursor.
        if (notBefore.isEmpty()) {
            nextMessagesPageStart = pageStart
            isNextPageAvailable =
                pageStart.isNotEmpty()
        }

        internalChatMessages.updateValue {
            it.internal.addAll(newMessages)
            if (it.internal.size > 1) {
                it.internal.sortBy { it.createdAt.value }
            }
        }
    }

    fun clearUnreadMessages() {
        unreadMessages.clear()
    }

    fun getChatMessages(): LiveData<ChatMessages> {
        return internalChatMessages
    }

    private fun clearMessageData() {
        // The notifications are also cleared, so a later chat message starts a fresh pending list.
        internalChatMessages.value?.internal?.clear()
        unreadMessages.clear()
        isNextPageAvailable = true
        nextMessagesPageStart = ""
        MessageHandler.getInstance().clearChimeMessageNotifications()
    }

    companion object {
        private const val DATA_MESSAGE_LIFETIME_MS = 20000
        val LOG = Log(DataMessageHandler::class.java)
    }
}
