package cz.dorvezo.softphone.chime.adapter

import cz.dorvezo.gui.softphone.databinding.ChimeConversationItemBinding

/**
 * Message row of the meeting chat.
 */
class ChimeConversationItemHolder(val conversationItemBinding: ChimeConversationItemBinding) :
    ChimeConversationHolder(conversationItemBinding.root)
