/*
 * Collects small helpers for the chime screens: colour choice by enabled state, list layout
 * decisions, clipboard copy, dialog and keyboard checks, and building and reading the JSON
 * internal messages with their UTC date strings. getInternalMessage puts together a random id, the
 * type string, the sender, optional receivers and an optional chat body, whose creation time goes
 * through getStringDate; getParsedDate reads such strings back.
 */
package cz.dorvezo.softphone.chime.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.ali.Json
import cz.dorvezo.softphone.chime.data.ChimeChatMessage
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

const val DATE_FORMAT_MILLI_SERVICE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
const val DATE_FORMAT_SERVICE = "yyyy-MM-dd'T'HH:mm:ss'Z'"

fun getColor(enabled: Boolean, @ColorRes enabledColor: Int, @ColorRes disabledColor: Int) =
    AndroidUtil.getColor(if (enabled) enabledColor else disabledColor)

/**
 * True only at position 0 of an odd-sized list: size 5 and position 0 gives true, while size 4
 * gives false at every position.
 */
fun showLargeViewAtPosition(listSize: Int, position: Int): Boolean {
    val hasOddItems = listSize % 2 == 1
    val isShowLargeViewAtPosition = position == 0
    return hasOddItems && isShowLargeViewAtPosition
}

fun getLayoutManager(context: Context, orientation: Int) = LinearLayoutManager(
    context,
    orientation,
    false
)

fun copyText(text: String) {
    val clipboardManager = AndroidUtil.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboardManager.setPrimaryClip(ClipData.newPlainText(text, text))
}

/**
 * Each character is drawn from 62 letters and digits, so the default id has 23 characters;
 * uniqueness is not checked.
 */
fun getMessageId(messageIdLength: Int = 23): String {
    val charPool : List<Char> = ('A'..'Z') + ('a'..'z') + ('0'..'9')
    return (1..messageIdLength)
        .map { charPool.random() }
        .joinToString("")
}

fun getInternalMessage(
    messageType: MessageType,
    senderUserId: Long,
    receivers: List<Long>,
    chatMessage: ChimeChatMessage? = null
): String {
    val internalMessageDict = Json.Dict()
    internalMessageDict.put("messageId", getMessageId())
    internalMessageDict.put("messageType", messageType.type)
    internalMessageDict.put("senderAccountId", senderUserId)
    val receiversArr = Json.Array()
    receivers.forEach {
        receiversArr.add(it)
    }
    // An empty receiver list leaves the receivers key out entirely rather than sending an empty
    // array.
    if (receiversArr.size() > 0) {
        internalMessageDict.put("receivers", receiversArr)
    }
    if (chatMessage != null) {
        val chatMessageDict = Json.Dict()
        chatMessageDict.put("displayName", chatMessage.displayName)
        // The creation time is written in the second-precision pattern, so any milliseconds are
        // dropped.
        chatMessageDict.put("createdAt", getStringDate(chatMessage.createdAt.toDate()))
        chatMessageDict.put("chatMessageId", chatMessage.id)
        chatMessageDict.put("content", chatMessage.content)
        internalMessageDict.put("body", chatMessageDict)

    }
    return internalMessageDict.toString(false)
}

fun getParsedDate(stringDate: String): Date {
    // Dates come either without or with milliseconds
    return if (stringDate.isNotEmpty()) {
        try {
            // The plain pattern is tried first; a string with fractional seconds fails at the
            // literal Z and falls through to the millisecond pattern, whose own ParseException
            // propagates to the caller.
            getParsedDate(stringDate, DATE_FORMAT_SERVICE)
        } catch (e: ParseException) {
            getParsedDate(stringDate, DATE_FORMAT_MILLI_SERVICE)
        }
    } else {
        // Empty input yields the current time instead of an error.
        Date()
    }
}

fun getParsedDate(stringDate: String, pattern: String): Date {
    // A fresh formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe; GMT
    // is set because the quoted Z is a literal, not a parsed offset.
    @SuppressLint("SimpleDateFormat")
    val inputFormat = SimpleDateFormat(pattern)
    inputFormat.timeZone = TimeZone.getTimeZone("GMT")
    return inputFormat.parse(stringDate)!!
}

fun getStringDate(date: Date): String {
    @SuppressLint("SimpleDateFormat")
    val inputFormat = SimpleDateFormat(DATE_FORMAT_SERVICE)
    inputFormat.timeZone = TimeZone.getTimeZone("GMT")
    return inputFormat.format(date)
}

/**
 * False for a null fragment, one without a dialog, or one being removed even while its dialog
 * still shows.
 */
fun DialogFragment?.isDialogFragmentShowing(): Boolean {
    val showing = this?.dialog?.isShowing ?: false
    val removing = this?.isRemoving ?: false
    return showing && !removing
}

fun Activity?.hideSoftKeyboard() {
    // Does nothing for a null activity or when no view has focus, since the window token comes
    // from the focused view.
    this?.currentFocus?.let {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(this.currentFocus?.windowToken, 0)
    }
}
