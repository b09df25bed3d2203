// Stand-in for the meetings backend that the native engine library answers ChimeMeetingHandler's natives with
// (the library can't be had): an in-memory meetings service for the signed-in account. Each request returns its
// id at once and is carried out later on the main thread, when its one callback is called, never with null;
// cancelRequest drops a request that hasn't been carried out. Preloaded: account 1 ("", no display name yet) with
// personal meeting room 1001, and account 2 ("Jana Novak") with room 2001 "Team meeting", which needs a
// moderator present (moderatorJoined lets one in). Tests call reset() to start from that state again; offline makes
// each request fail, as with no network.
package cz.dorvezo.softphone.chime.backend

import android.os.Handler
import android.os.Looper
import cz.dorvezo.ali.Json
import cz.dorvezo.libsoftphone.event.Timestamp
import cz.dorvezo.softphone.chime.data.AskPasswordType
import cz.dorvezo.softphone.chime.data.ChimeAccount
import cz.dorvezo.softphone.chime.data.ChimeAttendeeInfo
import cz.dorvezo.softphone.chime.data.ChimeChatMessage
import cz.dorvezo.softphone.chime.data.ChimeJoinMeetingInfo
import cz.dorvezo.softphone.chime.data.ChimeMediaPlacementInfo
import cz.dorvezo.softphone.chime.data.ChimeMeetingAttempt
import cz.dorvezo.softphone.chime.data.ChimeMeetingModerator
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.FailureReason
import cz.dorvezo.softphone.chime.data.FieldChange
import cz.dorvezo.softphone.chime.data.MeetingType
import cz.dorvezo.softphone.chime.data.PageInfo
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback
import cz.dorvezo.softphone.chime.utils.DATE_FORMAT_SERVICE
import cz.dorvezo.softphone.chime.utils.getParsedDate
import java.security.SecureRandom
import java.text.ParseException
import java.util.Date
import java.util.UUID

object ChimeMeetingsBackend {
    const val MY_ACCOUNT_ID = 1L
    const val MY_PERSONAL_MEETING_ID = 1001L
    const val OTHER_ACCOUNT_ID = 2L
    const val OTHER_MEETING_ID = 2001L

    private const val ROLE_OWNER = 1
    private const val ROLE_MODERATOR = 2
    private const val ROLE_AUTHORIZED_USER = 3
    private const val DAY_MS = 24 * 60 * 60 * 1000L

    private val accounts = mutableMapOf<Long, ChimeAccount>()
    private val rooms = linkedMapOf<Long, ChimeMeetingRoom>()
    private val attempts = mutableListOf<ChimeMeetingAttempt>()
    private val messages = mutableMapOf<Long, MutableList<ChimeChatMessage>>()
    private val attendees = mutableMapOf<Long, MutableSet<String>>()
    private val moderatorPresent = mutableSetOf<Long>()
    private val pending = mutableSetOf<Int>()
    private var nextRequestId = 1
    private var nextMeetingId = 1L
    private var nextAttendee = 1
    private var lastMessageTime = 0L
    private val random = SecureRandom()

    init {
        reset()
    }

    /** While set, the service can't be reached, as with no network: each request fails, with empty data. */
    var offline = false

    /** Back to the preloaded state, online; requests not yet carried out are dropped. */
    fun reset() {
        offline = false
        accounts.clear()
        rooms.clear()
        attempts.clear()
        messages.clear()
        attendees.clear()
        moderatorPresent.clear()
        pending.clear()
        nextMeetingId = 1L
        nextAttendee = 1
        accounts[MY_ACCOUNT_ID] = ChimeAccount(MY_ACCOUNT_ID, MY_PERSONAL_MEETING_ID, "user1", "", "user1@example.com",
            "user1", arrayOf(), 1L)
        accounts[OTHER_ACCOUNT_ID] = ChimeAccount(OTHER_ACCOUNT_ID, 0L, "jana", "Jana Novak", "jana@example.com",
            "jana", arrayOf(), 1L)
        addRoom(MY_PERSONAL_MEETING_ID, ChimeMeetingRoom(name = "Personal meeting room", createdBy = MY_ACCOUNT_ID,
            personal = true, type = MeetingType.Public, passwordRequired = AskPasswordType.Guests))
        addRoom(OTHER_MEETING_ID, ChimeMeetingRoom(name = "Team meeting", createdBy = OTHER_ACCOUNT_ID,
            type = MeetingType.ModeratorRequired, passwordRequired = AskPasswordType.Guests))
    }

    /** A moderator of the meeting joins it, so those who wait for one can join. */
    fun moderatorJoined(meetingId: Long) {
        moderatorPresent.add(meetingId)
    }

    fun label(type: MeetingType): String = when (type) {
        MeetingType.Unknown -> "UNKNOWN"
        MeetingType.ModeratorRequired -> "MODERATOR_REQUIRED"
        MeetingType.Public -> "PUBLIC"
    }

    fun label(type: AskPasswordType): String = when (type) {
        AskPasswordType.Unknown -> "UNKNOWN"
        AskPasswordType.All -> "ALL"
        AskPasswordType.Guests -> "GUESTS"
    }

    private val me get() = accounts.getValue(MY_ACCOUNT_ID)

    private fun fail(message: String, reason: FailureReason = FailureReason.None) = StatusInfo(false, message, reason)

    private val ok get() = StatusInfo(true)

    private val noAccount get() = ChimeAccount(0L, 0L, "", "", "", "", arrayOf(), 0L)

    /** Carries the request out later on the main thread, unless it is cancelled first; offline, it fails. */
    private fun request(failed: (StatusInfo) -> Unit, work: () -> Unit): Int {
        val id = nextRequestId++
        pending.add(id)
        Handler(Looper.getMainLooper()).post {
            if (pending.remove(id)) if (offline) failed(fail("No network")) else work()
        }
        return id
    }

    fun cancelRequest(requestId: Int): Boolean = pending.remove(requestId)

    private fun addRoom(id: Long, room: ChimeMeetingRoom) {
        room.id = id
        if (room.password.isEmpty()) room.password = (100000 + random.nextInt(900000)).toString()
        if (room.mediaRegion.isEmpty()) room.mediaRegion = "eu-central-1"
        if (room.type == MeetingType.Unknown) room.type = MeetingType.Public
        if (room.passwordRequired == AskPasswordType.Unknown) room.passwordRequired = AskPasswordType.Guests
        if (room.expiresAt == 0.0) room.expiresAt = Timestamp.fromDate(Date(System.currentTimeMillis() + 30 * DAY_MS)).value
        room.invitationLink = "https://meetings.example.com/$id"
        room.version = 1L
        rooms[id] = room
        nextMeetingId = maxOf(nextMeetingId, id + 1)
    }

    private fun copy(room: ChimeMeetingRoom) = ChimeMeetingRoom(room.id, room.name, room.password, room.createdBy,
        room.personal, room.chatHistoryEnabled, room.mediaRegion, room.type, room.passwordRequired, room.expiresAt,
        room.scheduledStart, room.invitationLink, room.version, room.moderators.copyOf())

    fun getAccount(callback: MeetingHandlerCallback) = request({ callback.onGetAccount(noAccount, it) }) {
        callback.onGetAccount(me, ok)
    }

    fun updateAccount(accountId: Long, fieldChanges: Array<FieldChange>, version: Long, callback: MeetingHandlerCallback) = request({ callback.onUpdateAccount(noAccount, it) }) {
        val account = me
        var displayName = account.displayName
        val error = when {
            accountId != account.id -> "Unknown account $accountId"
            version != account.version -> "The account was changed meanwhile"
            else -> fieldChanges.firstNotNullOfOrNull { change ->
                val value = change.value.asString()
                if (change.fieldName == "displayName" && value != null) {
                    displayName = value
                    null
                } else {
                    "Can't change ${change.fieldName}"
                }
            }
        }
        if (error != null) {
            callback.onUpdateAccount(account, fail(error))
        } else {
            val updated = ChimeAccount(account.id, account.personalMeetingId, account.username, displayName,
                account.email, account.cloudUsername, arrayOf(), account.version + 1)
            accounts[account.id] = updated
            callback.onUpdateAccount(updated, ok)
        }
    }

    fun createMeeting(meetingRoom: ChimeMeetingRoom, callback: MeetingHandlerCallback) = request({ callback.onCreateMeeting(ChimeMeetingRoom(), it) }) {
        val id = nextMeetingId
        val room = copy(meetingRoom)
        room.createdBy = me.id
        room.personal = false
        room.moderators = arrayOf()
        if (room.name.isEmpty()) room.name = "Meeting $id"
        addRoom(id, room)
        callback.onCreateMeeting(copy(room), ok)
    }

    fun getMeeting(meetingId: Long, callback: MeetingHandlerCallback) = request({ callback.onGetMeeting(ChimeMeetingRoom(), it) }) {
        val room = rooms[meetingId]
        if (room == null) {
            callback.onGetMeeting(ChimeMeetingRoom(), fail("No meeting $meetingId"))
        } else {
            callback.onGetMeeting(copy(room), ok)
        }
    }

    /** The account's own meetings, oldest first, the personal room among them. */
    fun getMeetings(callback: MeetingHandlerCallback, page: Int, size: Int) = request({ callback.onGetMeetings(arrayOf(), PageInfo(0, 0), it) }) {
        val own = rooms.values.filter { it.createdBy == me.id }
        val totalPages = (own.size + size - 1) / size
        val items = own.drop(page * size).take(size).map { copy(it) }
        callback.onGetMeetings(items.toTypedArray(), PageInfo(page.toLong(), totalPages.toLong()), ok)
    }

    fun updateMeeting(meetingId: Long, fieldChanges: Array<FieldChange>, version: Long, callback: MeetingHandlerCallback) = request({ callback.onUpdateMeeting(ChimeMeetingRoom(), it) }) {
        val room = rooms[meetingId]
        if (room == null) {
            callback.onUpdateMeeting(ChimeMeetingRoom(), fail("No meeting $meetingId"))
            return@request
        }
        if (version != room.version) {
            callback.onUpdateMeeting(copy(room), fail("The meeting was changed meanwhile"))
            return@request
        }
        val updated = copy(room)
        val error = fieldChanges.firstNotNullOfOrNull { change ->
            if (apply(updated, change.fieldName, change.value)) null else "Can't set ${change.fieldName}"
        }
        if (error != null) {
            callback.onUpdateMeeting(copy(room), fail(error))
        } else {
            updated.version = room.version + 1
            rooms[meetingId] = updated
            callback.onUpdateMeeting(copy(updated), ok)
        }
    }

    /** Sets the field of the room to the value; false when there is no such field or the value doesn't fit it. */
    private fun apply(room: ChimeMeetingRoom, field: String, value: Json): Boolean {
        val text = value.asString()
        when (field) {
            "name" -> room.name = text ?: return false
            "password" -> room.password = text ?: return false
            "mediaRegion" -> room.mediaRegion = text ?: return false
            "expiresAt" -> room.expiresAt = Timestamp.fromDate(parseDate(text) ?: return false).value
            "type" -> room.type = MeetingType.values().firstOrNull { label(it) == text } ?: return false
            "passwordRequired" -> room.passwordRequired = AskPasswordType.values().firstOrNull { label(it) == text }
                ?: return false
            "chatHistoryEnabled" -> room.chatHistoryEnabled = value.asBoolean() ?: return false
            "moderators" -> room.moderators = (value.asArray() ?: return false).map {
                val id = it.asLong() ?: return false
                val account = accounts[id]
                ChimeMeetingModerator(id, account?.displayName ?: "", account?.cloudUsername ?: "")
            }.toTypedArray()
            else -> return false
        }
        return true
    }

    private fun parseDate(text: String?): Date? {
        return try {
            text?.let { getParsedDate(it, DATE_FORMAT_SERVICE) }
        } catch (e: ParseException) {
            null
        }
    }

    fun deleteMeeting(meetingId: Long, callback: MeetingHandlerCallback) = request({ callback.onDeleteMeeting(it) }) {
        val room = rooms[meetingId]
        when {
            room == null -> callback.onDeleteMeeting(fail("No meeting $meetingId"))
            room.personal -> callback.onDeleteMeeting(fail("A personal meeting room can't be deleted"))
            else -> {
                rooms.remove(meetingId)
                messages.remove(meetingId)
                callback.onDeleteMeeting(ok)
            }
        }
    }

    /**
     * A meeting whose password is required from all needs it from everybody; from guests, it needs it from
     * nobody here, as the account is no guest. A meeting that requires a moderator lets others in only while a
     * moderator is present; its owner and moderators are moderators.
     */
    fun joinMeeting(meetingId: Long, password: String, callback: MeetingHandlerCallback) = request({ callback.onJoinMeeting(null, ChimeMeetingRoom(), it) }) {
        val room = rooms[meetingId]
        val role = when {
            room == null -> 0
            room.createdBy == me.id -> ROLE_OWNER
            room.moderators.any { it.id == me.id } -> ROLE_MODERATOR
            else -> ROLE_AUTHORIZED_USER
        }
        when {
            room == null -> callback.onJoinMeeting(null, ChimeMeetingRoom(), fail("No meeting $meetingId"))
            room.passwordRequired == AskPasswordType.All && password != room.password ->
                callback.onJoinMeeting(null, ChimeMeetingRoom(), fail(if (password.isEmpty()) "The meeting needs a password" else "Wrong password",
                    FailureReason.PasswordRequired))
            room.type == MeetingType.ModeratorRequired && role == ROLE_AUTHORIZED_USER && meetingId !in moderatorPresent ->
                callback.onJoinMeeting(null, ChimeMeetingRoom(), fail("Waiting for a moderator", FailureReason.ModeratorPresenceRequired))
            else -> {
                if (role != ROLE_AUTHORIZED_USER) moderatorPresent.add(meetingId)
                val attendeeId = "attendee-${nextAttendee++}"
                attendees.getOrPut(meetingId) { mutableSetOf() }.add(attendeeId)
                attempts.add(0, ChimeMeetingAttempt(meetingId, room.name, Timestamp.fromDate(Date())))
                val chimeMeetingId = UUID.nameUUIDFromBytes("meeting-$meetingId".toByteArray()).toString()
                val host = "${room.mediaRegion}.meetings.example.com"
                val info = ChimeJoinMeetingInfo(meetingId, chimeMeetingId, room.mediaRegion,
                    ChimeMediaPlacementInfo("wss://audio.$host/calls/$chimeMeetingId", "audio.$host:3478",
                        "wss://signal.$host/control/$chimeMeetingId", "https://turn.$host/v2/turn_sessions"),
                    ChimeAttendeeInfo(attendeeId, "${me.id};${me.displayName};$role", UUID.randomUUID().toString()))
                callback.onJoinMeeting(info, copy(room), ok)
            }
        }
    }

    /** The account's joins of meetings, newest first. */
    fun getJoinAttempts(callback: MeetingHandlerCallback, page: Int, size: Int) = request({ callback.onGetJoinAttempts(arrayOf(), PageInfo(0, 0), it) }) {
        val totalPages = (attempts.size + size - 1) / size
        val items = attempts.drop(page * size).take(size)
        callback.onGetJoinAttempts(items.toTypedArray(), PageInfo(page.toLong(), totalPages.toLong()), ok)
    }

    /** Ends the meeting for all: its attendees are out, and a moderator has to come again. */
    fun terminateMeeting(meetingId: Long, callback: MeetingHandlerCallback) = request({ callback.onTerminateMeeting(it) }) {
        if (meetingId !in rooms) {
            callback.onTerminateMeeting(fail("No meeting $meetingId"))
        } else {
            attendees.remove(meetingId)
            moderatorPresent.remove(meetingId)
            callback.onTerminateMeeting(ok)
        }
    }

    fun kickAttendee(attendeeId: String, meetingId: Long, callback: MeetingHandlerCallback) = request({ callback.onKickAttendee(it) }) {
        if (attendees[meetingId]?.remove(attendeeId) == true) {
            callback.onKickAttendee(ok)
        } else {
            callback.onKickAttendee(fail("No attendee $attendeeId in meeting $meetingId"))
        }
    }

    fun sendChatMessage(meetingId: Long, message: String, callback: MeetingHandlerCallback) = request({ callback.onMessageSentResult("", it) }) {
        if (meetingId !in rooms) {
            callback.onMessageSentResult("", fail("No meeting $meetingId"))
        } else {
            // Each message is later than the one before, so that they keep their order.
            lastMessageTime = maxOf(System.currentTimeMillis(), lastMessageTime + 1)
            val chatMessage = ChimeChatMessage(UUID.randomUUID().toString(), me.id, me.displayName, message,
                Timestamp.fromDate(Date(lastMessageTime)))
            messages.getOrPut(meetingId) { mutableListOf() }.add(chatMessage)
            callback.onMessageSentResult(chatMessage.id, ok)
        }
    }

    /**
     * Pages go from the newest messages back: pageStart "" gives the newest, else the messages before the one it
     * names; the answer names where the next older page starts, "" when there is none. With notBefore, only the
     * messages since that time come.
     */
    fun getChatMessages(meetingId: Long, callback: MeetingHandlerCallback, pageStart: String, notBefore: String, size: Int) = request({ callback.onGetMessages(arrayOf(), "", it) }) {
        val all = messages[meetingId] ?: mutableListOf()
        val end = if (pageStart.isEmpty()) all.size else all.indexOfFirst { it.id == pageStart }
        val since = if (notBefore.isEmpty()) null else parseDate(notBefore)
        when {
            meetingId !in rooms -> callback.onGetMessages(arrayOf(), "", fail("No meeting $meetingId"))
            end < 0 -> callback.onGetMessages(arrayOf(), "", fail("No message $pageStart"))
            notBefore.isNotEmpty() && since == null -> callback.onGetMessages(arrayOf(), "", fail("Bad time $notBefore"))
            else -> {
                val start = maxOf(0, end - size)
                val page = all.subList(start, end).filter { since == null || !it.createdAt.toDate().before(since) }
                callback.onGetMessages(page.toTypedArray(), if (start > 0) all[start].id else "", ok)
            }
        }
    }
}
