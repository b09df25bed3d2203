package cz.dorvezo.softphone.chime.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * Row of a meetings list, holding the binding of its layout.
 */
open class ChimeBaseMeetingViewHolder(val viewBinding: ViewBinding) : RecyclerView.ViewHolder(viewBinding.root)
