package cz.dorvezo.softphone.chime.controller

import cz.dorvezo.softphone.util.InternalLiveData

/**
 * Registered as an update callback; each update empties the internal tile list of the given info.
 */
internal object MeetingControllerDeInitCallback : InternalLiveData.OnUpdateCallback<VideoTileStatesInfo> {
  override fun onUpdate(info: VideoTileStatesInfo) = info.internal.clear()
}
