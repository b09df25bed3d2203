/*
 * Wraps native meeting-management functions: each public method hands a MeetingHandlerCallback
 * object to a private external overload, and the native side answers through the matching callback
 * method, which forwards to the caller's lambda. One shared instance also caches state across
 * calls: the account, the personal room, the loaded rooms and join attempts, and the page info
 * used for paging. Paging depends on call order, because the next-page methods read page info that
 * only a successful first load stores. The suspend helpers turn the callback calls into suspending
 * calls, so getMeeting() and getMeetings() can chain account, personal room and room list inside
 * coroutines on the main dispatcher.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.controller.MeetingController
import cz.dorvezo.softphone.chime.data.ChimeAccount
import cz.dorvezo.softphone.chime.data.ChimeJoinMeetingInfo
import cz.dorvezo.softphone.chime.data.ChimeMeetingAttempt
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.FieldChange
import cz.dorvezo.softphone.chime.data.PageInfo
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Provides access to native library sources related to Meeting management.
 * */
class ChimeMeetingHandler {

    /**
     * Holds the single handler; the companion's lazy property reaches it on first use of instance.
     */
    private object SINGLETON {
        val INSTANCE = ChimeMeetingHandler()
    }

    companion object {
        val instance: ChimeMeetingHandler by lazy { SINGLETON.INSTANCE }

        /**
         * Page size sent with every paged native call: chat messages, meetings and join attempts.
         */
        const val MAX_PAGE_SIZE: Int = 10
    }

    // signalize to client Meeting list is over and there is no other page to load
    var nextMeetingPageAvailable: Boolean = true

    // signalize to client Meeting history list is over and there is no other page to load
    var nextHistoryPageAvailable: Boolean = true

    /**
     * Set after a successful getAccount and after every updateAccount answer; once set, getAccount
     * answers from it without a native call.
     */
    private var chimeAccount: ChimeAccount? = null
    /**
     * Null until a meetings page loads successfully; loadMeetingsNextPage dereferences it with !!,
     * so it throws before the first successful getMeetings.
     */
    private var nextMeetingPageInfo: PageInfo? = null
    private var nextHistoryPageInfo: PageInfo? = null
    /**
     * Written by getMeeting with fetchPersonal on success and by getMeetings; once set,
     * getMeeting() returns it without asking the native side.
     */
    private var myPersonalRoom: ChimeMeetingRoom? = null

    /**
     * Maintains current list of `MeetingRoom`s.
     * The list serves as central place, from where each room instance could be updated.
     * */
    val meetingRooms = mutableListOf<ChimeMeetingRoom>()

    /**
     * Keeps all history attempts.
     * */
    val meetingAttempts = mutableListOf<ChimeMeetingAttempt>()

    /**
     * Pairs a callback's payload with its status so a suspend helper can resume with a single
     * value.
     */
    class Result<T>(val data: T, val info: StatusInfo)

    /**
     * Replaces every entry whose id matches; when nothing matches, the list stays unchanged and
     * the room is not added. Setting by index keeps the size unchanged, so the loop still visits
     * every element.
     */
    fun updateRoomsList(meetingRoom: ChimeMeetingRoom) {
        meetingRooms.withIndex().forEach { result ->
            if (result.value.id == meetingRoom.id) {
                meetingRooms[result.index] = meetingRoom
            }
        }
    }

    /**
     * Code inside coroutines launched here runs on the main thread, including the caller lambdas
     * that getMeeting() and getMeetings() invoke after suspending.
     */
    private val mainDispatcher = CoroutineScope(Dispatchers.Main)

    /**
     * The Int result is dropped by the createMeeting wrapper below; joinMeeting is the only
     * wrapper that returns its native call's Int.
     */
    private external fun createMeeting(meetingRoom: ChimeMeetingRoom, callback: MeetingHandlerCallback): Int

    fun createMeeting(room: ChimeMeetingRoom, function: (ChimeMeetingRoom, StatusInfo) -> Unit) {
        createMeeting(room, object : MeetingHandlerCallback {
            override fun onCreateMeeting(meetingRoom: ChimeMeetingRoom, info: StatusInfo) {
                function(meetingRoom, info)
            }
        })
    }

    private external fun getAccount(callback: MeetingHandlerCallback): Int

    fun getAccount(function: (ChimeAccount, StatusInfo) -> Unit) {
        // A cached account is answered at once with a success status, and the native side is not
        // asked again.
        chimeAccount?.let { account ->
            function(account, StatusInfo(true))
        } ?: run {
            getAccount(object : MeetingHandlerCallback {
                override fun onGetAccount(account: ChimeAccount, info: StatusInfo) {
                    // Only a fetched account is cached; after a failure the next call asks again.
                    if (info.success) chimeAccount = account
                    function(account, info)
                }
            })
        }
    }

    /**
     * Suspends until getAccount's lambda runs; with a cached account it resumes immediately,
     * inside the same call.
     */
    suspend fun getAccountSuspend(): Result<ChimeAccount> =
        suspendCoroutine { continuation ->
            getAccount { account, info ->
                continuation.resume(Result(account, info))
            }
        }

    private external fun joinMeeting(meetingId: Long, password: String, callback: MeetingHandlerCallback): Int

    /**
     * Gets the meeting join info for this user.
     */
    fun joinMeeting(meetingId: Long, password: String, function: (ChimeJoinMeetingInfo?, ChimeMeetingRoom, StatusInfo) -> Unit): Int {
        // Returns the native call's Int to the caller, unlike the other wrappers, which drop it.
        return joinMeeting(meetingId, password, object : MeetingHandlerCallback {
            override fun onJoinMeeting(
                info: ChimeJoinMeetingInfo?,
                meetingRoom: ChimeMeetingRoom,
                statusInfo: StatusInfo
            ) {
                function(info, meetingRoom, statusInfo)
            }
        })
    }

    private external fun terminateMeeting(meetingId: Long, callback: MeetingHandlerCallback): Int

    fun terminateMeeting(meetingId: Long, function: (StatusInfo) -> Unit) {
        terminateMeeting(meetingId, object : MeetingHandlerCallback {
            override fun onTerminateMeeting(info: StatusInfo) {
                function(info)
            }
        })
    }

    private external fun sendChatMessage(meetingId: Long, message: String, callback: MeetingHandlerCallback): Int

    /**
     * Sends a text message to the meeting chat.
     * */
    fun sendChatMessage(meetingId: Long, message: String, function: (String, StatusInfo) -> Unit) {
        sendChatMessage(meetingId, message, object : MeetingHandlerCallback {
            override fun onMessageSentResult(messageId: String, info: StatusInfo) {
                function(messageId, info)
            }
        })
    }

    private external fun getChatMessages(
        meetingId: Long,
        callback: MeetingHandlerCallback,
        pageStart: String,
        notBefore: String,
        size: Int
    ): Int

    /**
     * Continues paging from the data message handler's stored page start, with no lower date
     * bound.
     */
    fun getMessages(meetingId: Long, error: (StatusInfo) -> Unit) {
        getMessages(
            meetingId,
            MeetingController.instance.getDataMessageHandler().getNextPageStart(),
            "",
            error = error
        )
    }

    /**
     * Asks only for messages not before the handler's latest message date, starting with no page
     * start and marking the request as recent.
     */
    fun getRecentMessages(meetingId: Long, error: (StatusInfo) -> Unit) {
        getMessages(meetingId, "", MeetingController.instance.getDataMessageHandler().getRecentMessageDate(), true, error)
    }

    private fun getMessages(meetingId: Long, pageStart: String = "", notBefore: String = "", recent: Boolean = false, error: (StatusInfo) -> Unit) {
        getChatMessages(
            meetingId,
            getMessagesCallback(notBefore, recent, error),
            pageStart,
            notBefore,
            MAX_PAGE_SIZE
        )
    }

    /**
     * The callback gets the date bound, the recent flag and the error lambda; no success lambda is
     * passed here, so only errors reach the caller directly.
     */
    private fun getMessagesCallback(notBefore: String, recent: Boolean, error: (StatusInfo) -> Unit) =
        GetMessagesCallback(notBefore, recent, error)

    private external fun updateMeeting(meetingRoom: ChimeMeetingRoom, callback: MeetingHandlerCallback): Int

    private external fun updateMeeting(meetingId: Long, fieldChanges: Array<FieldChange>, version: Long, callback: MeetingHandlerCallback): Int

    fun updateMeeting(
        meetingId: Long,
        fieldChanges: Array<FieldChange>,
        version: Long,
        error: ((StatusInfo) -> Unit)?,
        function: (ChimeMeetingRoom) -> Unit
    ) {
        // On success the caller's lambda runs before meetingRooms is updated, so during that
        // lambda the list still holds the earlier copy of the room.
        updateMeeting(meetingId, fieldChanges, version, object : MeetingHandlerCallback {
            override fun onUpdateMeeting(meetingRoom: ChimeMeetingRoom, info: StatusInfo) {
                if (info.success) {
                    function(meetingRoom)
                    updateRoomsList(meetingRoom)
                } else {
                    // With a null error lambda, a failed update reaches no caller code.
                    error?.invoke(info)
                }
            }
        })
    }

    external fun cancelRequest(requestId: Int): Boolean

    private external fun updateAccount(accountId: Long, fieldChanges: Array<FieldChange>, version: Long, callback: MeetingHandlerCallback): Int

    fun updateAccount(
        accountId: Long,
        fieldChanges: Array<FieldChange>,
        version: Long,
        function: (ChimeAccount, StatusInfo) -> Unit
    ) {
        updateAccount(accountId, fieldChanges, version, object : MeetingHandlerCallback {
            override fun onUpdateAccount(chimeAccount: ChimeAccount, info: StatusInfo) {
                // The parameter shadows the field, so the qualified this writes the handler's
                // cache; the account is stored whatever info reports.
                this@ChimeMeetingHandler.chimeAccount = chimeAccount
                function(chimeAccount, info)
            }
        })
    }

    private external fun getMeeting(meetingId: Long, callback: MeetingHandlerCallback): Int

    /**
     * fetchPersonal defaults to false; only when it is true does a successful answer replace
     * myPersonalRoom.
     */
    fun getMeeting(meetingId: Long, fetchPersonal: Boolean = false, function: (ChimeMeetingRoom, StatusInfo) -> Unit) {
        getMeeting(meetingId, object : MeetingHandlerCallback {
            override fun onGetMeeting(room: ChimeMeetingRoom, info: StatusInfo) {
                if (info.success && fetchPersonal) {
                    myPersonalRoom = room
                }
                function(room, info)
            }
        })
    }

    /**
     * Always passes fetchPersonal = true, so any meeting fetched this way becomes the cached
     * personal room when it succeeds.
     */
    suspend fun getMeetingSuspend(meetingId: Long): Result<ChimeMeetingRoom> =
        suspendCoroutine { continuation ->
            getMeeting(meetingId, fetchPersonal = true) { room, info ->
                continuation.resume(Result(room, info))
            }
        }

    // fetches the personal meeting room, loading the account first when it is not known yet
    fun getMeeting(function: (ChimeMeetingRoom, StatusInfo) -> Unit) {
        mainDispatcher.launch {
            // The suspend call stores the fetched account in chimeAccount, which the steps below
            // read; its status is passed on when the account could not be loaded.
            val accountInfo = if (chimeAccount == null) getAccountSuspend().info else StatusInfo(true)
            // A cached personal room wins and no account or meeting request is made.
            this@ChimeMeetingHandler.myPersonalRoom?.let { room ->
                function(room, StatusInfo(true))
            } ?: run {
                // Falls back to an empty room with accountInfo: if the account fetch failed, the
                // caller gets that failure status; if the account loaded but has no
                // personalMeetingId, the caller gets an empty room with a success status.
                chimeAccount?.personalMeetingId?.let { personalMeetingId ->
                    val result = getMeetingSuspend(personalMeetingId)
                    function(result.data, result.info)
                } ?: function(ChimeMeetingRoom(), accountInfo)
            }
        }
    }

    private external fun getMeetings(callback: MeetingHandlerCallback, page: Int, size: Int): Int

    // loads the first page of meetings
    fun getMeetings(function: (Boolean) -> Unit, error: (StatusInfo) -> Unit) {
        // The account and personal room are loaded first so that the first page can place the
        // personal room in front of the other rooms.
        mainDispatcher.launch {
            if (chimeAccount == null) {
                // The result is ignored; if the fetch fails, chimeAccount stays null, the personal
                // room is skipped and the list still loads.
                getAccountSuspend()
            }
            if (this@ChimeMeetingHandler.myPersonalRoom == null) {
                chimeAccount?.personalMeetingId?.let { personalMeetingId ->
                    // Only a fetched room is kept as the personal room.
                    this@ChimeMeetingHandler.myPersonalRoom = getMeetingSuspend(personalMeetingId).let { if (it.info.success) it.data else null }
                }
            }
            // Always page 0; later pages go through loadMeetingsNextPage.
            getMeetings(0, myPersonalRoom, function, error)
        }
    }

    private fun getMeetings(page: Long = 0L, personalRoom: ChimeMeetingRoom? = null, function: (Boolean) -> Unit, error: (StatusInfo) -> Unit) {
        getMeetings(object : MeetingHandlerCallback {
            override fun onGetMeetings(rooms: Array<ChimeMeetingRoom>, pageInfo: PageInfo, info: StatusInfo) {
                if (info.success) {
                    // Appends to meetingRooms rather than replacing it: the personal room goes
                    // first, then every returned room not marked personal, so the personal room is
                    // not listed twice.
                    personalRoom?.let {
                        meetingRooms.add(it)
                    }
                    meetingRooms.addAll(rooms.filter { !it.personal })
                    nextMeetingPageInfo = pageInfo
                    nextMeetingPageInfo?.let {
                        // Page numbers are zero-based here: number 0 with totalPages 3 gives 0 <
                        // 2, so more pages remain; number 2 gives 2 < 2, which is false.
                        // totalPages 0 also gives false.
                        nextMeetingPageAvailable = it.number < it.totalPages - 1
                    }
                    function(nextMeetingPageAvailable)
                } else {
                    // On failure the stored page info and the availability flag keep their
                    // previous values.
                    error(info)
                }
            }
        }, page.toInt(), MAX_PAGE_SIZE)
    }

    fun loadMeetingsNextPage(function: (Boolean) -> Unit, error: (StatusInfo) -> Unit) {
        nextMeetingPageInfo!!.let {
            // Passes a null personal room, so the personal room is added only with the first page.
            getMeetings(it.number + 1, null, function, error)
        }
    }

    private external fun getJoinAttempts(callback: MeetingHandlerCallback, page: Int, size: Int): Int

    /**
     * pageStart is narrowed with toInt for the native call; attempts are appended, and the history
     * paging flag follows the same rule as the meetings flag.
     */
    fun getHistory(pageStart: Long = 0L, function: (Boolean) -> Unit, error: (StatusInfo) -> Unit) {
        getJoinAttempts(object : MeetingHandlerCallback {
            override fun onGetJoinAttempts(attempts: Array<ChimeMeetingAttempt>, nextPage: PageInfo, info: StatusInfo) {
                if (info.success) {
                    meetingAttempts.addAll(attempts)
                    nextHistoryPageInfo = nextPage
                    nextHistoryPageInfo?.let {
                        nextHistoryPageAvailable = it.number < it.totalPages - 1
                    }
                    function(nextHistoryPageAvailable)
                } else {
                    error(info)
                }
            }
        }, pageStart.toInt(), MAX_PAGE_SIZE)
    }

    fun loadHistoryNextPage(function: (Boolean) -> Unit, error: (StatusInfo) -> Unit) {
        // Throws if no history page has loaded successfully, because the page info is still null.
        nextHistoryPageInfo!!.let {
            getHistory(it.number + 1, function, error)
        }
    }

    private external fun deleteMeeting(meetingId: Long, callback: MeetingHandlerCallback): Int

    fun deleteMeeting(meetingId: Long, function: (StatusInfo) -> Unit) {
        deleteMeeting(meetingId, object : MeetingHandlerCallback {
            override fun onDeleteMeeting(info: StatusInfo) {
                // Removes every room with that id, and only after the native side reports success;
                // the caller is told the result either way.
                if (info.success) meetingRooms.removeAll { it.id == meetingId }
                function(info)
            }
        })
    }

    private external fun kickAttendee(attendeeId: String, meetingId: Long, callback: MeetingHandlerCallback): Int

    /**
     * Forwards the native status unchanged; no cached room or attempt is modified.
     */
    fun kickAttendee(attendeeId: String, meetingId: Long, function: (StatusInfo) -> Unit) {
        kickAttendee(attendeeId, meetingId, object : MeetingHandlerCallback {
            override fun onKickAttendee(info: StatusInfo) {
                function(info)
            }
        })
    }

}
