package cz.dorvezo.softphone.chime.controller

import cz.dorvezo.softphone.chime.data.VideoCollectionTile

/**
 * The remote video tiles shown in the meeting.
 */
class VideoTileStatesInfo {
    /**
     * Replacing the list does not reach code that still holds the old one.
     */
    var internal: MutableList<VideoCollectionTile> = mutableListOf()
}
