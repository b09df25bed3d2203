package cz.dorvezo.softphone.chime.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Row of the meeting chat.
 */
abstract class ChimeConversationHolder(view: View) : RecyclerView.ViewHolder(view)
