/*
 * Shows meeting chat messages, with a loading row at position 0 while the listener reports another
 * page. refreshData replaces the stored messages and redraws every row. Binding shifts each
 * adapter position past that row and fills in the sender, avatar, text and time. It shows a day
 * header only when a message falls on a different calendar day from the message above it.
 */
package cz.dorvezo.softphone.chime.adapter

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeConversationItemBinding
import cz.dorvezo.gui.softphone.databinding.ChimeItemProgressBinding
import cz.dorvezo.libsoftphone.event.Timestamp
import cz.dorvezo.softphone.chime.data.ChimeChatMessage
import cz.dorvezo.softphone.graphics.drawable.AvatarDrawable
import cz.dorvezo.util.DateTimeUtils

/**
 * Adapter for chat messages list.
 */
class ChimeConversationAdapter(
    private val context: Context,
    private val getAttendeeName: (id: Long) -> String?,
    private val listener: ChimeBaseAdapter.Listener
) : ChimeBaseAdapter<ChimeConversationHolder>() {

    private val iconNameInitialTextSize: Int =
        AndroidUtil.getDimension(R.dimen.chime_meeting_chat_icon_name_initial_text_size)

    private val dateTimeUtils: DateTimeUtils = DateTimeUtils()
    private val messages = mutableListOf<ChimeChatMessage>()
    /**
     * Creation time of the message above the one being bound, reset on each bind; null means the
     * bound message is the first in the list, so it always gets a day header.
     */
    private var previousTimestamp: Timestamp? = null

    override fun getSize(): Int = messages.size

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ChimeConversationHolder =
        if (viewType == ChimeBaseMeetingAdapter.VIEW_TYPE_COMMON_ITEM) {
            val binding = ChimeConversationItemBinding.inflate(
                LayoutInflater.from(context), parent, false
            )
            ChimeConversationItemHolder(binding)
        } else {
            val binding = ChimeItemProgressBinding.inflate(
                LayoutInflater.from(context), parent, false
            )
            ConversationProgressViewHolder(binding.root)
        }

    override fun onBindViewHolder(
        holder: ChimeConversationHolder, position: Int
    ) {
        if (holder !is ChimeConversationItemHolder) return

        // The 24-hour setting is read on every bind, so a changed setting shows in rows bound
        // afterwards.
        val timeFormat =
            if (DateFormat.is24HourFormat(context)) "HH:mm" else "hh:mm a"
        var messagePosition = position
        // With a loading row at position 0, adapter position 3 maps to messages[2].
        if (isNextPageAvailable()) messagePosition -= 1
        val chatMessage = messages[messagePosition]

        // show (sender) name
        var senderName =
            getAttendeeName(chatMessage.senderAccountId)
        // Falls back to the name stored in the message when the lookup by sender account id
        // returns null; the same name then seeds the avatar.
        if (senderName == null) {
            senderName = chatMessage.displayName
        }
        holder.conversationItemBinding.attendeeAvatar.setImageDrawable(
            AvatarDrawable.getDefaultImage(
                senderName,
                senderName,
                iconNameInitialTextSize,
                true
            )
        )
        holder.conversationItemBinding.messageView.text = chatMessage.content
        holder.conversationItemBinding.nameView.text = senderName
        holder.conversationItemBinding.timeView.text =
            DateFormat.format(timeFormat, chatMessage.createdAt.toDate())

        // Adapter position of the first message: 1 with the loading row on top, 0 without.
        val firstItemInList = if (isNextPageAvailable()) 1 else 0
        // position - (firstItemInList + 1) is the index of the previous message; with a loading
        // row, position 3 reads messages[1] while messages[2] is bound.
        if (position > firstItemInList) previousTimestamp =
            messages[position - (firstItemInList + 1)].createdAt else if (position == firstItemInList) previousTimestamp =
            null

        // Consecutive messages from the same day share one header, which appears only on the
        // earliest of them in list order.
        if (previousTimestamp != null && DateTimeUtils.isSameDay(
                chatMessage.createdAt.toDate(),
                previousTimestamp!!.toDate()
            )
        ) {
            holder.conversationItemBinding.chatDateView.visibility = View.GONE
        } else {
            holder.conversationItemBinding.chatDateView.visibility = View.VISIBLE

            // Relative labels apply only strictly between the DateTimeUtils boundaries; every
            // other time gets the full date from getFormattedDate.
            if (chatMessage.createdAt.toDate().after(dateTimeUtils.dateBoundaryTomorrow)
                && chatMessage.createdAt.toDate()
                    .before(dateTimeUtils.dateBoundaryDayAfterTomorrow)
            ) holder.conversationItemBinding.chatDateView.setDate(
                context.getString(
                    R.string.day_tomorrow
                )
            )
            else if (chatMessage.createdAt.toDate()
                    .after(dateTimeUtils.dateBoundaryToday) && chatMessage.createdAt.toDate()
                    .before(dateTimeUtils.dateBoundaryTomorrow)
            ) holder.conversationItemBinding.chatDateView.setDate(
                context.getString(R.string.day_today)
            )
            else if (chatMessage.createdAt.toDate()
                    .after(dateTimeUtils.dateBoundaryYesterday) && chatMessage.createdAt.toDate()
                    .before(dateTimeUtils.dateBoundaryToday)
            ) holder.conversationItemBinding.chatDateView.setDate(
                context.getString(R.string.day_yesterday)
            )
            else holder.conversationItemBinding.chatDateView.setDate(
                dateTimeUtils.getFormattedDate(
                    chatMessage.createdAt.toDate()
                )
            )
        }

    }

    override fun itemViewCondition(position: Int): Boolean =
        isNextPageAvailable() && position == 0

    override fun isNextPageAvailable(): Boolean {
        return listener.isNextPageAvailable()
    }

    /**
     * Always false; in this list the loading row sits at the top rather than the bottom.
     */
    override fun loadOnScrollingDown(): Boolean {
        return false
    }


    /**
     * Refresh messages data list.
     *
     * @param chatMessages Meeting messages.
     */
    fun refreshData(chatMessages: Collection<ChimeChatMessage>) {
        // Copies the elements into the adapter's own list, so later changes to the passed
        // collection appear only after the next refresh; the collection's order decides which
        // messages count as neighbours for the day headers.
        messages.run {
            clear()
            addAll(chatMessages)
        }
        @Suppress("NotifyDataSetChanged")
        notifyDataSetChanged()
    }
}
