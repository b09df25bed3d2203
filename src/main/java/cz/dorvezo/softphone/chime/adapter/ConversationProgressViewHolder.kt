package cz.dorvezo.softphone.chime.adapter

import android.view.View

/**
 * Loading row of the meeting chat.
 */
class ConversationProgressViewHolder(view: View) : ChimeConversationHolder(view)
