package cz.dorvezo.softphone.chime.adapter

import cz.dorvezo.gui.softphone.databinding.ChimeItemProgressBinding

/**
 * Loading row of a meetings list.
 */
class ProgressViewHolder(binding: ChimeItemProgressBinding) : ChimeBaseMeetingViewHolder(binding)
