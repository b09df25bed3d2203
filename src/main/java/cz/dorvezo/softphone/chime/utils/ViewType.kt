package cz.dorvezo.softphone.chime.utils

/**
 * How the meeting shows its attendees: all tiles in a grid, or the active speaker large with a strip of tiles.
 */
enum class ViewType {
    GALLERY_VIEW,
    SPEAKER_VIEW
}
